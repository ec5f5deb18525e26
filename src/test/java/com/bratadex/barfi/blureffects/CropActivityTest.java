/*
 * Robolectric tests of CropActivity. Each opens a picture through an intent's data uri, drags the
 * crop window with synthetic touches, and checks the static finalBitmap the activity leaves and
 * the screen it starts. A readable photo must give exactly the chosen part and open
 * EffectsActivity. Back, and files that are unreadable or missing, must finish without starting
 * anything.
 */
package com.bratadex.barfi.blureffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.bratadex.barfi.R;
import com.bratadex.barfi.crop.CropImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // finalBitmap is static and outlives each test, so every test starts from null.
        CropActivity.finalBitmap = null;
    }

    private CropActivity open(File file) {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent().setData(Uri.fromFile(file))).setup().get();
        // Runs what the activity posted to the main looper during setup, so the picture is in
        // place before touches arrive.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // drags the finger from bitmap point (x, y) by (dx, dy) bitmap pixels, in view coordinates
    private void drag(CropImageView view, float x, float y, float dx, float dy) {
        float[] p = {x, y, x + dx, y + dy};
        // The image matrix maps picture pixels to view pixels, so drags can be written in picture
        // coordinates.
        view.getImageMatrix().mapPoints(p);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, p[2], p[3], 0));
    }

    @Test
    public void movedAndResizedWindowGivesThatPartAndOpensEffects() throws IOException {
        int[] colors = new int[200 * 100];
        for (int i = 0; i < colors.length; i++) {
            // Red follows the column and green is twice the row, so a crop shifted by even one
            // pixel fails sameAs.
            colors[i] = Color.rgb(i % 200, i / 200 * 2, 128);
        }
        Bitmap photo = Bitmap.createBitmap(colors, 200, 100, Bitmap.Config.ARGB_8888);
        File png = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropActivity activity = open(png);
        CropImageView view = activity.findViewById(R.id.cropimage);
        // The picture shows at 1.6 view pixels per picture pixel.
        assertEquals(1.6f, view.getImageMatrix().mapRadius(1), 0.01f);

        // the window starts at (10,10)-(190,90)
        drag(view, 10, 10, -50, -50);   // top-left corner, stopped at the picture's corner: (0,0)-(190,90)
        drag(view, 100, 50, 30, 5);     // move, stopped at the right side: (10,5)-(200,95)
        drag(view, 10, 50, 40, 0);      // left edge: (50,5)-(200,95)
        activity.findViewById(R.id.done_crop).performClick();

        // The window ended at (50,5)-(200,95), a 150 by 90 part starting at (50,5).
        assertTrue(Bitmap.createBitmap(photo, 50, 5, 150, 90).sameAs(CropActivity.finalBitmap));
        assertEquals(EffectsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFinishes() throws IOException {
        CropActivity activity = open(folder.newFile("any.png"));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadablePictureShowsToastAndFinishes() throws IOException {
        File text = folder.newFile("note.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        for (File file : new File[]{text, new File(folder.getRoot(), "missing.png")}) {
            // A leftover bitmap is set first, so the test shows that a failed open does not pass
            // it on to the effects screen.
            CropActivity.finalBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888); // an earlier crop's
            CropActivity activity = open(file);
            activity.findViewById(R.id.done_crop).performClick();
            assertEquals(activity.getString(R.string.picUpImg), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // One toast per file: one for the text that won't decode and one for the file that doesn't
        // exist.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
