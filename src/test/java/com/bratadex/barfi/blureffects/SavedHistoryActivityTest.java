/*
 * Robolectric tests for the saved-pictures grid. JPEGs are written straight into the app's folder
 * on external storage, the activity is started, and the tests wait for its background listing to
 * fill the GridView. They check the order of the cells and that tapping a cell opens
 * ShareImageActivity with that file's absolute path. They also check that an empty folder shows
 * the no-image text instead.
 */
package com.bratadex.barfi.blureffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bratadex.barfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SavedHistoryActivityTest {

    File dir = new File(Environment.getExternalStorageDirectory(), "Blur Photo Master");

    /**
     * Writes a blank 50 x 50 JPEG with the given name into the folder, which must already exist.
     */
    private File save(String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // the list is read on a background thread; the adapter is set once its progress dialog is dismissed
    private GridView openGrid(SavedHistoryActivity activity) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.gridView);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, running main-looper tasks between checks; the assertion
        // after the loop fails if the adapter never appeared.
        while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(grid.getAdapter());
        // One more pass lets the grid lay out its cells so getChildCount sees them.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    @Test
    public void listsPicturesNewestFirstAndOpensTheTappedOne() throws Exception {
        dir.mkdirs();
        File older = save("Image-20240101120000.jpg");
        File newer = save("Image-20240102090000.jpg");
        // Files are written older, newer, middle, so write order differs from the expected display
        // order; the expected order follows the digits in the names, latest first.
        File middle = save("Image-20240101120005.jpg");
        SavedHistoryActivity activity = Robolectric.buildActivity(SavedHistoryActivity.class).setup().get();
        GridView grid = openGrid(activity);

        assertEquals(3, grid.getChildCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rel_text).getVisibility());
        File[] expected = {newer, middle, older};
        for (int i = 0; i < 3; i++) {
            ((ViewGroup) grid.getChildAt(i)).getChildAt(0).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShareImageActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(expected[i].getAbsolutePath(), intent.getStringExtra("uri"));
        }
    }

    @Test
    public void emptyFolderShowsNoImageText() throws Exception {
        dir.mkdirs();
        SavedHistoryActivity activity = Robolectric.buildActivity(SavedHistoryActivity.class).setup().get();
        GridView grid = openGrid(activity);

        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_image).getVisibility());
    }
}
