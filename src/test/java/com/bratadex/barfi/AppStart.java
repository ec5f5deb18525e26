package com.bratadex.barfi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bratadex.barfi.blureffects.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

// Starts the app under Robolectric as a user would open it and writes what the launcher screen shows to
// target/launcher.png. Run it with the README's start command; it is not part of the test suite.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so the
     * decor view has a non-zero size to draw into.
     */
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory the test runs in.
        File file = new File("target", "launcher.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher screen written to " + file.getAbsolutePath());
    }
}
