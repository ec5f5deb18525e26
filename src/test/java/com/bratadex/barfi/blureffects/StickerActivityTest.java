/*
 * Robolectric tests for adding a sticker from EffectsActivity. setUp hands a plain grey photo to
 * EffectsActivity through CropActivity.finalBitmap, clicks the sticker button and captures the
 * StickerActivity request it starts. Each test runs StickerActivity from that intent, places the
 * green sticker with a tap and leaves with done or back. The result is passed back to
 * EffectsActivity by hand with receiveResult, and the shown picture is checked where the sticker
 * went.
 */
package com.bratadex.barfi.blureffects;

import static com.bratadex.barfi.blureffects.FreestyleCutTest.waitForDialogGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bratadex.barfi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
    /**
     * GRAY fills the photo; GREEN is the colour the tests expect the chosen sticker to leave at
     * the tapped point.
     */
    static final int GRAY = 0xFF808080, GREEN = 0xFF43A047;
    Bitmap photo;
    EffectsActivity effects;
    ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GRAY);
        CropActivity.finalBitmap = photo;
        effects = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        waitForDialogGone();
        effects.findViewById(R.id.laysticker).performClick();
        request = shadowOf(effects).getNextStartedActivityForResult();
        // The saved request is reused both to build StickerActivity and to hand its result back to
        // EffectsActivity.
        assertEquals(1001, request.requestCode);
        assertEquals(StickerActivity.class.getName(), request.intent.getComponent().getClassName());
    }

    // picks the green sticker and taps the photo where its point (50,50) is shown
    StickerActivity placeSticker() {
        StickerActivity sticker = Robolectric.buildActivity(StickerActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        sticker.findViewById(R.id.sticker2).performClick();
        ImageView view = sticker.findViewById(R.id.sticker_photo);
        // Worked example: a 400 x 300 view gives scale min(2, 3) = 2, so the photo fills 400 x 200
        // with (300 − 200) / 2 = 50 px above it, and the photo's (50,50) is tapped at (100, 150).
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f); // fitCenter
        float x = (view.getWidth() - 200 * scale) / 2 + 50 * scale, y = (view.getHeight() - 100 * scale) / 2 + 50 * scale;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same spot 50 ms apart make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return sticker;
    }

    // Effects shows the photo scaled to 320 x 160, so the photo's (50,50) is at (80,80)
    int effectsPixel() {
        Bitmap shown = ((BitmapDrawable) ((ImageView) effects.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        return shown.getPixel(80, 80);
    }

    @Test
    public void doneReloadsEffectsWithTheSticker() throws Exception {
        StickerActivity sticker = placeSticker();
        sticker.findViewById(R.id.done).performClick();
        assertTrue(sticker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sticker).getResultCode());
        assertEquals(GRAY, photo.getPixel(50, 50)); // drawn into a copy

        shadowOf(effects).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Reloading is awaited through the latest dialog before any pixel is read.
        waitForDialogGone();
        assertEquals(GREEN, effectsPixel());
        // (150,50) lies 100 px right of the tapped point, which the test expects to be outside the
        // sticker, so it keeps the photo's grey.
        assertEquals(GRAY, CropActivity.finalBitmap.getPixel(150, 50));
        // every blur kind is made again from the picture with the sticker, not only the chosen one
        effects.findViewById(R.id.imag_blur_pixl).performClick();
        Bitmap overlay = ((BitmapDrawable) ((ImageView) effects.findViewById(R.id.overlay_image)).getDrawable()).getBitmap();
        assertEquals(GREEN, overlay.getPixel(80, 80));
    }

    @Test
    public void backLeavesThePictureAsItWas() throws Exception {
        StickerActivity sticker = placeSticker();
        sticker.findViewById(R.id.back).performClick();
        assertTrue(sticker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sticker).getResultCode());
        // Back leaves the very same photo object in CropActivity.finalBitmap, not a copy.
        assertSame(photo, CropActivity.finalBitmap);

        shadowOf(effects).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(GRAY, effectsPixel());
        assertEquals(GRAY, photo.getPixel(50, 50));
    }
}
