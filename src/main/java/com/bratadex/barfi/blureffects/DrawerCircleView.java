/*
 * Draws a movable focus circle over an image. On each redraw it renders into targetView a copy of
 * sourceBitmap with the inside of that circle cut out behind a soft edge. The guides are a filled
 * centre dot, a solid circle at innerRadius and a dashed circle at radius, and the gap between the
 * two radii sets how soft the edge is. A touch near the centre drags the circle, a touch on the
 * dashed ring resizes radius, and any other touch resizes innerRadius. Lifting the finger fades
 * the guides out over two seconds. setValuesOnCanvas must be called before the first draw, since
 * onDraw needs sourceBitmap and targetView.
 */
package com.bratadex.barfi.blureffects;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DrawerCircleView extends View {
    public DrawerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        path = new Path();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setColor(Color.WHITE);
        // Dashes are 5 px on and 5 px off, starting 1 px into the pattern.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
        dashPaint.setStyle(Paint.Style.STROKE);
        int arrowWidth = PhotoBlurConstant.dpToPx(context, 3);
        strokePaint.setStrokeWidth(arrowWidth);
        dashPaint.setStrokeWidth(arrowWidth);
        // The view has no size yet during construction, so getWidth() and getHeight() return 0
        // here. onSizeChanged later sets the real centre and maxRadius.
        centerX = this.getWidth() / 2;
        centerY = this.getHeight() / 2;
        int widthspace = this.getWidth() / 2;
        int heightspace = this.getHeight() / 2;
        if (widthspace > heightspace)
            maxRadius = widthspace - PhotoBlurConstant.dpToPx(context, 10);
        else
            maxRadius = heightspace - PhotoBlurConstant.dpToPx(context, 10);

    }
    Context context;
    /**
     * Used to handle touch events.
     */
    boolean moving = false;
    /**
     * ACTION_DOWN sets exactly one of moving, scaling and outside, and ACTION_UP clears all three.
     */
    boolean scaling = false;
    boolean outside = false;
    float centerX = 0;
    float centerY = 0;
    float touchX = 0;
    float touchY = 0;
    Path path;
    Paint fillPaint;
    Paint strokePaint;
    Paint dashPaint;
    ValueAnimator fadeAnimator;
    int maxRadius;
    int radius;
    ImageView targetView;
    Bitmap sizedBitmap;
    Bitmap sourceBitmap;
    int innerRadius;
    float blurRadius;
    float offset;

    private Bitmap loadBitmapForFocusEffectForSeek(float centerX, float centerY) {



        // The blur width is the gap between the two radii. setValuesOnCanvas makes it exactly 30
        // px, and the touch rules keep it above 30 afterwards. radius only takes values greater
        // than innerRadius + 30, and innerRadius only takes values less than radius - 30.
        blurRadius = radius - innerRadius;

        Paint blurPaint = new Paint();
        blurPaint.setStyle(Paint.Style.FILL);
        BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        blurPaint.setMaskFilter(blurFilter);
        blurPaint.setAntiAlias(true);


        // A new bitmap the size of sourceBitmap is allocated on every call. Calls happen on each
        // draw and on each accepted move.
        Bitmap gaussianBmp = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(gaussianBmp);


        Path path = new Path();
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
        // The mask filter feathers the filled circle's edge by blurRadius, so its alpha falls off
        // across that band. Only alpha matters to the next step, so the paint's default colour has
        // no effect.
        tmpCanvas.drawPath(path, blurPaint);


        // keep the source only outside the blurred circle
        blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // The mask filter is removed so the feathering applies only to the circle and not to the
        // bitmap drawn next.
        blurPaint.setMaskFilter(null);

        tmpCanvas.drawBitmap(sourceBitmap, 0, 0, blurPaint);




        targetView.setImageBitmap(gaussianBmp);

        // The rendered result goes to targetView. The value returned is the unchanged source.
        return sourceBitmap;
    }

    private void startFadeAnimation() {
        // Alpha runs from 255 down to 0 over 2000 ms, and AlphaUpdateListener applies each value
        // to all three paints. ACTION_DOWN cancels a running fade, and touch handling sets alpha
        // back to 255.
        fadeAnimator = ValueAnimator.ofInt(255, 0);
        fadeAnimator.setDuration(2000);
        fadeAnimator.addUpdateListener(new AlphaUpdateListener());
        fadeAnimator.start();
        AnimationStateListener animationStateListener = new AnimationStateListener();
        fadeAnimator.addListener(animationStateListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The guides follow the finger only while dragging with a recorded touch, and a touch at
        // exactly (0, 0) counts as none. The effect bitmap uses centerX and centerY, which
        // onTouchEvent moves to the previous touch point, so during a drag it trails the guides by
        // one event.
        if (moving && !outside && !scaling) {
            if (touchX != 0 && touchY != 0) {
                canvas.drawCircle(touchX, touchY, PhotoBlurConstant.dpToPx(context, 10), fillPaint);
                canvas.drawCircle(touchX, touchY, innerRadius, strokePaint);
                canvas.drawCircle(touchX, touchY, radius, dashPaint);
                loadBitmapForFocusEffectForSeek(centerX, centerY);
            } else {
                canvas.drawCircle(centerX, centerY, PhotoBlurConstant.dpToPx(context, 10), fillPaint);
                canvas.drawCircle(centerX, centerY, innerRadius, strokePaint);
                canvas.drawCircle(centerX, centerY, radius, dashPaint);
                loadBitmapForFocusEffectForSeek(centerX, centerY);
            }
        } else {
            canvas.drawCircle(centerX, centerY, PhotoBlurConstant.dpToPx(context, 10), fillPaint);
            canvas.drawCircle(centerX, centerY, innerRadius, strokePaint);
            canvas.drawCircle(centerX, centerY, radius, dashPaint);
            loadBitmapForFocusEffectForSeek(centerX, centerY);

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        Log.d("TAG", "onSizeChanged: " + w + "+++");
        sizedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // The centre is the middle of the view, and maxRadius is the larger half-dimension less 10
        // dp. A 1080 x 1500 px view at 3 px per dp gives a centre of (540, 750) and a maxRadius of
        // 750 - 30 = 720.
        centerX = this.getWidth() / 2;
        centerY = this.getHeight() / 2;
        int widthspace = this.getWidth() / 2;
        int heightspace = this.getHeight() / 2;
        if (widthspace > heightspace)
            maxRadius = widthspace - PhotoBlurConstant.dpToPx(context, 10);
        else
            maxRadius = heightspace - PhotoBlurConstant.dpToPx(context, 10);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a drag, the centre moves to the previous touch point before the new position is
        // read, so touchX and touchY still hold the last event here.
        if (touchX != 0 && touchY != 0)
            if (moving) {

                centerX = touchX;
                centerY = touchY;


            }
        touchX = ev.getX();
        touchY = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                strokePaint.setAlpha(255);
                dashPaint.setAlpha(255);
                fillPaint.setAlpha(255);


                float dx = touchX - centerX;
                float dy = touchY - centerY;

                // The distance from the current centre decides both which change is allowed and
                // the new radius value.
                double dist = Math.sqrt((dx * dx) + (dy * dy));

                if (!outside) {


                    // In drag mode nothing is resized. The circle has already moved to the
                    // previous point at the top of this method.
                    if (!scaling && moving) {

                        loadBitmapForFocusEffectForSeek(centerX, centerY);
                        invalidate();

                    } else if ((maxRadius) > ((int) dist) && ((int) dist) > (innerRadius + 30)) {

                        // The dashed ring follows the finger only strictly between innerRadius +
                        // 30 and maxRadius. A move outside that band is ignored.
                        radius = ((int) dist);

                        loadBitmapForFocusEffectForSeek(centerX, centerY);

                        invalidate();
                    }


                } else if (((radius - 30) > ((int) dist))) {

                    // In outside mode the finger sets innerRadius, but only to values below radius
                    // - 30. With radius 200, any distance under 170 is accepted.
                    innerRadius = ((int) dist);

                    loadBitmapForFocusEffectForSeek(centerX, centerY);

                    invalidate();
                }

            }
            break;
            case MotionEvent.ACTION_DOWN: {
                if (fadeAnimator != null) {
                    fadeAnimator.cancel();

                }
                strokePaint.setAlpha(255);
                dashPaint.setAlpha(255);
                fillPaint.setAlpha(255);


                float dx = touchX - centerX;
                float dy = touchY - centerY;

                double dist = Math.sqrt((dx * dx) + (dy * dy));


                // Drag is chosen when the touch lies within 10 dp of a 25 px distance from the
                // centre. At 3 px per dp that covers every point closer than 55 px, because the
                // lower bound is negative.
                if (dist > (25 - PhotoBlurConstant.dpToPx(context, 10))
                        && dist < (25 + PhotoBlurConstant.dpToPx(context, 10))) {

                    centerX = touchX;
                    centerY = touchY;
                    moving = true;
                    outside = false;
                    scaling = false;

                } else if ((dist <= (innerRadius - PhotoBlurConstant.dpToPx(context, 10))
                        || dist >= (innerRadius + PhotoBlurConstant.dpToPx(context, 10)))
                        && (dist > (radius - PhotoBlurConstant.dpToPx(context, 10))
                        && dist < (radius + PhotoBlurConstant.dpToPx(context, 10)))) {
                    // Scaling needs the touch within 10 dp of the dashed ring but not within 10 dp
                    // of the solid circle. Where both bands hold, the touch falls to outside mode
                    // instead.
                    outside = false;
                    moving = false;

                    scaling = true;
                } else {
                    // Every other touch, whether inside or outside the circles, enters outside
                    // mode, which resizes innerRadius on move.
                    outside = true;
                    moving = false;
                    scaling = false;
                }

                break;
            }
            case MotionEvent.ACTION_UP:

                if (moving) {
                    moving = false;
                }
                if (outside) {
                    outside = false;
                }
                if (scaling) {
                    scaling = false;
                }
                // Clears whichever mode was set and starts the fade, so later draws take the
                // branch that uses centerX and centerY.
                startFadeAnimation();
        }
        // Returning true claims the whole gesture, so move and up events keep arriving.
        return true;
    }

    class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            strokePaint.setAlpha((Integer) animation.getAnimatedValue());
            dashPaint.setAlpha((Integer) animation.getAnimatedValue());
            fillPaint.setAlpha((Integer) animation.getAnimatedValue());
            invalidate();
        }
    }

    class AnimationStateListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {


        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    public void setValuesOnCanvas(int min_size, Bitmap original, ImageView imageView, float overlayIntensity, float positionY) {


        this.innerRadius = min_size;
        // Resets the circle: innerRadius becomes min_size and radius lies 30 px beyond it, which
        // gives the minimum blur width of 30.
        this.radius = min_size + 30;
        this.sourceBitmap = original;

        this.targetView = imageView;


        this.offset = positionY;
        invalidate();
    }

    public void setSourceBitmap(Bitmap overlayImage) {

        // Replaces the image used for the effect. The circle's centre and radii stay as they are.
        this.sourceBitmap = overlayImage;

        invalidate();
    }
}
