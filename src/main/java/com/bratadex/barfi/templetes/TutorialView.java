/*
 * Draws a base bitmap, then a shape mask and a tinted border overlay on top of it; the overlay is
 * scaled by a pinch factor and shifted by one-finger drags. init must run before the first draw,
 * because it stores the base bitmap, sets up the paints and loads the mask and border pair picked
 * by TempletesActivity.custom_shape. onTouchEvent feeds a ScaleGestureDetector whose listener
 * clamps mScaleFactor, and it adds drag deltas from the active pointer to mPosX and mPosY; onDraw
 * reads both to scale and translate the canvas. A local broadcast named "custom-message", read
 * through its boolean extra "pos", sets isTutorialOn, which picks the border's color filter and
 * whether the border is drawn at all. Only the single-Context constructor creates the scale
 * detector and registers that receiver.
 */
package com.bratadex.barfi.templetes;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bratadex.barfi.R;
import com.bratadex.barfi.shapeblur.gesture.RotateGestureDetector;

public class TutorialView extends View {

    static int sharedCounter = 0;
    private static final String TAG = "TutorialView";
    private static final float RADIUS = 150.0f;
    private static final float TOUCH_TOLERANCE = 4.0f;
    int borderColor;
    Canvas bitmapCanvas = new Canvas();
    Paint drawPaint = new Paint();
    boolean isActive = false;
    boolean isEnabled = false;
    private static final int INVALID_POINTER_ID = -1;
    private float mCx = 0;
    private float mCy = 0;
    private float mFocusX = 0;
    private float mFocusY = 0;
    private float mLastGestureX;
    private float mLastGestureY;
    private MoveGestureDetector mMoveDetector;
    private RotateGestureDetector mRotateDetector;
    private int mX;
    private int mY;
    private float scalePointX;
    private float scalePointY;
    private Handler mHandler = new Handler();
    private Matrix mMatrix = new Matrix();
    /**
     * Drag offset in pixels, applied by canvas.translate after canvas.scale, so on screen it is
     * multiplied by mScaleFactor: a 100 px drag at factor 0.6 moves the overlay 60 px.
     */
    private float mPosX = 0;
    private float mPosY = 0;
    private float mRotationDegrees = 0;
    private int mTutorialColor = Color.parseColor("#D20E0F02");
    int screenWidth, screenHeight;
    private float mLastTouchX = 0;
    private float mLastTouchY = 0;
    /**
     * Id of the pointer whose movement drives mPosX and mPosY; INVALID_POINTER_ID when no finger
     * is down.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    public BroadcastReceiver mMessageReceiver = new ToggleReceiver();
    /**
     * Cumulative pinch factor, starting at 0.6; ScaleListener keeps it within 0.3 to 1.1.
     */
    private float mScaleFactor = .6f;
    private ScaleGestureDetector mScaleDetector;
    Bitmap baseBitmap, maskBitmap,borderBitmap;
    int offsetX, offsetY;
    PointF origin = new PointF(100, 100);
    boolean isVisible = true;
    /**
     * Static, so every instance overwrites the same values in its onDraw.
     */
    static int scaledWidth, scaledHeight;
    public TutorialView(Context context, Bitmap baseBitmap) {
        super(context);
        this.baseBitmap = baseBitmap;
    }


    public TutorialView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
        new IntentFilter("custom-message"));
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TutorialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Multiplies the running factor by the detector's per-event ratio and then clamps it: 0.6 *
     * 2.0 = 1.2 becomes 1.1, and 0.6 * 0.4 = 0.24 becomes 0.3.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.3f, Math.min(mScaleFactor, 1.1f));


            // setScale replaces the whole matrix, so any translation written by the drag step in
            // onTouchEvent is dropped here.
            transformMatrix.setScale(mScaleFactor, mScaleFactor);
            invalidate();
            return true;
        }
    }

    Matrix transformMatrix = new Matrix();
    float borderWidth = 8;

    PointF zoomCenter = new PointF();
    float zoomRatio;




    float fadeFactor = 0.4f;
    /**
     * Given CLEAR mode in init, so whatever it draws erases the destination pixels under it; the
     * hardware layer set in init keeps that erase inside the view's own layer.
     */
    private Paint mBackgroundPaint = new Paint();
    Paint borderPaint = new Paint();

    /**
     * 0 means idle, 1 means a one-finger drag that starts on ACTION_DOWN, and 2 means a pinch that
     * starts on ACTION_POINTER_DOWN.
     */
    int touchMode = 0;
    /**
     * Finger distance when the second pointer went down; zoomRatio is the current distance over
     * this one, so 200 over 100 gives 2.
     */
    float startSpacing = 1.0f;
    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean isTutorialOn = true;
    /**
     * A missing "pos" extra counts as true. On true, borderPaint gets a SRC_ATOP filter with
     * borderColor, or with color 0 if none was set; on false it gets a CLEAR filter, and onDraw
     * also skips drawing the border.
     */
    class ToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isTutorialOn = intent.getBooleanExtra("pos", true);
            if (isTutorialOn) {
                System.out.println("Value " + isTutorialOn);
                if (borderColor != 0) {
                    borderPaint.setColorFilter(new PorterDuffColorFilter(
                            borderColor, PorterDuff.Mode.SRC_ATOP));
                } else {
                    borderPaint.setColorFilter(new PorterDuffColorFilter(
                            0, PorterDuff.Mode.SRC_ATOP));
                }
            }else if(!isTutorialOn){
                System.out.println("Value " + isTutorialOn);
                borderPaint.setColorFilter(new PorterDuffColorFilter(
                        0, PorterDuff.Mode.CLEAR));
            }
            invalidate();
        }
    }

    /**
     * Snapshot taken on a touch or second-pointer down, so each move rebuilds the matrix from it
     * plus the total offset since dragStart instead of adding up per-event deltas.
     */
    Matrix savedMatrix = new Matrix();
    PointF dragStart = new PointF();
    private int mAlpha = 255;

    /**
     * Puts the drag offset back to zero, leaves mScaleFactor as it is, and reapplies the same
     * border filter choice as ToggleReceiver. mLastTouchX and mLastTouchY become 0, so a move that
     * arrives without a fresh ACTION_DOWN measures its delta from the origin.
     */
    public void changeScalefactorTranslate() {
        mPosX = 0.f;
        mPosY = 0.f;
        mLastTouchX = 0;
        mLastTouchY = 0;
        if (isTutorialOn) {
            System.out.println("Value " + isTutorialOn);
            if (borderColor != 0) {
                borderPaint.setColorFilter(new PorterDuffColorFilter(
                        borderColor, PorterDuff.Mode.SRC_ATOP));
            } else {
                borderPaint.setColorFilter(new PorterDuffColorFilter(
                        0, PorterDuff.Mode.SRC_ATOP));
            }
        }else if(!isTutorialOn){
            System.out.println("Value " + isTutorialOn);
            borderPaint.setColorFilter(new PorterDuffColorFilter(
                    0, PorterDuff.Mode.CLEAR));
        }
        invalidate();
    }


    /**
     * Stores the color so that later filter rebuilds in init, ToggleReceiver and
     * changeScalefactorTranslate reuse it; SRC_ATOP paints the color over the border's opaque
     * pixels and keeps the border's alpha shape.
     */
    public void changebordercolor(int borderColor) {
        this.borderColor = borderColor;
        this.borderPaint.setColorFilter(new PorterDuffColorFilter(
                this.borderColor, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    /**
     * Replaces both overlay bitmaps but does not invalidate, so the new shape shows only on the
     * next redraw; onDraw needs both to be loaded.
     */
    public void changeimage(int maskresID, int borderresID) {
        maskBitmap = BitmapFactory.decodeResource(getResources(), maskresID);
        borderBitmap = BitmapFactory.decodeResource(getResources(), borderresID);
    }

    /**
     * Renders a drawable at its intrinsic size into a new ARGB_8888 bitmap; a drawable with no
     * intrinsic size reports -1, and Bitmap.createBitmap throws for sizes below 1. Below API 21
     * the drawable comes through AppCompatDrawableManager and is wrapped and mutated. From API 21
     * up, the result also replaces baseBitmap and bitmapCanvas, and onTouchEvent reads
     * bitmapCanvas's width and height.
     */
    public Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable;
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT < 21) {
            drawable = (DrawableCompat.wrap(AppCompatDrawableManager.get().getDrawable(context,
                    drawableId))).mutate();
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {

            drawable = ContextCompat.getDrawable(context, drawableId);
            baseBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(baseBitmap);
            drawable.setBounds(0, 0, bitmapCanvas.getWidth(),
                    bitmapCanvas.getHeight());
            drawable.draw(bitmapCanvas);
            bitmap = baseBitmap;
        }
        return bitmap;
    }

    /**
     * setWillNotDraw(false) lets onDraw run for this View. The offsets center the base bitmap on
     * the screen: a 1080 px wide screen and an 800 px bitmap give offsetX 140, and a bitmap wider
     * than the screen gives a negative offset.
     */
    public void init(Bitmap baseBitmap) {
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.baseBitmap = baseBitmap;
        mBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mBackgroundPaint.setAntiAlias(false);

        if (borderColor != 0) {
            borderPaint.setColorFilter(new PorterDuffColorFilter(
                    borderColor, PorterDuff.Mode.SRC_ATOP));
        } else {
            borderPaint.setColorFilter(new PorterDuffColorFilter(
                    0, PorterDuff.Mode.SRC_ATOP));
        }
        // Shape n loads imgn as the mask and img_n as the border; values outside 1 to 33 load
        // nothing and leave the earlier bitmaps in place.
        switch (TempletesActivity.custom_shape) {
            case 1:
                changeimage(R.drawable.img1, R.drawable.img_1);
                break;
            case 2:
                changeimage(R.drawable.img2, R.drawable.img_2);
                break;
            case 3:
                changeimage(R.drawable.img3, R.drawable.img_3);
                break;
            case 4:
                changeimage(R.drawable.img4, R.drawable.img_4);
                break;
            case 5:
                changeimage(R.drawable.img5, R.drawable.img_5);
                break;
            case 6:
                changeimage(R.drawable.img6, R.drawable.img_6);
                break;
            case 7:
                changeimage(R.drawable.img7, R.drawable.img_7);
                break;
            case 8:
                changeimage(R.drawable.img8, R.drawable.img_8);
                break;
            case 9:
                changeimage(R.drawable.img9, R.drawable.img_9);
                break;
            case 10:
                changeimage(R.drawable.img10, R.drawable.img_10);
                break;
            case 11:
                changeimage(R.drawable.img11, R.drawable.img_11);
                break;
            case 12:
                changeimage(R.drawable.img12, R.drawable.img_12);
                break;
            case 13:
                changeimage(R.drawable.img13, R.drawable.img_13);
                break;
            case 14:
                changeimage(R.drawable.img14, R.drawable.img_14);
                break;
            case 15:
                changeimage(R.drawable.img15, R.drawable.img_15);
                break;
            case 16:
                changeimage(R.drawable.img16, R.drawable.img_16);
                break;
            case 17:
                changeimage(R.drawable.img17, R.drawable.img_17);
                break;
            case 18:
                changeimage(R.drawable.img18, R.drawable.img_18);
                break;
            case 19:
                changeimage(R.drawable.img19, R.drawable.img_19);
                break;
            case 20:
                changeimage(R.drawable.img20, R.drawable.img_20);
                break;
            case 21:
                changeimage(R.drawable.img21, R.drawable.img_21);
                break;
            case 22:
                changeimage(R.drawable.img22, R.drawable.img_22);
                break;
            case 23:
                changeimage(R.drawable.img23, R.drawable.img_23);
                break;
            case 24:
                changeimage(R.drawable.img24, R.drawable.img_24);
                break;
            case 25:
                changeimage(R.drawable.img25, R.drawable.img_25);
                break;
            case 26:
                changeimage(R.drawable.img26, R.drawable.img_26);
                break;
            case 27:
                changeimage(R.drawable.img27, R.drawable.img_27);
                break;
            case 28:
                changeimage(R.drawable.img28, R.drawable.img_28);
                break;
            case 29:
                changeimage(R.drawable.img29, R.drawable.img_29);
                break;
            case 30:
                changeimage(R.drawable.img30, R.drawable.img_30);
                break;
            case 31:
                changeimage(R.drawable.img31, R.drawable.img_31);
                break;
            case 32:
                changeimage(R.drawable.img32, R.drawable.img_32);
                break;
            case 33:
                changeimage(R.drawable.img33, R.drawable.img_33);
                break;
        }


        // Uses the full display size, not this View's measured size.
        DisplayMetrics displaymetrics = this.getResources()
                .getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        offsetX = (screenWidth - this.baseBitmap.getWidth()) / 2;
        offsetY = (screenHeight - this.baseBitmap.getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two new bitmaps are allocated on every frame, sized to the mask and the border.
        // maskBitmapScaled is ALPHA_8, so after the DST_ATOP pass it holds only alpha, which under
        // DST_ATOP equals the mask's alpha. Drawing it with mBackgroundPaint's CLEAR mode then
        // erases the mask's shape from the base bitmap that was just drawn.
        Bitmap maskBitmapScaled = Bitmap.createBitmap(maskBitmap.getWidth(),
                maskBitmap.getHeight(), Bitmap.Config.ALPHA_8);
        Bitmap borderBitmapScaled = Bitmap.createBitmap(borderBitmap.getWidth(),
                borderBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // getScaledWidth converts the bitmap's size from its own density to the canvas density.
        scaledWidth = (baseBitmap.getScaledWidth(canvas));
        scaledHeight = (baseBitmap.getScaledHeight(canvas));
        System.out.println("@@@@@@@@@@@@ width: " + scaledWidth);
        System.out.println("@@@@@@@@@@@@ width: " + scaledWidth);
        System.out.println("@@@@@@@@@@@@ height: " + scaledHeight);
        System.out.println("@@@@@@@@@@@@ height: " + scaledHeight);
        // The base bitmap is drawn before the scale and translate, so it stays fixed at the origin
        // and only the mask and border move and resize.
        canvas.drawBitmap(baseBitmap, 0.0f, 0, null);
        // The pivot is the center of the base bitmap: for 800 x 600 it is (400, 300), and at
        // factor 0.6 the corner (0, 0) lands at (160, 120).
        canvas.scale(mScaleFactor, mScaleFactor, scaledWidth / 2, scaledHeight / 2);
        canvas.translate(mPosX, mPosY);

        // Create an off-screen bitmap and its Canvas for compositing.
        Canvas offscreenCanvas = new Canvas(maskBitmapScaled);
        // Set up a Paint for the masking bitmap's pixel over-writing.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        // Draw the background in the offscreen Canvas.
        offscreenCanvas.drawBitmap(baseBitmap, 0f, 0f, null);
        // Draw the mask on top of the background.
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        // Turn off the Xfermode.
        maskPaint.setXfermode(null);

        // Draw the masked bitmap on the main Canvas.
        canvas.drawBitmap(maskBitmapScaled, 0f, 0f, mBackgroundPaint);


        // The border is drawn through borderPaint into its own copy and that copy is drawn through
        // borderPaint again, so the color filter applies twice; when the tutorial is off, nothing
        // from the border reaches the view.
        Canvas borderCanvas = new Canvas(borderBitmapScaled);
        borderCanvas.drawBitmap(borderBitmap, 0f, 0f, borderPaint);
        if (isTutorialOn) {
            System.out.println("Value " + isTutorialOn);
            canvas.drawBitmap(borderBitmapScaled, 0f, 0f, borderPaint);
        }else if(!isTutorialOn){
            System.out.println("Value " + isTutorialOn);
        }


    }


    /**
     * Averages the first two pointers, so it needs at least two: (100, 200) and (300, 400) give
     * (200, 300).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Straight-line distance between the first two pointers: dx 30 and dy 40 give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        System.out.println("spacing x :---- " + x + "  spacing y :---- " + y);
        return (float) (Math.sqrt(x * x + y * y));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector is fed first so that isInProgress below reflects this same event.
        mScaleDetector.onTouchEvent(event);
        mCx = event.getX();
        mCy = event.getY();
        System.out.println("######### mcx" + mCx);
        System.out.println("######### mcy" + mCy);

        switch (event.getAction()
                & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                // Starts a drag from this point unless a pinch is running; the matrix snapshot and
                // touchMode 1 are set either way.
                if (!mScaleDetector.isInProgress()) {
                    float x = event.getX();
                    float y = event.getY();
                    mLastTouchX = x;
                    mLastTouchY = y;
                    mActivePointerId = event.getPointerId(0);
                }
                savedMatrix.set(transformMatrix);
                dragStart.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG");
                touchMode = 1;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Adds the active pointer's movement since the last event: last x 100 and current
                // x 130 add 30 to mPosX. While a pinch is running, only the focus point is
                // recorded and the offset stays put.
                if (!mScaleDetector.isInProgress()) {
                    final int pointerIndex =
                            event.findPointerIndex(mActivePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;

                    mPosX += dx;
                    mPosY += dy;
                    System.out.println("@@@@@@@@@@@ mposx " + mPosX);
                    System.out.println("@@@@@@@@@@@ mposy " + mPosY);
                    invalidate();
                    mLastTouchX = x;
                    mLastTouchY = y;
                } else if (mScaleDetector.isInProgress()) {
                    float focusX = mScaleDetector.getFocusX();
                    float focusY = mScaleDetector.getFocusY();
                    invalidate();
                    mLastGestureX = focusX;
                    mLastGestureY = focusY;
                    System.out.println("move1:" + focusX + "move2:" + focusY);
                }
                // The drag uses pointer index 0 through getX(), measured from dragStart rather
                // than from the previous event.
                if (touchMode == 1) {
                    transformMatrix.set(savedMatrix);
                    transformMatrix.postTranslate(event.getX() - dragStart.x, event.getY() - dragStart.y);

                } else if (touchMode == 2) {

                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    // Distances of 5 px or less are ignored, which keeps a near-zero spacing out
                    // of the ratio; the matrix is reset to the snapshot, and zoomRatio is stored
                    // but not applied to it.
                    if (newDist > 5f) {
                        transformMatrix.set(savedMatrix);
                        zoomRatio = newDist / startSpacing;
                        System.out.println("@@@@@@@@@ mid x " + zoomCenter.x + "@@@@@@@@@ mid y " + zoomCenter.y);
                    }
                }

                // mCx is first raised to at least -50, then raised to at least the width of
                // bitmapCanvas. A canvas with no bitmap has width 0, so -80 becomes -50 and then
                // 0, while 30 stays 30; mCy is treated the same way.
                if ((int) mCx <= -50) {
                    mCx = -50;
                }
                if ((int) mCy <= -50) {
                    mCy = -50;
                }
                if (bitmapCanvas.getWidth() >= mCx) {
                    mCx = bitmapCanvas.getWidth();
                }
                if (bitmapCanvas.getHeight() >= mCy) {
                    mCy = bitmapCanvas.getHeight();

                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                touchMode = 0;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            // The lifted pointer's index is taken from the action bits. If it was the active
            // pointer, the other of the first two takes over, and its position becomes the last
            // touch so the next move adds no jump.
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (event.getAction() &
                        MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                        MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = event.getX(newPointerIndex);
                    mLastTouchY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                } else {
                    // Another finger lifted; the last touch is refreshed from the active pointer's
                    // current position.
                    final int tempPointerIndex = event.findPointerIndex(mActivePointerId);
                    mLastTouchX = event.getX(tempPointerIndex);
                    mLastTouchY = event.getY(tempPointerIndex);
                }

                // Lifting any finger ends drag and pinch mode, even when fingers remain on the
                // screen.
                touchMode = 0;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                if (mScaleDetector.isInProgress()) {
                    float focusX = mScaleDetector.getFocusX();
                    float focusY = mScaleDetector.getFocusY();
                    mLastGestureX = focusX;
                    mLastGestureY = focusY;
                }

                // Pinch mode starts only when the fingers are more than 5 px apart; it saves the
                // matrix snapshot and stores the midpoint in zoomCenter.
                startSpacing = spacing(event);
                Log.d(TAG, "oldDist=" + startSpacing);
                if (startSpacing > 5f) {

                    savedMatrix.set(transformMatrix);
                    midPoint(zoomCenter, event);
                    touchMode = 2;
                    Log.d(TAG, "mode=ZOOM");

                }

                break;
            }
        }
        // Returning true keeps the later events of this gesture coming to this View.
        invalidate();
        return true;
    }

}
