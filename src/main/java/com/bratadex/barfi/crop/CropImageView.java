/*
 * Crop selection view. The window starts inset by a tenth of the bitmap's shorter side, and every
 * touch is mapped back into bitmap pixels through the inverse of the display transform before it
 * changes the window. onDraw maps the window the other way to shade around it and outline it, and
 * getCroppedImage cuts the rounded window out of the bitmap. Move events use the difference from
 * the previous event's position, which onTouchEvent stores after every event.
 */
package com.bratadex.barfi.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

// Shows a picture with a crop window over it: drag inside the window to move it, drag an edge or corner to resize it.
// The window is kept in bitmap coordinates, so the crop comes out at the bitmap's own resolution.
public class CropImageView extends ImageView {

    /**
     * The bitmap last passed to setImageBitmap; while it is null, drawing and touch handling skip
     * the crop window.
     */
    Bitmap bitmap;
    RectF cropRect = new RectF();
    Paint framePaint;
    Paint shadePaint;
    /**
     * Grab distance for edges, 24 dp in view pixels, converted into bitmap pixels on every touch.
     */
    float touchRadius;
    float lastX, lastY;
    boolean dragging, moveLeft, moveTop, moveRight, moveBottom;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        framePaint = new Paint();
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        shadePaint = new Paint();
        shadePaint.setColor(0x88000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        if (bm != null) {
            // For example, an 800x600 bitmap gives an inset of 60 and a window from (60, 60) to
            // (740, 540).
            float inset = Math.min(bm.getWidth(), bm.getHeight()) / 10f;
            cropRect.set(inset, inset, bm.getWidth() - inset, bm.getHeight() - inset);
        }
    }

    // bitmap pixels -> view coordinates
    private Matrix bitmapToView() {
        // The image matrix maps drawable units, and the pre-scale first converts bitmap pixels
        // into those units, which differ when the drawable's intrinsic size is density-scaled. The
        // padding shift is added because the image matrix leaves padding out.
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale(getDrawable().getIntrinsicWidth() / (float) bitmap.getWidth(),
                getDrawable().getIntrinsicHeight() / (float) bitmap.getHeight());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF r = new RectF();
        bitmapToView().mapRect(r, cropRect);
        // Four bands cover the area around the window: full-width strips above and below it, then
        // left and right pieces between them, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), r.top, shadePaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, shadePaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shadePaint);
        canvas.drawRect(r, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        Matrix inverse = new Matrix();
        bitmapToView().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        // mapRadius converts the grab distance into bitmap units; when the picture is shown at
        // half size, a 48 px view radius becomes 96 bitmap pixels.
        float radius = inverse.mapRadius(touchRadius);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // To grab an edge, the touch must be within radius of that edge and within the
                // window's span on the other axis widened by radius, so touching near a corner
                // grabs two edges.
                boolean inX = p[0] > cropRect.left - radius && p[0] < cropRect.right + radius;
                boolean inY = p[1] > cropRect.top - radius && p[1] < cropRect.bottom + radius;
                moveLeft = inY && Math.abs(p[0] - cropRect.left) < radius;
                // When the window is narrower than two radii, both sides can qualify; left takes
                // precedence, just as top takes precedence over bottom.
                moveRight = inY && !moveLeft && Math.abs(p[0] - cropRect.right) < radius;
                moveTop = inX && Math.abs(p[1] - cropRect.top) < radius;
                moveBottom = inX && !moveTop && Math.abs(p[1] - cropRect.bottom) < radius;
                // A touch inside the window away from its edges moves the whole window; a touch
                // anywhere else changes nothing until the next touch-down.
                dragging = moveLeft || moveRight || moveTop || moveBottom || cropRect.contains(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The minimum size is three grab radii, capped at the bitmap's shorter side so
                    // the window can always fit.
                    dragBy(p[0] - lastX, p[1] - lastY, Math.min(3 * radius, Math.min(bitmap.getWidth(), bitmap.getHeight())));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Stored after every action, touch-down included, so the first move's delta is measured
        // from the touch-down point.
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    // moves the grabbed edges (or the whole window), keeping it inside the picture and at least minSize wide and high
    private void dragBy(float dx, float dy, float minSize) {
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        if (!moveLeft && !moveRight && !moveTop && !moveBottom) {
            // The delta is clamped to the room left on each side. For example, a window from 100
            // to 300 in a 400-wide bitmap moved by dx 150 shifts only 100.
            cropRect.offset(Math.max(-cropRect.left, Math.min(dx, width - cropRect.right)),
                    Math.max(-cropRect.top, Math.min(dy, height - cropRect.bottom)));
            return;
        }
        if (moveLeft) {
            // The left edge stays at or above 0 and at least minSize to the left of the right
            // edge; the other three edges follow the same rule on their own sides.
            cropRect.left = Math.max(0, Math.min(cropRect.left + dx, cropRect.right - minSize));
        }
        if (moveRight) {
            cropRect.right = Math.min(width, Math.max(cropRect.right + dx, cropRect.left + minSize));
        }
        if (moveTop) {
            cropRect.top = Math.max(0, Math.min(cropRect.top + dy, cropRect.bottom - minSize));
        }
        if (moveBottom) {
            cropRect.bottom = Math.min(height, Math.max(cropRect.bottom + dy, cropRect.top + minSize));
        }
    }

    // the part of the bitmap under the crop window, or null when there is no bitmap
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect();
        // Every edge stays within 0..width and 0..height, so the rounded rectangle lies inside the
        // bitmap, as createBitmap requires.
        cropRect.round(r);
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }
}
