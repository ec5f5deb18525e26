/*
 * Robolectric tests open TempletesActivity on a black-and-white striped photo and then press its
 * buttons, seek bar and shape. Each check draws root1 into a bitmap and compares single pixels
 * with the activity's own original and blurred bitmaps. at() maps a mask pixel to a root1 pixel,
 * shot() captures the view, and assertShows() decides which of two bitmaps a pixel matches. Work
 * the activity finishes on other threads is awaited with waitFor(), which keeps running the main
 * looper so that posted results land before each check.
 */
package com.bratadex.barfi.templetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bratadex.barfi.R;
import com.bratadex.barfi.blureffects.CropActivity;
import com.bratadex.barfi.blureffects.ShareImageActivity;
import com.commit451.nativestackblur.NativeStackBlur;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TempletesActivityTest {

    private TempletesActivity activity;
    private View root1;

    @Before
    public void setUp() {
        // vertical black and white stripes, 8 px wide: every blur turns them grey
        Bitmap photo = Bitmap.createBitmap(320, 350, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 350; y++) {
                // An even x / 8 gives white, so columns 0–7 are white and 8–15 black; for example
                // x 20 lies in stripe 2 (white) and x 76 in stripe 9 (black).
                photo.setPixel(x, y, (x / 8) % 2 == 0 ? Color.WHITE : Color.BLACK);
            }
        }
        // Set before the activity is built, because the activity reads its photo from this static
        // field while starting.
        CropActivity.finalBitmap = photo;
        activity = Robolectric.buildActivity(TempletesActivity.class).setup().get();
        // Runs what the activity posted to the main looper during setup, so the first shot sees
        // its finished views.
        idle();
        root1 = activity.findViewById(R.id.root1);
    }

    @Test
    public void opensBlurredAroundClearShape_shapeButtonSwapsMask_blurImageSwapsSides() {
        Bitmap original = activity.originalBitmap, blurred = activity.blurredBitmap;
        // For the 320 x 350 photo inCircleOnly is (64 + 102, 70 + 60) = (166, 130), and (20, 10)
        // lies near the corner, away from both shapes.
        int[] inBoth = at(60, 60, 0), inCircleOnly = at(170, 100, 0), outside = {20, 10};
        // shape 1: a 200 px circle; shape 2: a 120 px square
        Bitmap shot = shot();
        assertShows(shot, inBoth, original, blurred);
        assertShows(shot, inCircleOnly, original, blurred);
        assertShows(shot, outside, blurred, original);

        activity.findViewById(R.id.shape2).performClick();
        idle();
        shot = shot();
        assertEquals(2, TempletesActivity.custom_shape);
        assertShows(shot, inBoth, original, blurred);
        // With the square in place of the circle, (166, 130) falls outside the clear area and
        // shows the blur, while (100, 106) stays clear.
        assertShows(shot, inCircleOnly, blurred, original);

        // The first click swaps the sides, so the shape turns blurred and the surroundings clear;
        // the second click below swaps them back.
        activity.findViewById(R.id.blurimage).performClick();
        idle();
        shot = shot();
        assertShows(shot, inBoth, blurred, original);
        assertShows(shot, outside, original, blurred);

        activity.findViewById(R.id.blurimage).performClick();
        idle();
        assertShows(shot(), inBoth, original, blurred);

        // the selected shape's button takes the highlight tint, not another one
        activity.findViewById(R.id.shape31).performClick();
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#6DE2D4"), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) activity.findViewById(R.id.shape31)).getColorFilter());
        assertNull(((ImageView) activity.findViewById(R.id.shape19)).getColorFilter());
    }

    @Test
    public void releasingSeekBarReblursWithItsRadius() {
        Bitmap oldBlurred = activity.blurredBitmap;
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // The touch point is 2 % along the track past the left padding, so the progress set on
        // release is small but above zero.
        float x = seekBar.getPaddingLeft()
                + 0.02f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        touch(seekBar, MotionEvent.ACTION_DOWN, x, 5);
        touch(seekBar, MotionEvent.ACTION_UP, x, 5);
        // The new blur is awaited by reference because it replaces blurredBitmap with a new object
        // once it is ready.
        waitFor(() -> activity.blurredBitmap != oldBlurred);

        int radius = seekBar.getProgress();
        assertTrue("radius " + radius, radius > 0 && radius < 4);
        // The expected blur is rebuilt from the progress read back, so the check holds for
        // whichever radius from 1 to 3 the touch produced.
        Bitmap expected = NativeStackBlur.process(activity.originalBitmap, radius);
        Bitmap shot = shot();
        // Outside the shape the view must show the new blur and differ from the old one, while
        // (100, 106) stays unblurred.
        assertShows(shot, new int[]{20, 10}, expected, oldBlurred);
        assertShows(shot, at(60, 60, 0), activity.originalBitmap, oldBlurred);
    }

    @Test
    public void dragMovesShape() {
        // (76, 130) lies left of the circle before the drag, and (136, 130) is where the same mask
        // pixel lands after a 100 px drag.
        int[] leftOfCircle = at(20, 100, 0), movedThere = at(20, 100, 100);
        assertShows(shot(), leftOfCircle, activity.originalBitmap, activity.blurredBitmap);

        // A down, two moves and an up, all at y 100, drag the shape 100 px to the right.
        touch(activity.tutorialView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity.tutorialView, MotionEvent.ACTION_MOVE, 150, 100);
        touch(activity.tutorialView, MotionEvent.ACTION_MOVE, 200, 100);
        touch(activity.tutorialView, MotionEvent.ACTION_UP, 200, 100);
        idle();

        Bitmap shot = shot();
        assertShows(shot, leftOfCircle, activity.blurredBitmap, activity.originalBitmap);
        assertShows(shot, movedThere, activity.originalBitmap, activity.blurredBitmap);
    }

    @Test
    public void doneSavesPictureOfRoot1AndOpensShareScreen() {
        Bitmap original = activity.originalBitmap, blurred = activity.blurredBitmap;
        activity.findViewById(R.id.donebutton).performClick();
        // The one-element array lets the lambda below keep the intent it polls for.
        Intent[] started = new Intent[1];
        // the activity sleeps 5 s on a background thread before saving
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(ShareImageActivity.class.getName(), started[0].getComponent().getClassName());
        String uri = started[0].getStringExtra("uri");
        assertTrue(uri, uri.startsWith("file://"));
        File file = new File(Uri.parse(uri).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Blur Photo Master"), file.getParentFile());
        BitmapFactory.Options format = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(file.getPath(), format);
        assertTrue(file.getName().endsWith(".jpg"));
        assertEquals("image/jpeg", format.outMimeType);
        // The saved picture has the original's width, so it is checked at the same coordinates as
        // the bitmaps.
        assertEquals(original.getWidth(), saved.getWidth());
        assertShows(saved, at(60, 60, 0), original, blurred);
        assertShows(saved, new int[]{20, 10}, blurred, original);

        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(activity.getContentResolver()).getInsertStatements();
        // There must be exactly one media-store row, and it points at the saved file through the
        // DATA column.
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(file.getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneWhereTheFolderCannotBeWrittenSavesNothingAndStays() throws Exception {
        // a plain file stands where the pictures' folder goes
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Blur Photo Master").createNewFile());
        // The folder cannot be created over the file, so saving fails and the toast is the only
        // sign of it.
        activity.findViewById(R.id.donebutton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // No share screen opens, nothing reaches the media store, and the activity stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void returnButtonAsksTheNetworkOffTheUiThread() {
        View adLayout = activity.findViewById(R.id.ad_layout2);
        activity.findViewById(R.id.returnbutton).performClick();
        // the click comes back before the ping answers: nothing is shown yet
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.INVISIBLE, adLayout.getVisibility());
        // then offline shows a toast, online the ad layout
        waitFor(() -> "No Internet access".equals(ShadowToast.getTextOfLatestToast())
                || adLayout.getVisibility() == View.VISIBLE);
    }

    // where pixel (mx, my) of the template mask lands in root1: TutorialView scales the mask by 0.6 around the
    // picture's centre after moving it by the drag (dx, in view pixels)
    private int[] at(float mx, float my, float dx) {
        // w / 2 and h / 2 are integer halves; for 320 x 350 the offsets are 64 and 70, so at(60,
        // 60, 0) gives (64 + 36, 70 + 36) = (100, 106).
        int w = activity.originalBitmap.getWidth(), h = activity.originalBitmap.getHeight();
        return new int[]{(int) (0.4f * (w / 2) + 0.6f * (mx + dx)), (int) (0.4f * (h / 2) + 0.6f * my)};
    }

    private Bitmap shot() {
        // Draws root1 at its laid-out size into a new bitmap, in the same coordinates that at()
        // returns.
        Bitmap shot = Bitmap.createBitmap(root1.getWidth(), root1.getHeight(), Bitmap.Config.ARGB_8888);
        root1.draw(new Canvas(shot));
        return shot;
    }

    private static void assertShows(Bitmap shot, int[] p, Bitmap expected, Bitmap other) {
        // Passes only when the pixel is within 12 of the expected bitmap and more than 40 from the
        // other, so a point where both bitmaps look alike cannot pass.
        int got = shot.getPixel(p[0], p[1]);
        String where = "at " + p[0] + "," + p[1] + ": " + Integer.toHexString(got);
        assertTrue(where, distance(got, expected.getPixel(p[0], p[1])) <= 12);
        assertTrue(where, distance(got, other.getPixel(p[0], p[1])) > 40);
    }

    private static int distance(int a, int b) {
        // Sums the absolute red, green and blue differences and ignores alpha, giving 0 to 765;
        // white against grey 128 gives 3 * 127 = 381.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0; the event is recycled
        // once dispatchTouchEvent returns.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void waitFor(BooleanSupplier done) {
        // Checks the condition first, then every 50 ms for at most 20 s, failing with "timed out";
        // an interrupt during the sleep also fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Running the main looper between checks lets results posted by background threads
            // reach the views and fields the condition reads.
            idle();
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, which is how clicks and posted results take
        // effect in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
