/*
 * Robolectric tests of EffectsActivity, each starting from an 8 px black and white checkerboard
 * handed over through CropActivity.finalBitmap. They cover the five blur kinds and the saved
 * choice, the focus circle and linear band that keep part of the picture clear, and the eraser and
 * blur brush with undo and redo. They also cover the tutorial dialogs, a missing photo, and saving
 * and sharing the result. Views are driven by dispatched touch events and drawn into throwaway
 * bitmaps, then checked through the pixels of their bitmaps. waitFor polls the main looper until
 * an awaited result arrives.
 */
package com.bratadex.barfi.blureffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratadex.barfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    private EffectsActivity open() {
        // 8 px black and white checkerboard: every blur flattens it
        Bitmap photo = Bitmap.createBitmap(320, 359, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 359; y++) {
                photo.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.WHITE : Color.BLACK);
            }
        }
        CropActivity.finalBitmap = photo;
        EffectsActivity a = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        // The test goes on only once img55 has a drawable.
        waitFor(() -> ((ImageView) a.findViewById(R.id.img55)).getDrawable() != null);
        return a;
    }

    @Test
    public void fiveBlurKinds_showAsThumbnails_choiceFillsOverlayIsRememberedAndSeekSetsOpacity() {
        EffectsActivity a = open();
        ImageView overlay = a.findViewById(R.id.overlay_image);
        assertSame(bitmap(a.findViewById(R.id.img33)), bitmap(overlay)); // gaussian is the default
        int[][] kinds = {{R.id.imag_blur_simple, R.id.img11, R.id.seek_gausian}, {R.id.imag_blur_line, R.id.img22, R.id.seek_motion},
                {R.id.imag_blur_glassrine, R.id.img33, R.id.seek_line}, {R.id.imag_blur_box, R.id.img44, R.id.seek_box},
                {R.id.imag_blur_pixl, R.id.img55, R.id.seek_pixcel}};
        String[] keys = {"simple", "line", "glass", "box", "pixl"};
        // On the checkerboard each row jumps by 255 every 8 pixels, so roughness is about 32. Each
        // thumbnail must come under three quarters of the base picture's value.
        double plain = roughness(a.baseBitmap);
        Bitmap previous = a.baseBitmap;
        for (int i = 0; i < 5; i++) {
            Bitmap thumb = bitmap(a.findViewById(kinds[i][1]));
            assertTrue(keys[i], roughness(thumb) < plain * 3 / 4);
            a.findViewById(kinds[i][0]).performClick();
            // Choosing a kind puts a bitmap equal to its thumbnail in the overlay, and each
            // thumbnail differs from the one before it.
            assertTrue(keys[i], bitmap(overlay).sameAs(thumb));
            assertFalse(keys[i], thumb.sameAs(previous));
            previous = thumb;
            // The choice is kept as a "yes" under its key; the next key in the list is checked to
            // read "no".
            assertEquals("yes", a.getSharedPreferences("MY_PREFS_NAME", 0).getString(keys[i], ""));
            assertEquals("no", a.getSharedPreferences("MY_PREFS_NAME", 0).getString(keys[(i + 1) % 5], ""));
            SeekBar seek = a.findViewById(kinds[i][2]);
            assertEquals(View.VISIBLE, seek.getVisibility());
            seek.setProgress(100 + i);
            // The overlay's alpha is one more than the seek bar's progress, so progress 100 gives
            // 101.
            assertEquals(101 + i, overlay.getImageAlpha());
        }
        EffectsActivity reopened = open(); // the last choice, pixelate, is what the screen opens with
        assertSame(bitmap(reopened.findViewById(R.id.img55)), bitmap(reopened.findViewById(R.id.overlay_image)));
    }

    @Test
    public void focusCircleAndLinearBand_clearInsideBlurredOutside_movedByTouch() {
        EffectsActivity a = open();
        ImageView overlay = a.findViewById(R.id.overlay_image);
        View circle = a.findViewById(R.id.drawView);
        int cx = circle.getWidth() / 2, cy = circle.getHeight() / 2;
        draw(circle);
        // The circle's centre is cut out of the overlay so the clear picture shows there, while a
        // corner still shows the blurred currentBitmap.
        assertEquals(0, Color.alpha(bitmap(overlay).getPixel(cx, cy)));
        assertEquals(a.currentBitmap.getPixel(5, 5), bitmap(overlay).getPixel(5, 5));
        // Grabbing 25 px right of the centre, inside the circle, and dropping at (cx, 60) moves
        // the circle up. The clear spot follows it and the lower part is blurred again.
        drag(circle, cx + 25, cy, cx, 60);
        draw(circle);
        assertEquals(0, Color.alpha(bitmap(overlay).getPixel(cx, 60)));
        assertEquals(255, Color.alpha(bitmap(overlay).getPixel(cx, 300)));

        a.findViewById(R.id.layRect).performClick();
        idle();
        // The linear band's tutorial shows its checkbox on first use.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ckBox_linear).getVisibility()); // first use
        View band = a.findViewById(R.id.drawRectView);
        draw(band);
        // The band starts horizontal through the centre: clear at the left edge of the middle row,
        // blurred in the top corner.
        assertEquals(0, Color.alpha(bitmap(overlay).getPixel(5, cy)));
        assertEquals(255, Color.alpha(bitmap(overlay).getPixel(5, 5)));
        drag(band, cx, cy + 25, cx, 300);
        draw(band);
        assertEquals(0, Color.alpha(bitmap(overlay).getPixel(5, 300)));
        assertEquals(255, Color.alpha(bitmap(overlay).getPixel(cx, 100)));
    }

    @Test
    public void linearBand_belowTheTopBar_turnsAboutItsCentre() {
        EffectsActivity a = open();
        a.findViewById(R.id.layRect).performClick();
        idle();
        View band = a.findViewById(R.id.drawRectView);
        int[] at = new int[2];
        band.getLocationInWindow(at);
        // The band sits below the top bar, so touches sent through the decor view test the
        // conversion into the band's own coordinates.
        assertTrue(at[1] > 0);
        int cx = band.getWidth() / 2, cy = band.getHeight() / 2;
        // through the window, as a finger does: a quarter turn from 100 px right of the centre to 100 px above it
        View window = a.getWindow().getDecorView();
        // The finger circles the centre at 100 px in 10 degree steps and ends straight above it, a
        // quarter turn.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + cx + 100, at[1] + cy, 0));
        for (int step = 1; step <= 9; step++) {
            double turn = Math.toRadians(10 * step);
            window.dispatchTouchEvent(MotionEvent.obtain(0, 10 * step, MotionEvent.ACTION_MOVE,
                    (float) (at[0] + cx + 100 * Math.cos(turn)), (float) (at[1] + cy - 100 * Math.sin(turn)), 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at[0] + cx, at[1] + cy - 100, 0));
        draw(band);
        ImageView overlay = a.findViewById(R.id.overlay_image);
        // After the turn the band is vertical: clear at the top of the middle column, blurred at
        // the left end of the middle row.
        assertEquals(0, Color.alpha(bitmap(overlay).getPixel(cx, 5)));
        assertEquals(255, Color.alpha(bitmap(overlay).getPixel(5, cy)));
    }

    @Test
    public void linearBand_outerEdgeDrag_drawnSolidAndStoppedAtMaxRadius() {
        EffectsActivity a = open();
        a.findViewById(R.id.layRect).performClick();
        idle();
        DrawerRectView band = a.findViewById(R.id.drawRectView);
        // The finger starts on the band's outer edge, bigRectSize below the centre.
        int cx = band.getWidth() / 2, edge = band.getHeight() / 2 + band.bigRectSize;
        band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, edge, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx, edge + 10, 0));
        // while dragged, the outer edge is outlined solid over its dashes
        Bitmap shown = Bitmap.createBitmap(band.getWidth(), band.getHeight(), Bitmap.Config.ARGB_8888);
        band.draw(new Canvas(shown));
        for (int x = 0; x < band.getWidth(); x++) {
            // Every column on the dragged edge's row must be fully opaque while the finger is
            // down.
            assertEquals("at " + x, 255, Color.alpha(shown.getPixel(x, edge + 10)));
        }
        band.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, cx, edge + 1000, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, cx, edge + 1000, 0));
        // A drag far past the limit leaves the band at maxRadius.
        assertEquals(band.maxRadius, band.bigRectSize);
    }

    @Test
    public void erase_strokeWipesBlur_undoRedo() {
        EffectsActivity a = open();
        a.findViewById(R.id.layErase).performClick();
        idle();
        // The eraser hides the overlay.
        assertEquals(View.GONE, a.findViewById(R.id.overlay_image).getVisibility());
        strokeUndoRedo(a, R.id.drawEraserView, R.id.undo, R.id.redo, R.id.txt_undo, R.id.txt_redo);
    }

    @Test
    public void blurBrush_strokeOverClearPictureRevealsBlur_undoRedo() {
        EffectsActivity a = open();
        a.findViewById(R.id.layBlurErase).performClick();
        idle();
        ImageView brush = a.findViewById(R.id.myBlurEraserView);
        // The brush view starts with the unblurred picture, and the overlay holds the blurred one.
        assertTrue(bitmap(brush).sameAs(a.baseBitmap));
        assertSame(a.currentBitmap, bitmap(a.findViewById(R.id.overlay_image)));
        strokeUndoRedo(a, R.id.myBlurEraserView, R.id.undo1, R.id.redo1, R.id.txt_undo1, R.id.txt_redo1);
    }

    // A stroke along y = 100 makes the view transparent there; undo brings the picture back, redo wipes again.
    private void strokeUndoRedo(EffectsActivity a, int viewId, int undo, int redo, int undoCount, int redoCount) {
        ImageView view = a.findViewById(viewId);
        drag(view, 20, 100, 300, 100);
        draw(view);
        // After a stroke along y = 100 the stroke line is transparent, a row 100 px lower is
        // untouched, and the counters read 1 and 0.
        assertEquals(0, Color.alpha(bitmap(view).getPixel(150, 100)));
        assertEquals(255, Color.alpha(bitmap(view).getPixel(150, 200)));
        assertEquals("1 0", counts(a, undoCount, redoCount));
        // Undo and redo show a progress dialog; the helper waits until it closes before drawing.
        clickAndWaitForProgress(a, undo);
        draw(view);
        assertEquals(255, Color.alpha(bitmap(view).getPixel(150, 100)));
        assertEquals("0 1", counts(a, undoCount, redoCount));
        clickAndWaitForProgress(a, redo);
        draw(view);
        assertEquals(0, Color.alpha(bitmap(view).getPixel(150, 100)));
        assertEquals("1 0", counts(a, undoCount, redoCount));
    }

    @Test
    public void tutorial_shownOnEachUseUntilItsBoxIsTicked() {
        EffectsActivity a = open();
        a.findViewById(R.id.layBlurType).performClick();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.txt_txtDialog6), ((TextView) tutorial.findViewById(R.id.txt_free)).getText().toString());
        // This tutorial keeps the focus checkbox hidden, while the eraser's shows it.
        assertEquals(View.GONE, tutorial.findViewById(R.id.ckBox_pfocus).getVisibility());
        ((CheckBox) tutorial.findViewById(R.id.ckBox_blurtype)).setChecked(true);
        tutorial.findViewById(R.id.ok).performClick();
        idle();
        assertFalse(tutorial.isShowing());
        a.findViewById(R.id.layBlurType).performClick();
        // With the box ticked, a second click opens no new dialog, so the latest one is still the
        // first.
        assertSame(tutorial, ShadowDialog.getLatestDialog());

        a.findViewById(R.id.layErase).performClick();
        Dialog erase = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, erase.findViewById(R.id.ckBox_pfocus).getVisibility());
        erase.findViewById(R.id.ok).performClick(); // not ticked: shown again
        a.findViewById(R.id.layErase).performClick();
        // Unticked, the eraser tutorial comes back as a new dialog on the next use.
        assertNotSame(erase, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutPhoto_toastAndFinish() {
        // No handed-over photo: the screen shows a message and closes.
        CropActivity.finalBitmap = null;
        EffectsActivity a = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        assertEquals(a.getString(R.string.picUpImg), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void done_savesComposedPictureAndOpensShare_back_asksBeforeLeaving() throws Exception {
        EffectsActivity a = open();
        View circle = a.findViewById(R.id.drawView);
        int cx = circle.getWidth() / 2, cy = circle.getHeight() / 2;
        draw(circle);
        a.findViewById(R.id.done).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        Bitmap composed = EffectsActivity.withoutwatermark;
        // The saved picture keeps the clear centre of the focus circle and the blurred corner.
        assertEquals(a.baseBitmap.getPixel(cx, cy), composed.getPixel(cx, cy));
        assertEquals(a.currentBitmap.getPixel(5, 5), composed.getPixel(5, 5));
        // The "uri" extra is the saved file's path, and that file decodes to the composed
        // picture's width.
        byte[] saved = Files.readAllBytes(new File(share.getStringExtra("uri")).toPath());
        assertEquals(composed.getWidth(), BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());

        // a plain file where the folder goes: done says so, and shares neither a missing nor the last picture
        File folder = new File(share.getStringExtra("uri")).getParentFile();
        // Moves the save folder aside and puts a plain file under its name, so the next save
        // fails.
        assertTrue(folder.renameTo(new File(folder.getPath() + " before")) && folder.createNewFile());
        a.findViewById(R.id.done).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // A failed save starts no share screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.back).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        // Back asks first: no keeps the screen open and yes closes it.
        leave.findViewById(R.id.btn_no).performClick();
        idle();
        assertFalse(leave.isShowing());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(a.isFinishing());
    }

    private static void clickAndWaitForProgress(EffectsActivity a, int id) {
        a.findViewById(id).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog is taken right after the click, so the wait is for this progress dialog and
        // not a later one.
        waitFor(() -> !progress.isShowing());
    }

    private static String counts(EffectsActivity a, int undo, int redo) {
        return ((TextView) a.findViewById(undo)).getText() + " " + ((TextView) a.findViewById(redo)).getText();
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // A midpoint move makes the views see the motion in two steps.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void draw(View v) {
        // Runs the view's drawing code once; the tests call it after touches and before reading
        // pixels.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static Bitmap bitmap(View imageView) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    // mean difference of the green channel between horizontal neighbours
    private static double roughness(Bitmap b) {
        long sum = 0;
        // Only every third row is sampled. The checkerboard is gray, so green stands for every
        // colour channel.
        for (int y = 0; y < b.getHeight(); y += 3) {
            for (int x = 1; x < b.getWidth(); x++) {
                sum += Math.abs(Color.green(b.getPixel(x, y)) - Color.green(b.getPixel(x - 1, y)));
            }
        }
        return sum / (double) ((b.getHeight() / 3) * b.getWidth());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // At most 1000 tries 20 ms apart, about 20 seconds, before failing. Each try first runs
        // pending main-looper work, so results posted there count.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }
}
