/*
 * Robolectric tests for the freehand cut in EffectsActivity. Each test starts from a striped photo
 * passed in through CropActivity.finalBitmap, opens the cut tool and draws a closed square lasso
 * before inside or outside has been chosen. Tests then choose inside or outside, save with the
 * done button and compare the written JPEG's pixels with the photo. Others run undo and redo on
 * the cut view's bitmap, or check that done with no choice only reminds. A save is followed to the
 * ShareImageActivity it starts, whose "uri" extra names the file read back.
 */
package com.bratadex.barfi.blureffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bratadex.barfi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FreestyleCutTest {
    // (162,162) lies inside the drawn square, (30,30) outside; both sit mid-stripe
    static final int IN = 162, OUT = 30;
    /**
     * Striped source photo; saved results are compared with it pixel by pixel.
     */
    Bitmap photo;
    EffectsActivity activity;
    DrawerCutBlurView cutView;

    /**
     * Runs queued main-looper tasks before each check and sleeps 20 ms between checks so
     * background work can finish; fails with "timed out" once 20 seconds pass without the
     * condition holding.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void waitForDialogGone() throws InterruptedException {
        // Takes whichever dialog was shown most recently at the moment of the call, so it must be
        // called after the dialog to wait for has appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    @Before
    public void setUp() throws Exception {
        // Written before EffectsActivity is built, so the value is already stored when the
        // activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", 0).edit().putString("cut", "yes").commit();
        // Vertical stripes 4 px wide alternating black and white (x 0–3 black, 4–7 white, and so
        // on), so a blur mixes neighbouring stripes toward mid grey while clear pixels stay 0 or
        // 255.
        photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++)
            for (int y = 0; y < 320; y++)
                photo.setPixel(x, y, (x / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
        // The photo reaches EffectsActivity only through this static field, so it must be set
        // before the activity is built.
        CropActivity.finalBitmap = photo;
        activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        waitForDialogGone(); // blurs computed
        activity.findViewById(R.id.layCute).performClick();
        cutView = activity.findViewById(R.id.myCutBlurView);
        // A closed square with corners at 80 and 240 that ends on its start point; IN lies inside
        // it and OUT outside.
        int[][] lasso = {{80, 80}, {240, 80}, {240, 240}, {80, 240}, {80, 80}};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < lasso.length; i++) {
            // First point is ACTION_DOWN, last ACTION_UP and the rest ACTION_MOVE, each 1 ms after
            // the previous, so the points form one stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == lasso.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            cutView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, lasso[i][0], lasso[i][1], 0));
        }
        // Runs work the finished gesture posted to the main looper before any test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the started activity because saving may complete after the click returns. The
     * share screen's "uri" extra gives the path, which must lie inside the app's folder, and that
     * file is decoded back.
     */
    Bitmap save() throws Exception {
        activity.findViewById(R.id.done).performClick();
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("uri");
        assertTrue(path.startsWith(new File(Environment.getExternalStorageDirectory(), "Blur Photo Master").getPath()));
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Compares red channels because the photo is only black or white. A clear pixel stays within
     * 40 of the original; a blurred one moves toward grey, e.g. black 0 read back as 128 gives 128
     * > 70. Differences from 40 to 70 fit neither case and fail the test.
     */
    boolean clearAt(Bitmap saved, int x, int y) {
        int diff = Math.abs(Color.red(saved.getPixel(x, y)) - Color.red(photo.getPixel(x, y)));
        assertTrue("neither clear nor blurred: " + diff, diff < 40 || diff > 70);
        return diff < 40;
    }

    @Test
    public void insideBlursTheLassoedPart() throws Exception {
        activity.findViewById(R.id.lay_cutInside).performClick();
        Bitmap saved = save();
        assertFalse(clearAt(saved, IN, IN));
        assertTrue(clearAt(saved, OUT, OUT));
        // x 74 is 6 px left of the lasso's edge at 80, where an outline drawn along the lasso
        // would land.
        assertTrue(clearAt(saved, 74, 160)); // no outline saved
        assertEquals(3, cutView.getMODE()); // outline back on after saving
    }

    @Test
    public void outsideBlursAllButTheLassoedPart() throws Exception {
        activity.findViewById(R.id.lay_cutOutside).performClick();
        Bitmap saved = save();
        assertTrue(clearAt(saved, IN, IN));
        assertFalse(clearAt(saved, OUT, OUT));
    }

    @Test
    public void undoRemovesTheCutAndRedoBringsItBack() throws Exception {
        activity.findViewById(R.id.lay_cutInside).performClick();
        // The same Bitmap object is read again after undo and redo, so these checks expect both to
        // change its pixels in place.
        Bitmap shown = ((BitmapDrawable) cutView.getDrawable()).getBitmap();
        // Once inside is chosen, pixels within the lasso are fully transparent in the view's
        // bitmap.
        assertEquals(0, Color.alpha(shown.getPixel(IN, IN)));
        TextView undoCount = activity.findViewById(R.id.txt_undo2), redoCount = activity.findViewById(R.id.txt_redo2);
        assertEquals("1", undoCount.getText().toString());

        activity.findViewById(R.id.undo2).performClick();
        // Gives work started by undo time to finish before the bitmap is read.
        waitForDialogGone();
        assertEquals(255, Color.alpha(shown.getPixel(IN, IN)));
        assertEquals("0", undoCount.getText().toString());
        assertEquals("1", redoCount.getText().toString());
        assertFalse(cutView.getPathIs());

        activity.findViewById(R.id.redo2).performClick();
        waitForDialogGone();
        assertEquals(0, Color.alpha(shown.getPixel(IN, IN)));
        assertEquals("1", undoCount.getText().toString());
        assertEquals("0", redoCount.getText().toString());
    }

    @Test
    public void doneBeforeChoosingInsideOrOutsideRemindsAndSavesNothing() throws Exception {
        // The lasso from setUp is in place, but neither inside nor outside has been chosen yet.
        assertTrue(cutView.getPathIs());
        activity.findViewById(R.id.done).performClick();
        assertNotNull(activity.findViewById(R.id.txtInside).getAnimation()); // shaken
        // Runs queued tasks so the reminder is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertEquals(activity.getString(R.string.txt_txtDialog7), ((TextView) reminder.findViewById(R.id.txt_free)).getText().toString());
        // Neither the share screen nor the app's folder appears, so nothing was written.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Blur Photo Master").exists());
    }
}
