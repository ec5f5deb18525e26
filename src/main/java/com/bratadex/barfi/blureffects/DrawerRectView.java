/*
 * Draws an adjustable, rotatable focus band over an image and writes a masked copy of a source
 * bitmap into a separate ImageView. The band is two parallel strips around (centerX, centerY)
 * rotated by angle degrees: an inner one of half-height smallRectSize and an outer one of
 * half-height bigRectSize. loadBitmapForFocusEffectForSeek turns the outer strip into a soft-edged
 * mask and passes the result to targetView. A touch picks one gesture (moving the center,
 * rotating, or dragging one of four strip edges), and moves update the fields that onDraw and the
 * mask read. setValuesOnCanvas must supply the source bitmap and target view before the first
 * draw, and after each touch the outlines fade out.
 */
package com.bratadex.barfi.blureffects;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DrawerRectView extends View {

    Context context;
    Path outlinePath;
    Paint strokePaint;
    Paint fillPaint;
    Paint dashPaint;
    Bitmap sourceBitmap;

    Bitmap drawBitmap;
    ImageView targetView;
    /**
     * Half-height in px of the inner strip; edge drags keep it at least 15 and below bigRectSize -
     * 30.
     */
    int smallRectSize;
    /**
     * Half-height in px of the outer strip, which is the area the mask clears.
     */
    int bigRectSize;
    float blurRadius;
    float blurStrength;
    /**
     * Length of the view's diagonal, set in onSizeChanged and used to make the strips long enough
     * to span the view when rotated.
     */
    double diagonal;
    boolean showCircle =true;
    /**
     * Band rotation in degrees, counterclockwise on screen; drawing and hit tests truncate it to
     * an int.
     */
    double angle = 0;
    boolean rotating = false;
    double angleOffset = 0;
    boolean firstDraw = true;
    boolean draggingCenter = false;
    /**
     * Upper limit for bigRectSize when dragging the outer edges.
     */
    int maxRadius;
    boolean dragging = false;
    float centerX = 0;
    float centerY = 0;
    ValueAnimator animator;
    boolean rotated = false;
    boolean showRotatePreview = false;
    double startAngle = 0;
    boolean bigBottomActive = false;
    boolean bigUpActive = false;
    boolean smallBottomActive = false;
    boolean smallUpActive = false;
    double startRotation=0;
    float touchX=0;
    float touchY=0;
    public DrawerRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        outlinePath = new Path();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeJoin(Paint.Join.MITER);
        // Dashes of 5 px on and 5 px off, with a phase of 1, mark the outer strip.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
        int size = PhotoBlurConstant.dpToPx(context, 3);
        strokePaint.setStrokeWidth(size);
        fillPaint.setStrokeWidth(size);
        dashPaint.setStrokeWidth(size);
        dashPaint.setAlpha(255);
        // The view has no size yet in the constructor, so the center comes out as 0 and maxRadius
        // as minus 10 dp; onSizeChanged sets them again.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;


        int x = getWidth() / 2;
        int y = getHeight() / 2;
        if (x > y) {
            maxRadius = x - PhotoBlurConstant.dpToPx(context, 10);
        } else {
            maxRadius = y - PhotoBlurConstant.dpToPx(context, 10);
        }

    }

    private boolean checkBigRectTouchContain(float touchX, float touchY, String type) {
        Path locPath = new Path();
        // "CheckBigRact" tests the whole outer strip, "CheckBigUpRact" a 20 dp grab zone around
        // its top edge, and any other string the zone around its bottom edge.
        if (type.equals("CheckBigRact")) {
            // Horizontally the strip runs from -(diagonal - width) to 2 * diagonal - width; for a
            // 1080x1920 view the diagonal is about 2202, giving -1122 to 3324, far past both sides
            // when the center is near the middle.
            locPath.addRect(-((int) diagonal - getWidth()), (centerY - bigRectSize), (((int) diagonal) + ((int) diagonal - getWidth())), (centerY + bigRectSize), Path.Direction.CW);
        } else if (type.equals("CheckBigUpRact")) {
            locPath.addRect(-((int) diagonal - getWidth()), (centerY - bigRectSize - PhotoBlurConstant.dpToPx(context, 10)), (((int) diagonal) + ((int) diagonal - getWidth())), (centerY - bigRectSize + PhotoBlurConstant.dpToPx(context, 10)), Path.Direction.CW);
        } else {
            locPath.addRect(-((int) diagonal - getWidth()), (centerY + bigRectSize - PhotoBlurConstant.dpToPx(context, 10)), (((int) diagonal) + ((int) diagonal - getWidth())), (centerY + bigRectSize + PhotoBlurConstant.dpToPx(context, 10)), Path.Direction.CW);
        }
        Matrix m = new Matrix();


        // The strip is rotated by -angle around the center, as onDraw does, so the hit area
        // matches the drawn outline.
        m.postRotate(-(int) angle, centerX, centerY);

        locPath.transform(m);
        RectF controlBounds = new RectF();
        locPath.computeBounds(controlBounds, true);
        Region touchRegion = new Region();
        // Clipping setPath to the path's own bounds makes the region exactly the rotated strip,
        // which is then tested at the touch point in whole pixels.
        Region boundsRegion = new Region((int) controlBounds.left, (int) controlBounds.top, (int) controlBounds.right, (int) controlBounds.bottom);
        touchRegion.setPath(locPath, boundsRegion);
        return touchRegion.contains((int) touchX, (int) touchY);

    }

    private boolean checkRectTouchContain(float touchX, float touchY, String type) {
        Path locPath = new Path();
        // "CheckSmallUpRact" tests a 20 dp zone around the inner strip's top edge; any other
        // string tests the zone around its bottom edge.
        if (type.equals("CheckSmallUpRact")) {
            locPath.addRect(-((int) diagonal - getWidth()), (centerY - smallRectSize - PhotoBlurConstant.dpToPx(context, 10)), (((int) diagonal) + ((int) diagonal - getWidth())), (centerY - smallRectSize + PhotoBlurConstant.dpToPx(context, 10)), Path.Direction.CW);
        } else {
            locPath.addRect(-((int) diagonal - getWidth()), (centerY + smallRectSize - PhotoBlurConstant.dpToPx(context, 10)), (((int) diagonal) + ((int) diagonal - getWidth())), (centerY + smallRectSize + PhotoBlurConstant.dpToPx(context, 10)), Path.Direction.CW);
        }
        Matrix m = new Matrix();
        m.postRotate(-(int) angle, centerX, centerY);
        locPath.transform(m);
        RectF controlBounds = new RectF();
        locPath.computeBounds(controlBounds, true);
        Region touchRegion = new Region();
        Region boundsRegion = new Region((int) controlBounds.left, (int) controlBounds.top, (int) controlBounds.right, (int) controlBounds.bottom);
        touchRegion.setPath(locPath, boundsRegion);
        return touchRegion.contains((int) touchX, (int) touchY);
    }

    private Bitmap loadBitmapForFocusEffectForSeek(int angle) {
        // The blur radius is the gap between the strips; e.g. small 30 and big 90 give 60 px, and
        // if the two are equal it falls back to blurStrength / 10.
        if ((bigRectSize - smallRectSize) != 0) {
            blurRadius = bigRectSize - smallRectSize;
        } else {
            blurRadius = blurStrength / 10.0f;
        }
        Paint blurPaint = new Paint();
        blurPaint.setStyle(Paint.Style.FILL);
        blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        blurPaint.setAntiAlias(true);
        // The mask has the source bitmap's size, but the strip is placed with view coordinates, so
        // view pixels and bitmap pixels are treated as the same.
        Bitmap maskedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(maskedBitmap);
        Path locPath = new Path();
        drawCanvas.save();
        if (angle != 0) {
            drawCanvas.rotate(-angle, centerX, centerY);
        }
        locPath.addRect(-((int) diagonal - getWidth()), (centerY - bigRectSize), (((int) diagonal) + ((int) diagonal - getWidth())), (centerY + bigRectSize), Path.Direction.CW);
        drawCanvas.drawPath(locPath, blurPaint);
        drawCanvas.restore();
        // SRC_OUT keeps source pixels only where the mask is empty: the source shows outside the
        // band, is cleared inside it, and shows partly across the blurred edge.
        blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        blurPaint.setMaskFilter(null);
        drawCanvas.drawBitmap(sourceBitmap, 0, 0, blurPaint);
        // The masked result goes to targetView; the returned bitmap is the unchanged source.
        targetView.setImageBitmap(maskedBitmap);
        return sourceBitmap;
    }

    private void startFadeAnimation() {
        // Alpha runs from 255 to 0 over 2000 ms; ACTION_DOWN cancels it and restores full alpha.
        animator = ValueAnimator.ofInt(255, 0);
        animator.setDuration(2000);
        animator.addUpdateListener(new AlphaAnimatorUpdateListener());
        animator.start();
        animator.addListener(new EmptyAnimatorListener());
    }

    class AlphaAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        public AlphaAnimatorUpdateListener() {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame applies the same alpha to all three paints and redraws, so the whole
            // overlay fades together.
            strokePaint.setAlpha((Integer) animation.getAnimatedValue());
            fillPaint.setAlpha((Integer) animation.getAnimatedValue());
            dashPaint.setAlpha((Integer) animation.getAnimatedValue());
            invalidate();
        }
    }

    /**
     * Implements every callback as a no-op.
     */
    class EmptyAnimatorListener implements Animator.AnimatorListener {

        public EmptyAnimatorListener() {
        }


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

    public boolean isPointOnLine(float x1, float y1, float x2, float y2, PointF pt) {
        // Tests whether pt lies on the infinite line through both points; e.g. (0,0), (2,2) and pt
        // (1,1) give slope 1 and a gap of 0, so true. For x1 == x2 the slope is infinite or NaN
        // and the result is false.
        float t = (y2 - y1) / (x2 - x1);
        double ft = Math.abs((pt.y) - (((t) * (pt.x)) + ((-t * x1) + y1)));
        return ft < 0.001F;
    }

    /**
     * load Bitmap from the source Bitmap and apply rect blur on to it
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Every branch rebuilds the mask and calls invalidate, so the view keeps redrawing on each
        // frame, and sourceBitmap and targetView must already be set.
        if (draggingCenter) {
            loadBitmapForFocusEffectForSeek((int) angle);
            invalidate();
        } else {
            if (firstDraw) {
                loadBitmapForFocusEffectForSeek((int) angle);
                invalidate();
                firstDraw = false;
            } else {
                loadBitmapForFocusEffectForSeek((int) angle);
                invalidate();
            }
        }

        // During rotation the inner strip's outline is shown at the current angle.
        if (showRotatePreview) {
            canvas.save();
            canvas.rotate(-(int) angle, centerX, centerY);
            @SuppressLint("DrawAllocation") Rect rect = new Rect(-((int) diagonal - getWidth()), (int) (centerY - smallRectSize), (((int) diagonal) + ((int) diagonal - getWidth())), (int) (centerY + smallRectSize));
            canvas.drawRect(rect, strokePaint);
            canvas.restore();
            loadBitmapForFocusEffectForSeek((int) angle);


        }
        if (smallUpActive || smallBottomActive) {
            canvas.save();
            canvas.rotate(-(int) angle, centerX, centerY);
            @SuppressLint("DrawAllocation") Rect rect = new Rect(-((int) diagonal - getWidth()), (int) (centerY - smallRectSize), (((int) diagonal) + ((int) diagonal - getWidth())), (int) (centerY + smallRectSize));
            canvas.drawRect(rect, strokePaint);
            canvas.restore();

            loadBitmapForFocusEffectForSeek((int) angle);
        }

        // While an outer edge is dragged, the outer strip is outlined solid instead of dashed.
        if (bigUpActive || bigBottomActive) {
            canvas.save();
            canvas.rotate(-(int) angle, centerX, centerY);
            @SuppressLint("DrawAllocation") Rect rect = new Rect(-((int) diagonal - getWidth()), (int) (centerY - bigRectSize), (((int) diagonal) + ((int) diagonal - getWidth())), (int) (centerY + bigRectSize));
            canvas.drawRect(rect, strokePaint);
            canvas.restore();

            loadBitmapForFocusEffectForSeek((int) angle);

        }

        // showCircle starts true and is not changed in this class: a 10 dp center dot, the inner
        // strip solid and the outer strip dashed.
        if (showCircle) {
            canvas.drawCircle(centerX, centerY, PhotoBlurConstant.dpToPx(context, 10), fillPaint);
            canvas.save();
            canvas.rotate(-(int) angle, centerX, centerY);
            @SuppressLint("DrawAllocation") Rect rect = new Rect(-((int) diagonal - getWidth()), (int) (centerY - smallRectSize), (((int) diagonal) + ((int) diagonal - getWidth())), (int) (centerY + smallRectSize));
            canvas.drawRect(rect, strokePaint);
            @SuppressLint("DrawAllocation") Rect bigRect = new Rect(-((int) diagonal - getWidth()), (int) (centerY - bigRectSize), (((int) diagonal) + ((int) diagonal - getWidth())), (int) (centerY + bigRectSize));
            canvas.drawRect(bigRect, dashPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Allocates a bitmap of the new view size.
        drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // e.g. a 1080x1920 view gives sqrt(1080² + 1920²) ≈ 2202.9.
        diagonal = Math.sqrt((Math.pow(getWidth(), 2)) + (Math.pow(getHeight(), 2)));
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        // Half of the larger dimension minus 10 dp; at density 3 a 1080x1920 view gives 960 - 30 =
        // 930.
        if (x > y) {
            maxRadius = x - PhotoBlurConstant.dpToPx(context, 10);
        } else {
            maxRadius = y - PhotoBlurConstant.dpToPx(context, 10);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (animator != null)
                    animator.cancel();
                strokePaint.setAlpha(255);
                fillPaint.setAlpha(255);
                dashPaint.setAlpha(255);
                float touchXRelativeToCenter = touchX - centerX;
                float touchYRelativeToCenter = touchY - centerY;
                // The test below accepts any distance strictly between 25 - 10 dp and 10 dp + 25
                // px; at density 3 that means under 55 px, because the lower bound is negative.
                double touchRadius = Math.sqrt((touchXRelativeToCenter * touchXRelativeToCenter) + (touchYRelativeToCenter * touchYRelativeToCenter));
                // touch on the center circle moves the center
                if (!(touchRadius <= 25 - PhotoBlurConstant.dpToPx(context, 10)) && !(touchRadius >= (PhotoBlurConstant.dpToPx(context, 10) + 25))) {
                    // For steep bands (angle between 25 and 155 degrees either way) the touch sets
                    // centerX, otherwise centerY; either way a later move drags the center.
                    if (((angle > -155) && (angle < -25)) || ((angle > 25) && (angle < 155))) {
                        centerX = touchX;
                    } else {
                        centerY = touchY;
                    }
                    draggingCenter = true;
                    smallUpActive = false;
                    smallBottomActive = false;
                    bigUpActive = false;
                    bigBottomActive = false;
                } else {
                    // check rotatable touch
                    if (checkBigRectTouchContain(touchX, touchY, "CheckBigRact")) {
                        // A touch inside the outer strip starts rotation and shows the inner-strip
                        // preview.
                        draggingCenter = false;
                        rotating = true;
                        showRotatePreview = true;
                        smallUpActive = false;
                        invalidate();
                    }
                }
                // The edge checks run after the center and rotation checks and each one resets the
                // other flags, so the last match wins: bottom outer edge, then top outer, bottom
                // inner, top inner.
                if (checkRectTouchContain(touchX, touchY, "CheckSmallUpRact")) {
                    draggingCenter = false;
                    rotating = false;
                    showRotatePreview = false;
                    smallUpActive = true;
                    smallBottomActive = false;
                    bigUpActive = false;
                    bigBottomActive = false;

                    invalidate();
                }
                if (checkRectTouchContain(touchX, touchY, "CheckSmallBottomRact")) {
                    draggingCenter = false;
                    rotating = false;
                    showRotatePreview = false;
                    smallUpActive = false;
                    smallBottomActive = true;
                    bigUpActive = false;
                    bigBottomActive = false;
                    invalidate();
                }
                if (checkBigRectTouchContain(touchX, touchY, "CheckBigUpRact")) {
                    draggingCenter = false;
                    rotating = false;
                    showRotatePreview = false;
                    smallUpActive = false;
                    smallBottomActive = false;
                    bigUpActive = true;
                    bigBottomActive = false;
                    invalidate();
                }
                if (checkBigRectTouchContain(touchX, touchY, "CheckBigBottomRact")) {
                    draggingCenter = false;
                    rotating = false;
                    showRotatePreview = false;
                    smallUpActive = false;
                    smallBottomActive = false;
                    bigUpActive = false;
                    bigBottomActive = true;
                    invalidate();
                }

                startRotation = angle;
                // y is flipped so angles grow counterclockwise; the offset keeps the band from
                // jumping. e.g. angle 0 with a touch straight above the center gives startAngle 90
                // and offset -90, so moving the finger to the left side sets angle to 90.
                startAngle = Math.atan2(centerY - touchY, touchX - centerX) * 180 / Math.PI;
                angleOffset = startRotation - startAngle;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                strokePaint.setAlpha(255);
                fillPaint.setAlpha(255);
                dashPaint.setAlpha(255);
                if (draggingCenter) {
                    // The center only follows the finger inside margins of 25 px at the top, 20 px
                    // at the bottom and right, and 5 px at the left.
                    if (touchY > 25 && touchY < (getHeight() - 20) && touchX > 5 && touchX < (getWidth() - 20)) {
                        centerX = touchX;
                        centerY = touchY;
                        loadBitmapForFocusEffectForSeek((int) angle);
                        invalidate();
                    }
                }

                if (rotating) {
                    double dragAngle = Math.atan2(centerY - touchY, touchX - centerX) * 180 / Math.PI;
                    // The new angle is the finger's angle around the center plus the offset taken
                    // on ACTION_DOWN.
                    angle = dragAngle;
                    Log.e("angle is", "" + angle + " ," + angleOffset);
                    angle += angleOffset;
                    showRotatePreview = true;
                    invalidate();
                }


                if (smallUpActive) {
                    float touchXRelativeToCenter = touchX - centerX;
                    float touchYRelativeToCenter = touchY - centerY;
                    double touchRadius = Math.sqrt((touchXRelativeToCenter * touchXRelativeToCenter) + (touchYRelativeToCenter * touchYRelativeToCenter));
                    double angleInRadian = Math.atan2(touchY - centerY, touchX - centerX);
                    double alpha = Math.sin(-(angle / 57.29577951308232 + angleInRadian));
                    // The distance times the sine gives how far the finger sits above the band's
                    // center line; e.g. at angle 0 a touch 50 px straight above gives atan2 =
                    // -π/2, a sine of 1 and a radius of 50.
                    int radius = (int) (touchRadius * alpha);

                    // e.g. with bigRectSize 100, radius 40 is taken, 10 snaps to 15, and 75 or
                    // more leaves smallRectSize unchanged.
                    if (radius >= 15 && radius < (bigRectSize - 30)) {
                        smallRectSize = radius;
                        Log.e("radious nowA", "" + smallRectSize);
                        invalidate();
                    } else {
                        if (radius < 15) {
                            Log.e("radious nowB", "" + smallRectSize);
                            smallRectSize = 15;
                            invalidate();
                        } else {
                            Log.e("radious nowC", "" + smallRectSize);
                        }
                    }
                }
                if (smallBottomActive) {
                    float touchXRelativeToCenter = touchX - centerX;
                    float touchYRelativeToCenter = touchY - centerY;
                    double touchRadius = Math.sqrt((touchXRelativeToCenter * touchXRelativeToCenter) + (touchYRelativeToCenter * touchYRelativeToCenter));
                    double angleInRadian = Math.atan2(touchY - centerY, touchX - centerX);
                    // The sign is not negated here, so the distance is measured below the center
                    // line; at angle 0 a touch 50 px straight down gives 50.
                    double alpha = Math.sin(angle / 57.29577951308232 + angleInRadian);
                    int radius = (int) (touchRadius * alpha);

                    if (radius >= 15 && radius < (bigRectSize - 30)) {
                        smallRectSize = radius;
                        Log.e("radious nowA", "" + smallRectSize);
                        invalidate();
                    } else {
                        if (radius < 15) {
                            Log.e("radious nowB", "" + smallRectSize);
                            smallRectSize = 15;
                            invalidate();
                        } else {
                            Log.e("radious nowC", "" + smallRectSize);
                        }
                    }
                }

                if (bigUpActive) {
                    float touchXRelativeToCenter = touchX - centerX;
                    float touchYRelativeToCenter = touchY - centerY;
                    double touchRadius = Math.sqrt((touchXRelativeToCenter * touchXRelativeToCenter) + (touchYRelativeToCenter * touchYRelativeToCenter));
                    double angleInRadian = Math.atan2(touchY - centerY, touchX - centerX);
                    double alpha = Math.sin(-(angle / 57.29577951308232 + angleInRadian));
                    int radius = (int) (touchRadius * alpha);

                    // The outer edge is kept at least 30 px beyond the inner one; past maxRadius
                    // the top edge simply stops updating.
                    if (radius < (smallRectSize + 30)) {
                        bigRectSize = (smallRectSize + 30);
                        invalidate();
                    } else {
                        if (radius >= (smallRectSize + 30) && radius <= maxRadius) {
                            bigRectSize = radius;
                            invalidate();
                        }
                    }
                }
                if (bigBottomActive) {
                    float touchXRelativeToCenter = touchX - centerX;
                    float touchYRelativeToCenter = touchY - centerY;
                    double touchRadius = Math.sqrt((touchXRelativeToCenter * touchXRelativeToCenter) + (touchYRelativeToCenter * touchYRelativeToCenter));
                    double angleInRadian = Math.atan2(touchY - centerY, touchX - centerX);
                    double alpha = Math.sin(angle / 57.29577951308232 + angleInRadian);
                    int radius = (int) (touchRadius * alpha);

                    if (radius < (smallRectSize + 30)) {
                        bigRectSize = (smallRectSize + 30);
                        invalidate();
                    } else {
                        if (radius >= (smallRectSize + 30) && radius <= maxRadius) {
                            bigRectSize = radius;
                            invalidate();
                        } else {
                            // Unlike the top edge, dragging the bottom edge past maxRadius snaps
                            // it to maxRadius.
                            if (radius >= (smallRectSize + 30)) {
                                bigRectSize = maxRadius;
                                invalidate();
                            }
                        }
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP:
                if (draggingCenter) {
                    draggingCenter = false;
                    // The final center is taken only if the lift point is inside the same margins
                    // used while dragging.
                    if (touchY > 25 && touchY < (getHeight() - 20) && touchX > 5 && touchX < (getWidth() - 20)) {
                        draggingCenter = false;
                        centerX = touchX;
                        centerY = touchY;
                    }
                } if (rotating) {
                    showRotatePreview = false;
                    rotating = false;
                    dragging = false;
                    rotated = false;
                }
                if (smallUpActive) {
                    smallUpActive = false;

                } if (smallBottomActive) {
                    smallBottomActive = false;

                } if (bigUpActive) {
                    bigUpActive = false;

                } if (bigBottomActive) {
                    bigBottomActive = false;
                }
                // Every lift starts the two-second fade of the outlines, whatever gesture ended.
                startFadeAnimation();
                break;
            default:
                break;
        }
        return true;
    }

    public void setValuesOnCanvas(int defaultRectSize, Bitmap bitmapSource, ImageView resultView, float focusCircleBlurStrength, float blurSeekValue) {
        this.smallRectSize = defaultRectSize;
        // The outer strip starts 20 dp beyond the inner one; e.g. 40 px plus 60 px at density 3
        // gives 100.
        this.bigRectSize = defaultRectSize + PhotoBlurConstant.dpToPx(context, 20);
        this.sourceBitmap = bitmapSource;
        this.targetView = resultView;
        this.blurRadius = focusCircleBlurStrength;
        // blurStrength is only used when the two strips end up the same size.
        this.blurStrength = blurSeekValue;
        invalidate();
    }

    public void setSourceBitmap(Bitmap bitmapClearView) {
        // Swapping the source triggers a redraw, which rebuilds the mask from the new bitmap.
        this.sourceBitmap = bitmapClearView;
        invalidate();
    }
}
