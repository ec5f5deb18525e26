/*
 * Lets the user erase parts of a picture with finger strokes. A CLEAR-mode paint draws each stroke
 * into mergedBitmap, a copy of the picture that the view displays, which turns those pixels
 * transparent. Each finished stroke is kept as a Path plus its brush size in lists aligned by
 * index, and curIndx marks the last applied stroke, so the entries after it can be redone.
 * undoChange and redoChange rebuild mergedBitmap from orgBit, replay a prefix of the strokes and
 * report undo and redo counts to the UndoRedoListener. setImageBitmap has to run before any
 * drawing, undo or redo, because it creates canvas and orgBit.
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

public class DrawerBlurEraserView extends ImageView {
    /**
     * Holds the brush size of each stored stroke at the same index as its path in changesIndx.
     * Replays set the paint width from it, so a stroke keeps the width it was drawn with.
     */
    private ArrayList<Integer> brushIndx = new ArrayList<>();
    private UndoRedoListener undoRedoListener;
    /**
     * Receives changes in the availability of undo and redo.
     */
    public interface UndoRedoListener {
        void enableUndo(boolean enable, int undoCount);

        void enableRedo(boolean enable, int redoCount);
    }
    int brushSize=5;
    /**
     * Paint object used to draw canvas
     */
    Paint strokePaint;
    Paint erasePaint;
    /**
     * Paths of the finished strokes.
     */
    private ArrayList<Path> changesIndx = new ArrayList<>();
    /**
     * Index of the last applied stroke, -1 when none.
     */
    private int curIndx = -1;
    Path fullPath = new Path();
    int startX = 0;
    int startY = 0;
    boolean firstTouch = true;
    boolean drawing = false;
    private Bitmap orgBit;
    int brushWidth = 5;
    /**
     * Grows and shrinks together with changesIndx. Only its size is ever read, as the total from
     * which the redo count is taken.
     */
    private ArrayList<Integer> modeIndx = new ArrayList<>();
    int pendingIndex = 0;
    Bitmap overlayBitmap;
    ImageView previewView;
    float strength;
    int tempCount = 0;
    public DrawerBlurEraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), 1));
        erasePaint = new Paint();
        erasePaint.setAlpha(0);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setAntiAlias(true);
        erasePaint.setAntiAlias(true);
        erasePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), brushSize));
        // CLEAR ignores the colour and makes every pixel under the stroke transparent in the
        // target bitmap. Round caps and joins keep stroke ends and corners smooth.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }



    private void clearNextChanges() {
        int count = changesIndx.size();
        Log.i("testings", " Curindx " + curIndx + " Size " + count);
        // The update clause re-reads the size after each removal, so index curIndx + 1 is removed
        // again and again until only curIndx + 1 entries remain. With curIndx 1 and five paths it
        // removes three times, leaving two.
        for (int i = curIndx + 1; count > i; count = changesIndx.size()) {
            changesIndx.remove(i);
            brushIndx.remove(i);
            modeIndx.remove(i);
        }
        // The redo count is zero here, because modeIndx has just been cut to curIndx + 1 entries.
        if (undoRedoListener != null) {
            undoRedoListener.enableUndo(true, curIndx + 1);
            undoRedoListener.enableRedo(false, modeIndx.size() - (curIndx + 1));
        }

    }
    /**
     * Drops every stored stroke. mergedBitmap itself is not redrawn here.
     */
    public void clearAllChanges(){
        curIndx=-1;
        clearNextChanges();
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // orgBit is a mutable ARGB_8888 copy kept unerased as the base for replays.
            // mergedBitmap is a fresh bitmap of the same size with orgBit drawn into it, and
            // canvas wraps it, so erase strokes change what the view shows. Undo and redo pass
            // orgBit back in, which starts the picture over from the unerased copy.
            orgBit=bitmap.copy(Bitmap.Config.ARGB_8888, true);
            mergedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(mergedBitmap);

            canvas.drawBitmap(orgBit, 0, 0, null);
            super.setImageBitmap(mergedBitmap);
        }
    }
    Path currentPath = new Path();
    int touchX = 0, touchY = 0;
    Context context;

    public void setUndoRedoListener(UndoRedoListener listener) {
        this.undoRedoListener = listener;
    }

    public void undoChange() {
        setImageBitmap(orgBit);
        Log.e("undoChange", "" + curIndx);
        int indx = curIndx;
        int off = 0;
        // redraw every stroke except the last applied one
        while (indx > 0) {
            currentPath = new Path(changesIndx.get(off));
            erasePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), brushIndx.get(off)));

            canvas.drawPath(currentPath, erasePaint);
            currentPath.reset();
            Log.i("testings", indx + "  " + off + " " + brushIndx.get(off));
            indx--;
            off++;
        }
        // At -1 there is nothing to undo. The bitmap was already reset above, and the listener is
        // not called.
        if (curIndx >= 0) {

            curIndx--;

            if (undoRedoListener != null) {
                undoRedoListener.enableUndo(true, curIndx + 1);
                undoRedoListener.enableRedo(true, modeIndx.size() - (curIndx + 1));
            }
            if (curIndx < 0) {
                if (undoRedoListener != null) {
                    undoRedoListener.enableUndo(false, curIndx + 1);

                }
            }
        }

    }

    Bitmap mergedBitmap;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // this.canvas is the field that wraps mergedBitmap, while the canvas parameter is the
        // screen. The live stroke is erased into the bitmap. The brush outline goes only to the
        // screen, as a circle of brushSize / 2 dp; integer division makes a size of 5 give 2.
        if (drawing) {
            this.canvas.drawPath(currentPath, erasePaint);
            canvas.drawCircle(startX, startY, PhotoBlurConstant.dpToPx(context, brushSize/2), strokePaint);
        } else {
            // When not drawing, strokes 0 to curIndx are drawn into mergedBitmap again on every
            // frame, each with its own stored width. Clearing pixels that are already clear leaves
            // them unchanged.
            if (curIndx >= 0) {
                for (int indx = 0; indx <= curIndx; indx++) {
                    currentPath = new Path(changesIndx.get(indx));
                    erasePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), brushIndx.get(indx)));
                    this.canvas.drawPath(currentPath, erasePaint);
                    currentPath.reset();
                }
            }


        }

    }

    Canvas canvas;

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {

        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] points = new float[]{event.getX(), event.getY()};
        touchX = (int) event.getX();
        touchY = (int) event.getY();



        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                drawing = true;
                // Each stroke starts at the current brushSize, which replaces any width a replay
                // left on erasePaint.
                erasePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), brushSize));
                firstTouch = true;
                currentPath = new Path();
                currentPath.moveTo(touchX, touchY);
                fullPath.moveTo(touchX, touchY);

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // firstTouch becomes false only on ACTION_UP and is set back to true on
                // ACTION_DOWN, so this runs on every move and the outline circle follows the
                // finger.
                if (firstTouch) {
                    startX = (int) points[0];
                    startY = (int) points[1];

                }
                fullPath.lineTo(touchX, touchY);
                currentPath.lineTo(touchX, touchY);
                invalidate();

                break;
            case MotionEvent.ACTION_UP:
                fullPath.lineTo(touchX, touchY);
                currentPath.lineTo(touchX, touchY);
                if (firstTouch) {
                    startX = (int) points[0];
                    startY = (int) points[1];
                    firstTouch = false;
                }
                invalidate();
                // The path is copied because currentPath is reset two lines later. Inserting at
                // curIndx + 1 puts the new stroke right after the last applied one, ahead of any
                // undone strokes, which clearNextChanges then removes. With curIndx 0 and three
                // paths, the new path goes to index 1, curIndx becomes 1 and the two old entries
                // after it are dropped.
                changesIndx.add(curIndx + 1, new Path(currentPath));
                brushIndx.add(curIndx + 1, brushSize);
                currentPath.reset();
                curIndx++;
                drawing = false;
                modeIndx.add(curIndx + 1);
                clearNextChanges();


                break;
        }
        return true;

    }

    /**
     * Of these arguments, only brushSize changes erasing in this class. ACTION_DOWN reads it for
     * the next stroke's width, and onDraw reads it for the outline. The other arguments are only
     * stored in fields.
     */
    public void setValuesOnCanvas(Bitmap bitmap, ImageView imageView, float blurTone, int brushSize, int defaultBrush, boolean update) {

        this.overlayBitmap = bitmap;
        this.previewView = imageView;
        this.strength = blurTone;
        this.brushSize = brushSize;

        this.brushWidth = defaultBrush;
        invalidate();
    }

    public void redoChange() {
        Log.e("redoChange", "" + changesIndx.size());
        // Acts only when a stroke exists past curIndx. With curIndx 0 and three paths it replays
        // paths 0 and 1 and moves curIndx to 1, leaving one redo. Redo stays enabled because 2 is
        // still less than 3.
        if (curIndx + 1 < changesIndx.size()) {
            setImageBitmap(orgBit);
            for (int i = 0; i <= curIndx + 1; i++) {
                currentPath = new Path(changesIndx.get(i));
                erasePaint.setStrokeWidth(PhotoBlurConstant.dpToPx(getContext(), brushIndx.get(i)));
                canvas.drawPath(currentPath, erasePaint);
                currentPath.reset();
            }
            curIndx++;
            if (undoRedoListener != null) {
                undoRedoListener.enableUndo(true, curIndx + 1);
                undoRedoListener.enableRedo(true, modeIndx.size() - (curIndx + 1));

            }
            if ((curIndx + 1) >= changesIndx.size()) {
                if (undoRedoListener != null) {
                    undoRedoListener.enableRedo(false, modeIndx.size() - (curIndx + 1));
                }
            }

        }
    }

}
