/*
 * Lets the user erase parts of a displayed image with a finger and undo or redo those strokes.
 * setImageBitmap keeps a copy of the given image and displays a second, mutable bitmap painted
 * from it. Strokes are drawn onto that mutable bitmap through a clearing paint, which makes the
 * touched pixels transparent. Each finished stroke is stored with its brush size at index curIndx
 * + 1. Undo, redo and onDraw rebuild the picture by restoring the copy and replaying strokes
 * 0..curIndx. setImageBitmap must get a non-null bitmap before any touch or draw, because only it
 * creates drawCanvas, and an optional UndoRedoListener is told the undo and redo counts after each
 * change.
 */
package com.bratadex.barfi.blureffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class DrawerEraserView extends ImageView {

    Context context;
    Paint cursorPaint;
    Paint erasePaint;
    /**
     * Bitmap that is shown and erased; setImageBitmap rebuilds it from orgBit on every undo and
     * redo.
     */
    Bitmap mutableBit;
    float imageScale;
    /**
     * Canvas bound to mutableBit; it stays null until setImageBitmap receives a non-null bitmap.
     */
    Canvas drawCanvas;
    /**
     * ARGB_8888 mutable copy of the last bitmap passed to setImageBitmap; undo and redo restart
     * from it before replaying strokes.
     */
    private Bitmap orgBit;
    /**
     * Brush size in dp of each stored stroke, kept parallel to changesIndx so a replay uses the
     * width the stroke was drawn with.
     */
    private ArrayList<Integer> brushIndx = new ArrayList<>();
    int brushSize = 5;
    /**
     * Finished strokes in drawing order; entries after curIndx are the steps redo can bring back.
     */
    private ArrayList<Path> changesIndx = new ArrayList<>();
    /**
     * Index of the last applied stroke; -1 means none is applied, so curIndx + 1 is the number of
     * applied strokes.
     */
    private int curIndx = -1;
    Path fullPath = new Path();
    int startX = 0;
    int startY = 0;
    /**
     * Set true on ACTION_DOWN and false only on ACTION_UP, so during a move the cursor circle
     * follows the finger.
     */
    boolean firstMove = true;
    boolean drawing = false;
    int defaultBrushSize = 5;
    /**
     * Kept the same length as changesIndx; each entry holds the applied-stroke count at the time
     * it was added, and its size feeds the redo count.
     */
    private ArrayList<Integer> modeIndx = new ArrayList<>();
    int pendingCount = 0;
    int historyCount = 0;
    private UndoRedoListener undoRedoListener;
    /**
     * Stroke in progress while the finger is down; replay loops also reuse it as a scratch copy of
     * a stored path.
     */
    Path currentPath = new Path();
    public DrawerEraserView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setDither(true);
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStyle(Paint.Style.STROKE);

        cursorPaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), 1));

        erasePaint = new Paint();
        // With the CLEAR transfer mode the color and alpha do not matter: every pixel the stroke
        // covers becomes fully transparent.
        erasePaint.setAlpha(0);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setAntiAlias(true);

        erasePaint.setAntiAlias(true);
        // Brush sizes are kept in dp and turned into pixels here and on each stroke or replay.
        erasePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), brushSize));
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void clearNextChanges() {
        // if any change made after that change which we undo then clear all that we made after it.
        int totChange = changesIndx.size();
        Log.i("testings", " Curindx " + curIndx + " Size " + totChange);
        // Trims all three lists from curIndx + 1 onward; e.g. with 4 stored strokes and curIndx 1,
        // entries 2 and 3 are removed.
        int i = curIndx + 1;
        while (totChange > i) {
            changesIndx.remove(i);
            modeIndx.remove(i);
            brushIndx.remove(i);
            totChange = changesIndx.size();
        }
        if (undoRedoListener != null) {
            // After trimming there is nothing ahead of curIndx, so redo is switched off and undo
            // reports curIndx + 1 steps.
            undoRedoListener.enableUndo(true, (curIndx + 1));
            undoRedoListener.enableRedo(false, modeIndx.size() - (curIndx + 1));
        }
    }

    public void clearAllChanges() {
        // Resetting to -1 makes clearNextChanges drop every stored stroke; the image itself is not
        // restored here.
        curIndx = -1;
        clearNextChanges();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            // While the finger is down, the stroke in progress is cleared into the mutable bitmap
            // on every redraw, and a cursor ring is drawn on the view at the last touch point.
            if (drawing) {
                drawCanvas.drawPath(currentPath, erasePaint);
                // brushSize / 2 is integer division, so a size of 5 gives a 2 dp ring radius.
                canvas.drawCircle(startX, startY, PhotoBlurConstant.dpToPx(context, brushSize / 2), cursorPaint);
            } else if (curIndx >= 0) {
                //curIndx:-->   current selected index of a call to draw anything on canvas
                // draw the changes left after an undo or redo
                for (int i = 0; i <= curIndx; i++) {
                    // a new path from the recorded change
                    currentPath = new Path(changesIndx.get(i));
                    // Each stored stroke is replayed with its own recorded width, not the current
                    // brushSize.
                    erasePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), brushIndx.get(i)));
                    drawCanvas.drawPath(currentPath, erasePaint);
                    currentPath.reset();
                }
            }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] coords = new float[]{event.getX(), event.getY()};
        // The casts cut the coordinates to whole pixels before they are used as floats.
        float touchX = (int) event.getX();
        float touchY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                erasePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), brushSize));
                startX = (int) coords[0];
                startY = (int) coords[1];
                currentPath = new Path();
                currentPath.moveTo(touchX, touchY);
                // The 1-pixel segment means a tap with no movement still leaves a round-capped
                // dot.
                currentPath.lineTo(touchX + 1, touchY + 1);
                fullPath.moveTo(touchX, touchY);
                drawing = true;
                firstMove = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                // firstMove stays true until ACTION_UP, so this branch runs for every move and
                // keeps the cursor on the finger.
                if (firstMove) {
                    startX = (int) coords[0];
                    startY = (int) coords[1];
                }
                fullPath.lineTo(touchX, touchY);
                currentPath.lineTo(touchX, touchY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                fullPath.lineTo(touchX, touchY);
                currentPath.lineTo(touchX, touchY);
                if (firstMove) {
                    startX = (int) coords[0];
                    startY = (int) coords[1];
                    firstMove = false;
                }
                invalidate();
                // Inserting at curIndx + 1 puts the stroke right after the applied ones; e.g.
                // after undoing to curIndx 1 with 3 strokes, the new one takes index 2 and the old
                // third stroke is later trimmed.
                changesIndx.add((curIndx + 1), new Path(currentPath));
                brushIndx.add((curIndx + 1), brushSize);
                currentPath.reset();
                curIndx += 1;
                drawing = false;
                // Runs after the increment, so the appended value equals the new applied-stroke
                // count.
                modeIndx.add(curIndx + 1);
                // A new stroke discards any redo steps beyond it and updates the listener.
                clearNextChanges();

                break;
        }
        return true;
    }

    public void redoChange() {
        // Acts only when a stroke exists beyond curIndx.
        if ((curIndx + 1 < changesIndx.size())) {
            // Restores the saved original and a fresh canvas, then replays strokes 0..curIndx + 1,
            // that is, the applied ones plus the one being redone.
            setImageBitmap(orgBit);
            int i = 0;
            while (i <= curIndx + 1) {
                currentPath = new Path(changesIndx.get(i));
                erasePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), brushIndx.get(i)));
                drawCanvas.drawPath(currentPath, erasePaint);
                currentPath.reset();
                i++;
            }
            curIndx++;
            if (undoRedoListener != null) {
                undoRedoListener.enableUndo(true, (curIndx + 1));
                undoRedoListener.enableRedo(true, modeIndx.size() - (curIndx + 1));
            }
            // Once the last stored stroke is applied, redo is turned off again.
            if (curIndx + 1 >= changesIndx.size() && undoRedoListener != null) {
                undoRedoListener.enableRedo(false, modeIndx.size() - (curIndx + 1));
            }
        }
    }

    /**
     * @param bitmap create mutable image for holding user manual changes
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // The copy is mutable and ARGB_8888 so later resets draw from it; when undo or redo
            // pass orgBit back in, it is replaced by a copy of itself.
            orgBit = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // A blank bitmap of the same size gets the copy drawn onto it, and that bitmap, not
            // the argument, is what the view shows and what strokes erase.
            mutableBit = Bitmap.createBitmap(
                    bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            drawCanvas = new Canvas(mutableBit);
            drawCanvas.drawBitmap(orgBit, 0, 0, null);

            super.setImageBitmap(mutableBit);
        }
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    /**
     * @param bitmap        -->bitmap to set
     * @param imageView     --> view to draw on
     * @param scale         --> scale to show the same interpretation of result
     * @param brushSize     ---->brush Size
     * @param defaultBrush  --> default brush size
     * @param update        --> whether to set the bitmap on this view
     */
    public void setValuesOnCanvas(Bitmap bitmap, ImageView imageView, float scale, int brushSize, int defaultBrush, boolean update) {
        // bitmap is read here for logging, so it must be non-null even when update is false.
        Log.e("width now 1", "" + bitmap.getWidth() + " ," + bitmap.getHeight());
        this.imageScale = scale;
        this.brushSize = brushSize;
        this.defaultBrushSize = defaultBrush;
        if (update)
            this.setImageBitmap(bitmap);
        invalidate();
    }

    //method to undo change one by one
    public void undoChange() {
        // Undo rebuilds from the original and replays only the first curIndx strokes; e.g. curIndx
        // 2 replays indices 0 and 1, then curIndx becomes 1.
        setImageBitmap(orgBit);
        Log.e("undoChange", "" + curIndx);
        int i = 0;
        int remaining = curIndx;
        // redraw every change before the one being undone
        while (remaining > 0) {
            // a new path from the recorded change
            currentPath = new Path(changesIndx.get(i));
            erasePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), brushIndx.get(i)));
            drawCanvas.drawPath(currentPath, erasePaint);
            currentPath.reset();
            Log.i("testings", remaining + "  " + i + " " + brushIndx.get(i));
            remaining--;
            i++;
        }
        // undo the changes one by one
        // check if any change is available  to undo if not disabled the undo button call back
        if (curIndx >= 0) {
            // At curIndx -1 the bitmap is still reset, no stroke is replayed and no counter
            // changes.
            curIndx--;
            if (undoRedoListener != null) {
                undoRedoListener.enableUndo(true, (curIndx + 1));
                undoRedoListener.enableRedo(true, modeIndx.size() - (curIndx + 1));
            }
            // When no applied stroke remains, undo is switched off with a count of 0.
            if (curIndx < 0 && undoRedoListener != null) {
                undoRedoListener.enableUndo(false, (curIndx + 1));
            }
        }
    }

    // inteface for callbacks
    public interface UndoRedoListener {
        /**
         * realCount is the number of applied strokes, curIndx + 1.
         */
        void enableUndo(boolean enable, int realCount);

        /**
         * realCount is the number of stored strokes after curIndx that redo can apply.
         */
        void enableRedo(boolean enable, int realCount);
    }

}
