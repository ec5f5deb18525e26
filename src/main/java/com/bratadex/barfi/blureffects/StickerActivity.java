/*
 * Lets the user stamp stickers onto the picture held in CropActivity.finalBitmap. Tapping one of
 * three sticker buttons selects a drawable, and each later touch-down on the photo draws it once
 * into an editable copy, centred under the finger. Nothing is placed until a sticker has been
 * picked. Done writes the copy back to CropActivity.finalBitmap and returns RESULT_OK; back
 * finishes and leaves the shared bitmap as it was.
 */
package com.bratadex.barfi.blureffects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bratadex.barfi.R;

public class StickerActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    ImageView photoView;
    Bitmap stickerBitmap;
    Canvas stickerCanvas;
    /**
     * 0 while no sticker has been picked; otherwise the chosen drawable's resource id.
     */
    int selectedSticker = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are set before setContentView, since Android
        // requires requestWindowFeature to be called before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sticker);

        // stickers are drawn into a copy: the photo itself stays as it was until done
        stickerBitmap = CropActivity.finalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        stickerCanvas = new Canvas(stickerBitmap);
        photoView = (ImageView) findViewById(R.id.sticker_photo);
        photoView.setImageBitmap(stickerBitmap);
        photoView.setOnTouchListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.sticker1).setOnClickListener(this);
        findViewById(R.id.sticker2).setOnClickListener(this);
        findViewById(R.id.sticker3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.done:
                CropActivity.finalBitmap = stickerBitmap;
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.sticker1:
                selectedSticker = R.drawable.sticker_1;
                break;
            case R.id.sticker2:
                selectedSticker = R.drawable.sticker_2;
                break;
            case R.id.sticker3:
                selectedSticker = R.drawable.sticker_3;
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && selectedSticker != 0) {
            // from view coordinates to bitmap coordinates
            float[] point = new float[]{event.getX(), event.getY()};
            Matrix inverse = new Matrix();
            // The image matrix maps bitmap pixels to view coordinates, so its inverse takes the
            // touch into bitmap pixels. For example, with no padding or offset, a bitmap shown at
            // half size turns a touch at (100, 80) into (200, 160).
            photoView.getImageMatrix().invert(inverse);
            inverse.mapPoints(point);

            Drawable sticker = getResources().getDrawable(selectedSticker);
            // The bounds span the drawable's intrinsic size around the point, so the sticker gets
            // that many bitmap pixels whatever the display scale.
            int halfW = sticker.getIntrinsicWidth() / 2;
            int halfH = sticker.getIntrinsicHeight() / 2;
            sticker.setBounds((int) point[0] - halfW, (int) point[1] - halfH, (int) point[0] + halfW, (int) point[1] + halfH);
            sticker.draw(stickerCanvas);
            // The view displays stickerBitmap itself, so invalidating it is enough to show the new
            // sticker.
            photoView.invalidate();
        }
        // Returning true keeps delivering the rest of the gesture, whose events are ignored here.
        return true;
    }
}
