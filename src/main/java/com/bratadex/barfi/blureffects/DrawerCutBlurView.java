/*
 * Lets the user trace closed freehand loops over a photo and cut each one out, clearing either the
 * area inside the loop or everything outside it, with undo and redo. Each finished stroke becomes
 * a closed path in changesIndx, with its kind at the same index in modeIndx. curIndx marks the
 * last applied entry, and entries after it are kept for redo. applyChanges rebuilds the shown
 * bitmap from the untouched copy on every call, so setImageBitmap must run before enableInsideCut,
 * undoChange or redoChange. In MODE 3 the stored paths and the stroke in progress are also
 * outlined on screen.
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
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class DrawerCutBlurView extends ImageView {

    // kind of each drawn path: still waiting for inside/outside, blurred inside, blurred outside
    static final int WAITING = 0;
    static final int INSIDE = 1;
    static final int OUTSIDE = 2;

    Context context;
    Paint linePaint;
    Paint cutPaint;
    Bitmap mutableBit;
    Canvas drawCanvas;
    private Bitmap orgBit;
    /**
     * Paths in the order they were added; entry i pairs with modeIndx entry i, and both lists are
     * always added to and removed from together.
     */
    private ArrayList<Path> changesIndx = new ArrayList<>();
    private ArrayList<Integer> modeIndx = new ArrayList<>();
    /**
     * Index of the last applied path, or -1 when there is none; entries above it stay available
     * for redo until a new stroke or clearAllChanges drops them.
     */
    private int curIndx = -1;
    Path currentPath = new Path();
    boolean drawing = false;
    boolean touchClear = false;
    /**
     * Only the value 3 makes onDraw outline the paths.
     */
    int MODE = 3;
    /**
     * Subtracted from every touch Y before the point is stored in a path.
     */
    int offset = 0;
    private UndoRedoListener undoRedoListener;

    public DrawerCutBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        cutPaint = new Paint();
        cutPaint.setAntiAlias(true);
        cutPaint.setStyle(Paint.Style.FILL);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setRadius(int radius) {
        // Sets the width of the on-screen outlines only; a cut fills the closed path and does not
        // use this width.
        linePaint.setStrokeWidth(radius);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMODE(int mode) {
        this.MODE = mode;
    }

    public int getMODE() {
        return MODE;
    }

    public void enableTouchClear(boolean enable) {
        this.touchClear = enable;
    }

    // true while the last drawn path waits for inside or outside
    public boolean getPathIs() {
        return curIndx >= 0 && modeIndx.get(curIndx) == WAITING;
    }

    public void enableInsideCut(boolean inside) {
        // Requires a stored path (curIndx >= 0), or set throws; calling it again on a path that
        // already has a kind switches the kind and redraws.
        modeIndx.set(curIndx, inside ? INSIDE : OUTSIDE);
        applyChanges();
    }

    // clear photo with every chosen cut up to curIndx taken out of it
    private void applyChanges() {
        // Starting from an empty bitmap and the original each time means an undone cut simply
        // isn't redrawn, so no per-step inverse is needed.
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawCanvas.drawBitmap(orgBit, 0, 0, null);
        for (int i = 0; i <= curIndx; i++) {
            // Paths still waiting for a choice are skipped here, so they only appear as outlines.
            if (modeIndx.get(i) != WAITING) {
                // The copy receives the fill type, so the stored path that onDraw strokes keeps
                // its own.
                Path path = new Path(changesIndx.get(i));
                // WINDING clears the loop's interior, while INVERSE_WINDING clears everything
                // outside it and keeps only the traced area.
                path.setFillType(modeIndx.get(i) == INSIDE ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
                drawCanvas.drawPath(path, cutPaint);
            }
        }
        invalidate();
    }

    private void clearNextChanges() {
        // Drops the redo tail. With 5 entries and curIndx 2, indexes 3 and 4 are removed, and each
        // removal at curIndx + 1 shifts the next entry down into that slot.
        while (changesIndx.size() > curIndx + 1) {
            changesIndx.remove(curIndx + 1);
            modeIndx.remove(curIndx + 1);
        }
        if (undoRedoListener != null) {
            // realCount is the number of applied entries, including a waiting one.
            undoRedoListener.enableUndo(curIndx >= 0, curIndx + 1);
            undoRedoListener.enableRedo(false, 0);
        }
    }

    public void clearAllChanges() {
        // Setting -1 first makes clearNextChanges drop every entry.
        curIndx = -1;
        clearNextChanges();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (MODE == 3) {
            for (int i = 0; i <= curIndx; i++) {
                canvas.drawPath(changesIndx.get(i), linePaint);
            }
            if (drawing) {
                canvas.drawPath(currentPath, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the event, so this view receives no further events of that
        // gesture.
        if (!touchClear) {
            return false;
        }
        float touchX = event.getX();
        float touchY = event.getY() - offset;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(touchX, touchY);
                drawing = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(touchX, touchY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                currentPath.lineTo(touchX, touchY);
                // Closing joins the last point to the first, so a fill covers exactly the traced
                // loop.
                currentPath.close();
                drawing = false;
                // a path nobody chose inside/outside for is replaced by the new one
                if (getPathIs()) {
                    // Stepping back one makes the insert below take the waiting entry's slot; the
                    // old entry is pushed into the redo tail, and clearNextChanges removes it.
                    curIndx--;
                }
                // Inserting at curIndx + 1 rather than appending keeps the new path right after
                // the applied ones even when a redo tail exists.
                changesIndx.add(curIndx + 1, new Path(currentPath));
                modeIndx.add(curIndx + 1, WAITING);
                curIndx++;
                clearNextChanges();
                // A waiting path leaves the bitmap unchanged, so a redraw without applyChanges is
                // enough.
                invalidate();
                break;
        }
        return true;
    }

    public void undoChange() {
        // curIndx moves back one and the bitmap is rebuilt, while the entry stays for redo; the
        // redo count is everything past curIndx, e.g. 4 entries with curIndx 1 give 2.
        if (curIndx >= 0) {
            curIndx--;
            applyChanges();
            if (undoRedoListener != null) {
                undoRedoListener.enableUndo(curIndx >= 0, curIndx + 1);
                undoRedoListener.enableRedo(true, changesIndx.size() - (curIndx + 1));
            }
        }
    }

    public void redoChange() {
        // Redo moves forward only within the kept tail; a redone entry that was waiting returns as
        // an outline still waiting for a choice.
        if (curIndx + 1 < changesIndx.size()) {
            curIndx++;
            applyChanges();
            if (undoRedoListener != null) {
                undoRedoListener.enableUndo(true, curIndx + 1);
                undoRedoListener.enableRedo(curIndx + 1 < changesIndx.size(), changesIndx.size() - (curIndx + 1));
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // A mutable ARGB_8888 copy serves as the source for every rebuild, and the view shows
            // a separate bitmap of the same size that the cuts are drawn into.
            orgBit = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            mutableBit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(mutableBit);
            super.setImageBitmap(mutableBit);
            // Stored paths are applied again to the new picture.
            applyChanges();
        }
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    /**
     * Each callback receives whether its action applies and how many steps it has available.
     */
    public interface UndoRedoListener {
        void enableUndo(boolean enable, int realCount);

        void enableRedo(boolean enable, int realCount);
    }
}
