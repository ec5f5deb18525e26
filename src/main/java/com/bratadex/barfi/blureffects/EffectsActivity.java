/*
 * Lets the user blur parts of a cropped photo by stacking the photo, a blurred copy and five
 * drawing views: a circle, a rectangle, a focus eraser, a blur eraser and a freehand cut. init
 * fits the photo from CropActivity.finalBitmap to the screen, and initTools starts LongOperation,
 * which makes the blurred bitmaps off the UI thread and hands them to every drawing view. onClick
 * swaps the visible tool and records it in currentMode, which setBlurOpacity and saveImage read
 * later. The chosen blur kind and ticked hints persist as strings in shared preferences. saveImage
 * captures the stacked layout and opens the share screen.
 */
package com.bratadex.barfi.blureffects;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bratadex.barfi.R;
import com.bratadex.barfi.shapeblur.activity.ShapeBlurActivity;
import com.bratadex.barfi.templetes.TempletesActivity;
import com.bratadex.barfi.utils.ExifUtils;
import com.bratadex.barfi.utils.GPUImageFilterTools;
import com.bratadex.barfi.utils.ImageUtils;
import com.bratadex.barfi.utils.RadialBlur;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

/**
 * Implements both the click and seek-bar listener itself. One onClick switch handles every tool,
 * blur kind, undo and redo view registered with this activity, and one onProgressChanged handles
 * every seek bar. Each is told apart by view id.
 */
public class EffectsActivity extends Activity implements OnClickListener, OnSeekBarChangeListener
{
    /**
     * Static, so it outlives this activity instance. saveImage sets it to the latest capture of
     * the stacked layout just before that capture is written out.
     */
    public static Bitmap withoutwatermark;
    ImageView boxBlurImage;
    TextView cutRedoText, blurEraseRedoText, redoText, cutUndoText, blurEraseUndoText, undoText, txtinside, txtoutside;
    ImageView overlayImage, originalImage, pixelBlurImage;
    Button doneButton, redoButton, backButton, cutRedoButton, blurEraseRedoButton, undoButton, blurEraseUndoButton, cutUndoButton;
    /**
     * baseBitmap is the fitted photo that every blur is computed from. currentBitmap is the active
     * blur fitted to the screen and shared with all drawing views. The five kind fields keep each
     * blur, so switching kinds needs no recomputation. savedBitmap is the last capture.
     */
    Bitmap baseBitmap, currentBitmap, fastBlurBitmap, radialBlurBitmap, gaussianBlurBitmap, boxBlurBitmap, savedBitmap, pixelBlurBitmap;
    LinearLayout cutLayout;
    ImageView circleIcon, linearIcon, eraseIcon, blurIcon, freestyleIcon, blurOptionsIcon, fastBlurThumb, radialBlurThumb, gaussianBlurThumb;
    /**
     * screenWidth and availableHeight bound every resize in this class. focusRadius starts at 60,
     * but init replaces it with the result of getValueOfFocusRadius before any drawing view
     * receives it.
     */
    float screenWidth, availableHeight, focusRadius = 60;
    Animation shakeAnimation;
    DrawerCircleView circleView;
    DrawerRectView rectView;
    DrawerEraserView eraserView;
    DrawerBlurEraserView blurEraserView;
    DrawerCutBlurView cutBlurView;
    SeekBar clearSeek, blurClearSeek, maskSeek, blurMaskSeek;
    /**
     * Divisor for the focus radius. init overwrites it with alphaBase + 1, which is 2, so the
     * radius becomes half the shorter image side.
     */
    int focusDivisor = 4;
    /**
     * True until LongOperation has filled all five blur bitmaps. While it is false, a run
     * recomputes only the kind currently selected and reuses the others.
     */
    boolean needsBlurCompute = true;
    int imageHeight = 0;
    RelativeLayout completeImageLayout, eraseLayout, blurEraseLayout, blurTypeLayout;
    SharedPreferences defaultPrefs;
    private RelativeLayout laysticker, cuteLayout, laytempletes, layShapeBlur;
    private ImageView img_sticker, img_templetes, shapeBlurIcon;
    private TextView txtsticker, txttempletes, txtshapeblur;
    /**
     * Six tool tabs in the order circle, rect, erase, blur erase, blur type and cut. setSelected
     * scans them by id and calls getId on every slot, so none may be null when it runs.
     */
    private View[] toolLayouts = new View[6];
    private TextView[] toolTexts = new TextView[6];
    /**
     * alphaBase is added to a blur-type seek value to form the overlay alpha, so progress 0 still
     * yields 1. circleRadius is replaced in init by 65 dp converted to pixels.
     */
    int alphaBase = 1, circleRadius = 2;
    /**
     * Index i here pairs with blurTypeButtons[i] in setSelectedImg. Selecting a button shows only
     * the seek bar at the same index.
     */
    private View[] blurTypeSeekBars = new View[5];
    /**
     * currentMode holds "circle", "Ract", "Erase", "BlurErase" or "cutePasteErase" and is compared
     * by exact string, so each spelling must match every check. cutPasteFlag becomes "yes" only
     * when the blur-type panel is opened in cut mode. savedImageUri is null after a failed save.
     */
    String cutPasteFlag = "no", currentMode = "circle", savedImageUri;
    /**
     * Guards the start of LongOperation. initTools clears it when a task starts and showResult
     * sets it again, so an init call while a task is still running starts no second task.
     */
    boolean needsReload = true;
    private View[] blurTypeButtons = new View[5];
    int imageWidth = 0;
    /**
     * prefsEditor and savedPrefs both use the MY_PREFS_NAME file, so anything committed through
     * the editor is seen by later savedPrefs reads.
     */
    Editor prefsEditor;
    SharedPreferences savedPrefs;

    /**
     * Returns a mutable copy tinted by a LightingColorFilter. Each RGB channel is multiplied by
     * the matching channel of color, the add argument is then added per channel, and results are
     * clamped to 0..255; alpha is not touched. The source is copied first, so the caller's bitmap
     * is left as it is.
     */
    public static Bitmap changeBitmapColor(Bitmap sourceBitmap, int color)
    {
        Bitmap resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        Paint paint = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        new Canvas(resultBitmap).drawBitmap(resultBitmap, 0.0F, 0.0F, paint);
        return resultBitmap;
    }

    /**
     * Renders baseBitmap through a fresh GPUImage with a box blur whose strength is set through
     * FilterAdjuster with 200. Building a new GPUImage per call keeps one blur kind's filter from
     * being left on another's renderer.
     */
    private Bitmap boxBlur()
    {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImageBoxBlurFilter boxblurFilter = new GPUImageBoxBlurFilter();
        mGPUImage.setFilter(boxblurFilter);
        GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(boxblurFilter);
        adjuster.adjust(200);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(baseBitmap);
    }

    /**
     * Makes a stored blur the active one. It fits the blur to the screen bounds, shows it in the
     * overlay and hands it to the circle, rect and both eraser views. Each eraser gets its current
     * brush and mask seek values, so switching kinds keeps the user's sliders. The cut view is not
     * given the blur here.
     */
    private void applyBlur(Bitmap bitmap)
    {
        currentBitmap = bitmap;
        currentBitmap = ImageUtils.resizeBitmap(currentBitmap, (int) screenWidth, (int) availableHeight);
        overlayImage.setImageBitmap(currentBitmap);
        circleView.setSourceBitmap(currentBitmap);
        rectView.setSourceBitmap(currentBitmap);
        eraserView.setValuesOnCanvas(currentBitmap, overlayImage, focusRadius, clearSeek.getProgress(), maskSeek.getProgress(), true);
        blurEraserView.setValuesOnCanvas(currentBitmap, overlayImage, focusRadius, blurClearSeek.getProgress(), blurMaskSeek.getProgress(), true);
    }

    /**
     * Maps a blur-type seek value to an alpha of alphaBase + step. The seek range 0..254 gives
     * 1..255; for example, progress 254 gives 255, a fully opaque blur. In "Erase" mode the
     * overlay is hidden and the alpha goes to eraserView, which paints the blur itself. A mode
     * string not listed here changes nothing.
     */
    private void setBlurOpacity(int step)
    {
        if (this.currentMode.equals("Erase"))
        {
            overlayImage.setVisibility(View.GONE);
            eraserView.setAlpha(alphaBase + step);
        }
        else if (this.currentMode.equals("BlurErase"))
        {
            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setAlpha(alphaBase + step);
        }
        else if (this.currentMode.equals("circle"))
        {
            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setAlpha(this.alphaBase + step);
        }
        else if (this.currentMode.equals("Ract"))
        {
            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setAlpha(this.alphaBase + step);
        }
        else if (this.currentMode.equals("cutePasteErase"))
        {
            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setAlpha(this.alphaBase + step);
        }
    }

    /**
     * Same pipeline as boxBlur, with a Gaussian filter adjusted by 100. It always starts from
     * baseBitmap and never from an earlier blur result, so the blur kinds do not stack on each
     * other.
     */
    private Bitmap gaussianBlur()
    {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImageGaussianBlurFilter gaussianFilter = new GPUImageGaussianBlurFilter();
        mGPUImage.setFilter(gaussianFilter);
        GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(gaussianFilter);
        adjuster.adjust(100);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(baseBitmap);
    }

    /**
     * Sets focusRadius to the shorter side of baseBitmap divided by focusDivisor, storing both
     * sides in imageWidth and imageHeight on the way. Both operands are ints, so the division
     * truncates before the float store: a 1080 x 721 image with divisor 2 gives 721 / 2 = 360. The
     * three branches cover wide, tall and square images.
     */
    private float getValueOfFocusRadius()
    {
        if (baseBitmap != null)
        {
            this.imageWidth = this.baseBitmap.getWidth();
            this.imageHeight = this.baseBitmap.getHeight();
            if (this.imageWidth > this.imageHeight)
            {
                this.focusRadius = this.imageHeight / this.focusDivisor;
            }
            else if (this.imageHeight > this.imageWidth)
            {
                this.focusRadius = this.imageWidth / this.focusDivisor;
            }
            else if (this.imageHeight == this.imageWidth)
            {
                this.focusRadius = this.imageWidth / this.focusDivisor;
            }
        }
        else
        {
            // With no bitmap, the last stored imageHeight is used, which is 0 until a bitmap has
            // been measured.
            this.focusRadius = this.imageHeight / this.focusDivisor;
        }
        return this.focusRadius;
    }

    /**
     * Builds the screen from CropActivity.finalBitmap. onActivityResult calls it again, so every
     * step here also runs on that path. Order matters: focusRadius comes from the unscaled bitmap
     * before fitting, and the drawing views are found before the seek bars get listeners, because
     * setProgress fires onProgressChanged. initTools starts the background blur, which later hands
     * its results to those views.
     */
    private void init()
    {
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Converted to pixels once, so the circle and rect views receive a size that matches the
        // device density.
        circleRadius = PhotoBlurConstant.dpToPx(this, 65);


        this.backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        // availableHeight is the screen height less a fixed 111 dp. Together with screenWidth, it
        // is the box every bitmap in this class is fitted into.
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        this.screenWidth = dMetrics.widthPixels;
        this.availableHeight = dMetrics.heightPixels - ImageUtils.dpToPx(this, 111);

        this.overlayImage = (ImageView) findViewById(R.id.overlay_image);
        this.completeImageLayout = (RelativeLayout) findViewById(R.id.complete_image);

        TextView tapDecription = (TextView) findViewById(R.id.tap_to_touch);
        tapDecription.setTypeface(ExifUtils.getTypeface(this));
        // The photo comes from a static field of CropActivity. With nothing there the screen
        // cannot work, so it shows a message and closes. The return keeps the rest of init from
        // using a null bitmap.
        this.baseBitmap = CropActivity.finalBitmap;
        if (baseBitmap == null)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // alphaBase is 1, so focusDivisor becomes 2. focusRadius is then half the shorter side of
        // the photo as it arrived, measured before fitting.
        this.focusDivisor = alphaBase + 1;
        this.focusRadius = getValueOfFocusRadius();

        this.doneButton = (Button) findViewById(R.id.done);
        this.doneButton.setOnClickListener(this);

        // From here on, baseBitmap is the fitted copy that every blur, the cut view and the
        // original ImageView work on.
        baseBitmap = ImageUtils.resizeBitmap(baseBitmap, (int) this.screenWidth, (int) this.availableHeight);
        if (baseBitmap == null)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Posted, so it runs after the layout pass. It sizes the container to the fitted bitmap,
        // so the stacked views line up with the picture.
        this.completeImageLayout.post(new CompleteImageLayoutRunnable());

        this.circleView = (DrawerCircleView) findViewById(R.id.drawView);
        this.rectView = (DrawerRectView) findViewById(R.id.drawRectView);
        this.eraserView = (DrawerEraserView) findViewById(R.id.drawEraserView);
        this.blurEraserView = (DrawerBlurEraserView) findViewById(R.id.myBlurEraserView);
        this.cutBlurView = (DrawerCutBlurView) findViewById(R.id.myCutBlurView);
        this.cutBlurView.setOffset(0);

        originalImage = (ImageView) findViewById(R.id.imageView);

        eraseLayout = (RelativeLayout) findViewById(R.id.lay_erase);
        blurEraseLayout = (RelativeLayout) findViewById(R.id.lay_erase1);
        blurTypeLayout = (RelativeLayout) findViewById(R.id.lay_blrType);
        cutLayout = (LinearLayout) findViewById(R.id.lay_cut);

        clearSeek = (SeekBar) findViewById(R.id.clear_seek);
        blurClearSeek = (SeekBar) findViewById(R.id.clear_seek1);
        maskSeek = (SeekBar) findViewById(R.id.mask_seek);
        blurMaskSeek = (SeekBar) findViewById(R.id.mask_seek1);
        this.clearSeek.setOnSeekBarChangeListener(this);
        this.blurClearSeek.setOnSeekBarChangeListener(this);
        this.maskSeek.setOnSeekBarChangeListener(this);
        this.blurMaskSeek.setOnSeekBarChangeListener(this);
        // Eraser brush bars run 0..50 starting at 15, and mask bars 0..15 starting at 15. Because
        // listeners are already attached, setProgress(15) on the brush bars passes through
        // onProgressChanged and sets each eraser's brushSize to 15. The mask bars have no case
        // there and are only read with getProgress.
        this.clearSeek.setMax(50);
        this.clearSeek.setProgress(15);
        this.blurClearSeek.setMax(50);
        this.blurClearSeek.setProgress(15);
        this.maskSeek.setMax(15);
        this.maskSeek.setProgress(15);
        this.blurMaskSeek.setMax(15);
        this.blurMaskSeek.setProgress(15);

        // currentBitmap starts as the unblurred fitted photo. LongOperation replaces it with the
        // selected blur once it finishes.
        currentBitmap = baseBitmap;
        currentBitmap = ImageUtils.resizeBitmap(currentBitmap, (int) this.screenWidth, (int) this.availableHeight);
        Log.d("TAG", "onCreate:width " + currentBitmap.getWidth() + " +++ " + currentBitmap.getHeight() +
                "++++" + focusRadius);

        if (baseBitmap == null)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
            finish();
        }
        this.overlayImage.setImageBitmap(currentBitmap);
        this.originalImage.setImageBitmap(baseBitmap);
        // Each drawing view gets the same bitmap, overlay and focus radius, so the shapes and
        // erasers all act on the one overlay ImageView.
        this.circleView.setValuesOnCanvas(circleRadius, currentBitmap, this.overlayImage, focusRadius, screenWidth);
        this.rectView.setValuesOnCanvas(circleRadius, currentBitmap, this.overlayImage, focusRadius, screenWidth);
        this.eraserView.setValuesOnCanvas(currentBitmap, this.overlayImage, focusRadius, clearSeek.getProgress(), maskSeek.getProgress(), true);
        this.blurEraserView.setValuesOnCanvas(currentBitmap, this.overlayImage, focusRadius, clearSeek.getProgress(), blurMaskSeek.getProgress(), false);

        // The cut view draws the plain photo and starts in MODE 3 with touch clearing off. The cut
        // tab turns touch clearing on when the cut tool is chosen.
        this.cutBlurView.setImageBitmap(baseBitmap);
        this.cutBlurView.enableTouchClear(false);
        this.cutBlurView.setMODE(3);
        this.cutBlurView.setRadius(20);
        this.cutBlurView.setOffset(0);
        this.cutBlurView.invalidate();

        // Loaded once and reused on both hint labels whenever a save is refused in cut mode.
        this.shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake1);
        this.txtinside = (TextView) findViewById(R.id.txtInside);
        this.txtoutside = (TextView) findViewById(R.id.txtOutside);

        this.laysticker = (RelativeLayout) findViewById(R.id.laysticker);
        this.img_sticker = (ImageView) findViewById(R.id.img_sticker);
        this.txtsticker = (TextView) findViewById(R.id.txtsticker);

        // initTools runs before setSelected because it fills toolLayouts, which setSelected scans.
        // Highlighting the circle tab matches the initial currentMode, "circle".
        this.initTools();
        setSelected(R.id.layCircle);

        findViewById(R.id.lay_cutInside).setOnClickListener(this);
        findViewById(R.id.lay_cutOutside).setOnClickListener(this);

        this.laytempletes = (RelativeLayout) findViewById(R.id.laytempletes);
        this.img_templetes = (ImageView) findViewById(R.id.img_templetes);
        txttempletes = (TextView) findViewById(R.id.txttempletes);

        this.layShapeBlur = (RelativeLayout) findViewById(R.id.layShapeBlur);
        this.shapeBlurIcon = (ImageView) findViewById(R.id.img0);
        this.txtshapeblur = (TextView) findViewById(R.id.txtshapeblur);

        // ShapeBlurActivity and TempletesActivity are started without a request code, so nothing
        // they return reaches onActivityResult.
        layShapeBlur.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(EffectsActivity.this, ShapeBlurActivity.class));

            }
        });

        laytempletes.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(EffectsActivity.this, TempletesActivity.class));

            }
        });
    }

    /**
     * Finds the tool tabs, blur-kind buttons, undo/redo controls and the five blur-type seek bars,
     * then restores the saved blur kind and starts LongOperation. The seek bars get a max and
     * progress of 254 before their listener is attached, so this setup does not call
     * setBlurOpacity; the first opacity change comes from the user.
     */
    private void initTools()
    {
        this.cuteLayout = (RelativeLayout) findViewById(R.id.layCute);
        this.fastBlurThumb = (ImageView) findViewById(R.id.img11);
        this.radialBlurThumb = (ImageView) findViewById(R.id.img22);
        this.gaussianBlurThumb = (ImageView) findViewById(R.id.img33);
        this.boxBlurImage = (ImageView) findViewById(R.id.img44);
        this.pixelBlurImage = (ImageView) findViewById(R.id.img55);

        // These two arrays are filled in matching order. setSelectedImg relies on index i of one
        // pairing with index i of the other, so reordering either one changes which seek bar a
        // button reveals.
        blurTypeButtons[0] = findViewById(R.id.imag_blur_line);
        blurTypeButtons[1] = findViewById(R.id.imag_blur_simple);
        blurTypeButtons[2] = findViewById(R.id.imag_blur_glassrine);
        blurTypeButtons[3] = findViewById(R.id.imag_blur_box);
        blurTypeButtons[4] = findViewById(R.id.imag_blur_pixl);

        blurTypeSeekBars[0] = findViewById(R.id.seek_motion);
        blurTypeSeekBars[1] = findViewById(R.id.seek_gausian);
        blurTypeSeekBars[2] = findViewById(R.id.seek_line);
        blurTypeSeekBars[3] = findViewById(R.id.seek_box);
        blurTypeSeekBars[4] = findViewById(R.id.seek_pixcel);

        findViewById(R.id.layCircle).setOnClickListener(this);
        findViewById(R.id.layRect).setOnClickListener(this);
        findViewById(R.id.layErase).setOnClickListener(this);
        findViewById(R.id.layBlurErase).setOnClickListener(this);
        findViewById(R.id.layBlurType).setOnClickListener(this);
        findViewById(R.id.layCute).setOnClickListener(this);

        // Same order as toolTexts below. Every slot must resolve to a view, since setSelected
        // calls getId on each entry.
        toolLayouts[0] = findViewById(R.id.layCircle);
        toolLayouts[1] = findViewById(R.id.layRect);
        toolLayouts[2] = findViewById(R.id.layErase);
        toolLayouts[3] = findViewById(R.id.layBlurErase);
        toolLayouts[4] = findViewById(R.id.layBlurType);
        toolLayouts[5] = findViewById(R.id.layCute);

        toolTexts[0] = (TextView) findViewById(R.id.txtCir);
        toolTexts[1] = (TextView) findViewById(R.id.txtLinr);
        toolTexts[2] = (TextView) findViewById(R.id.txtErar);
        toolTexts[3] = (TextView) findViewById(R.id.txtblr);
        toolTexts[4] = (TextView) findViewById(R.id.txtOptn);
        toolTexts[5] = (TextView) findViewById(R.id.txtCute);

        this.circleIcon = (ImageView) findViewById(R.id.img1);
        this.linearIcon = (ImageView) findViewById(R.id.img2);
        this.eraseIcon = (ImageView) findViewById(R.id.img3);
        this.blurIcon = (ImageView) findViewById(R.id.img4);
        this.blurOptionsIcon = (ImageView) findViewById(R.id.img5);
        this.freestyleIcon = (ImageView) findViewById(R.id.img6);


        this.undoButton = (Button) findViewById(R.id.undo);
        this.redoButton = (Button) findViewById(R.id.redo);
        this.blurEraseUndoButton = (Button) findViewById(R.id.undo1);
        this.blurEraseRedoButton = (Button) findViewById(R.id.redo1);
        this.cutUndoButton = (Button) findViewById(R.id.undo2);
        this.cutRedoButton = (Button) findViewById(R.id.redo2);

        this.undoText = (TextView) findViewById(R.id.txt_undo);
        this.redoText = (TextView) findViewById(R.id.txt_redo);
        this.blurEraseUndoText = (TextView) findViewById(R.id.txt_undo1);
        this.blurEraseRedoText = (TextView) findViewById(R.id.txt_redo1);
        this.cutUndoText = (TextView) findViewById(R.id.txt_undo2);
        this.cutRedoText = (TextView) findViewById(R.id.txt_redo2);

        // These are the same views stored in blurTypeSeekBars, looked up again as SeekBar so their
        // range and listener can be set.
        SeekBar motionSeek = (SeekBar) findViewById(R.id.seek_motion);
        SeekBar gausianSeek = (SeekBar) findViewById(R.id.seek_gausian);
        SeekBar lineSeek = (SeekBar) findViewById(R.id.seek_line);
        SeekBar boxSeek = (SeekBar) findViewById(R.id.seek_box);
        SeekBar pixSeek = (SeekBar) findViewById(R.id.seek_pixcel);

        motionSeek.setMax(254);
        motionSeek.setProgress(254);

        gausianSeek.setMax(254);
        gausianSeek.setProgress(254);

        lineSeek.setMax(254);
        lineSeek.setProgress(254);

        boxSeek.setMax(254);
        boxSeek.setProgress(254);


        pixSeek.setMax(254);
        pixSeek.setProgress(254);

        motionSeek.setOnSeekBarChangeListener(this);
        gausianSeek.setOnSeekBarChangeListener(this);
        lineSeek.setOnSeekBarChangeListener(this);
        boxSeek.setOnSeekBarChangeListener(this);
        pixSeek.setOnSeekBarChangeListener(this);

        // The saved kind is the first key, in the order line, simple, glass, box, pixl, that holds
        // "yes". When none does, as on a first launch, glass is selected and written back.
        // LongOperation reads the same keys, so it then builds the Gaussian blur first.
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        savedPrefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        if (savedPrefs.getString("line", "").equals("yes"))
        {
            setSelectedImg(R.id.imag_blur_line);
        }
        else if (savedPrefs.getString("simple", "").equals("yes"))
        {
            setSelectedImg(R.id.imag_blur_simple);
        }
        else if (savedPrefs.getString("glass", "").equals("yes"))
        {
            setSelectedImg(R.id.imag_blur_glassrine);
        }
        else if (savedPrefs.getString("box", "").equals("yes"))
        {
            setSelectedImg(R.id.imag_blur_box);
        }
        else if (savedPrefs.getString("pixl", "").equals("yes"))
        {
            setSelectedImg(R.id.imag_blur_pixl);
        }
        else
        {
            setSelectedImg(R.id.imag_blur_glassrine);
            prefsEditor.putString("glass", "yes");
            prefsEditor.commit();
        }
        // needsReload is cleared here and set again only in showResult, so at most one task is
        // pending at a time. The String array becomes the whole varargs array, which is why
        // doInBackground can cast it back to String[].
        if (needsReload)
        {
            new LongOperation().execute(new String[]{""});
            needsReload = false;
        }
        // Request code 1001 is the one onActivityResult checks before rebuilding the screen when
        // StickerActivity returns RESULT_OK.
        laysticker.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(EffectsActivity.this, StickerActivity.class), 1001);

            }
        });
    }

    /**
     * Pixelates baseBitmap through the same GPUImage pipeline as the other GPU blurs, with the
     * filter adjusted by 10.
     */
    private Bitmap pixelBlur()
    {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImagePixelationFilter pixelFilter = new GPUImagePixelationFilter();
        mGPUImage.setFilter(pixelFilter);
        GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(pixelFilter);
        adjuster.adjust(10);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(baseBitmap);
    }

    /**
     * Captures what the user sees by drawing the whole completeImageLayout through its drawing
     * cache, then saves it off the UI thread and opens ShareImageActivity. The circle and rect
     * guides are hidden first so they stay out of the capture. Afterwards the view for currentMode
     * is made visible again.
     */
    private void saveImage()
    {
        // A cutPasteFlag of "yes" means the blur-type panel already put the cut view in MODE 0.
        // Only otherwise is it switched for the capture and switched back in the dismiss listener.
        if (this.currentMode.equals("cutePasteErase") && this.cutPasteFlag.equals("no"))
        {
            cutBlurView.setMODE(0);
            cutBlurView.invalidate();
        }
        circleView.setVisibility(View.GONE);
        rectView.setVisibility(View.GONE);
        // The cache is copied with createBitmap because turning the drawing cache off destroys the
        // cache bitmap.
        completeImageLayout.setDrawingCacheEnabled(true);
        Bitmap savingBitmap = Bitmap.createBitmap(completeImageLayout.getDrawingCache());
        completeImageLayout.setDrawingCacheEnabled(false);
        withoutwatermark = savingBitmap;

        // savedBitmap and withoutwatermark point to the same capture. The worker thread below
        // writes savedBitmap.
        savedBitmap = withoutwatermark;
        // Shows the drawing view that matches currentMode again. A mode string that matches none
        // of these branches falls to the last branch, which keeps only the two guides hidden.
        if (currentMode.equals("circle"))
        {
            circleView.setVisibility(View.VISIBLE);
            rectView.setVisibility(View.GONE);
            eraserView.setVisibility(View.GONE);
            blurEraserView.setVisibility(View.GONE);
            cutBlurView.setVisibility(View.GONE);
        }
        else if (currentMode.equals("Ract"))
        {
            circleView.setVisibility(View.GONE);
            rectView.setVisibility(View.VISIBLE);
            eraserView.setVisibility(View.GONE);
            blurEraserView.setVisibility(View.GONE);
            cutBlurView.setVisibility(View.GONE);
        }
        else if (currentMode.equals("Eraser"))
        {
            circleView.setVisibility(View.GONE);
            rectView.setVisibility(View.GONE);
            eraserView.setVisibility(View.VISIBLE);
            blurEraserView.setVisibility(View.GONE);
            cutBlurView.setVisibility(View.GONE);
        }
        else if (currentMode.equals("BlurErase"))
        {
            circleView.setVisibility(View.GONE);
            rectView.setVisibility(View.GONE);
            eraserView.setVisibility(View.GONE);
            blurEraserView.setVisibility(View.VISIBLE);
            cutBlurView.setVisibility(View.GONE);
        }
        else if (this.currentMode.equals("cutePasteErase"))
        {
            overlayImage.setVisibility(View.VISIBLE);
            circleView.setVisibility(View.GONE);
            rectView.setVisibility(View.GONE);
            eraserView.setVisibility(View.GONE);
            blurEraserView.setVisibility(View.GONE);
            cutBlurView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.circleView.setVisibility(View.GONE);
            this.rectView.setVisibility(View.GONE);
        }
        // Not cancelable, so the user cannot leave the screen while the file is being written.
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.plzwait), true);
        dialog.setCancelable(false);
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Any exception leaves savedImageUri null, and the dismiss listener turns that
                    // into the save_failed message. The one-second sleep keeps the wait dialog
                    // visible even after a fast save.
                    savedImageUri = ExifUtils.saveBitmap(EffectsActivity.this, savedBitmap);
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    savedImageUri = null;
                }
                // It is the dismissal, not the end of the thread, that starts the share screen,
                // through the listener attached below.
                dialog.dismiss();
            }
        }).start();
        dialog.setOnDismissListener(new OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                // The extras carry the saved location string and the tag "Effect". The share
                // screen opens only when a location came back.
                Intent shareIntent = new Intent(EffectsActivity.this, ShareImageActivity.class);
                shareIntent.putExtra("uri", savedImageUri);
                shareIntent.putExtra("activity", "Effect");
                if (savedImageUri != null)
                {
                    startActivityForResult(shareIntent, 3);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_LONG).show();
                }
                // Puts the cut view back in MODE 3 only if saveImage switched it to 0 for the
                // capture.
                if (cutBlurView.getMODE() == 0 && cutPasteFlag.equals("no"))
                {
                    cutBlurView.setMODE(3);
                    cutBlurView.invalidate();
                }
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from StickerActivity, request 1001, is acted on. Other request
        // codes and cancelled results change nothing.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK)
        {
            // the sticker changed the picture: every blur kind is made again, not only the chosen one
            needsBlurCompute = true;
            // init re-reads CropActivity.finalBitmap and fits it again. Through initTools it
            // starts a new LongOperation if needsReload shows no task pending.
            init();
        }
    }

    /**
     * Asks before leaving. The yes button finishes the activity without saving. The no button or
     * the back key only closes the dialog, because it is cancelable.
     */
    public void onBackPressed()
    {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.leave_dialog);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.txt_free)).setText(getResources().getString(R.string.warng_msg));
        ((TextView) dialog.findViewById(R.id.txt_free)).setTypeface(Typeface.DEFAULT);
        Button btn_Yes = (Button) dialog.findViewById(R.id.btn_yes);
        ((Button) dialog.findViewById(R.id.btn_no)).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
        btn_Yes.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                EffectsActivity.this.finish();
                dialog.dismiss();
            }
        });
        // Set before show, so the animation style applies when the dialog window appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Handles every view registered with this activity, told apart by id. Every case returns, so
     * nothing runs after the switch. Tool tabs reset all six icons to their _wh drawables, set
     * currentMode, show one options panel and one drawing view, and hide the rest.
     */
    public void onClick(View v)
    {
        ProgressDialog dialog;
        switch (v.getId())
        {
            case R.id.back:
                onBackPressed();
                return;
            // In cut mode, when cutBlurView.getPathIs() reports true, the save is refused: the
            // inside and outside labels shake and the saveCheck dialog explains. Saving happens
            // only on a later tap.
            case R.id.done:
                if (this.cutBlurView.getPathIs() && this.currentMode.equals("cutePasteErase"))
                {

                    this.txtinside.startAnimation(this.shakeAnimation);
                    this.txtoutside.startAnimation(this.shakeAnimation);
                    tutorialDialog("saveCheck");
                    return;
                }
                saveImage();
                return;
            // Each blur-kind case writes all five keys so exactly one holds "yes", which initTools
            // and LongOperation read on the next start. It then applies the bitmap LongOperation
            // stored for that kind; no new blur is computed here.
            case R.id.imag_blur_line:
                setSelectedImg(R.id.imag_blur_line);
                this.prefsEditor.putString("simple", "no");
                this.prefsEditor.putString("line", "yes");
                this.prefsEditor.putString("glass", "no");
                this.prefsEditor.putString("box", "no");
                this.prefsEditor.putString("pixl", "no");
                this.prefsEditor.commit();
                applyBlur(this.radialBlurBitmap);
                return;
            case R.id.imag_blur_simple:
                setSelectedImg(R.id.imag_blur_simple);
                this.prefsEditor.putString("simple", "yes");
                this.prefsEditor.putString("line", "no");
                this.prefsEditor.putString("glass", "no");
                this.prefsEditor.putString("box", "no");
                this.prefsEditor.putString("pixl", "no");
                this.prefsEditor.commit();
                applyBlur(this.fastBlurBitmap);
                return;
            case R.id.imag_blur_glassrine:
                setSelectedImg(R.id.imag_blur_glassrine);
                this.prefsEditor.putString("simple", "no");
                this.prefsEditor.putString("line", "no");
                this.prefsEditor.putString("glass", "yes");
                this.prefsEditor.putString("box", "no");
                this.prefsEditor.putString("pixl", "no");
                this.prefsEditor.commit();
                applyBlur(this.gaussianBlurBitmap);
                return;
            case R.id.imag_blur_box:
                setSelectedImg(R.id.imag_blur_box);
                this.prefsEditor.putString("simple", "no");
                this.prefsEditor.putString("line", "no");
                this.prefsEditor.putString("glass", "no");
                this.prefsEditor.putString("box", "yes");
                this.prefsEditor.putString("pixl", "no");
                this.prefsEditor.commit();
                applyBlur(this.boxBlurBitmap);
                return;
            case R.id.imag_blur_pixl:
                setSelectedImg(R.id.imag_blur_pixl);
                this.prefsEditor.putString("simple", "no");
                this.prefsEditor.putString("line", "no");
                this.prefsEditor.putString("glass", "no");
                this.prefsEditor.putString("box", "no");
                this.prefsEditor.putString("pixl", "yes");
                this.prefsEditor.commit();
                applyBlur(this.pixelBlurBitmap);
                return;
            // Starts the blur eraser over: earlier strokes are cleared, the fitted photo is loaded
            // again, and its undo/redo state is routed to the second pair, undo1 and redo1.
            case R.id.layBlurErase:
                this.blurEraserView.clearAllChanges();
                this.blurEraserView.setImageBitmap(baseBitmap);
                this.blurEraserView.invalidate();
                this.blurEraserView.setUndoRedoListener(new DrawerBlurEraserView.UndoRedoListener()
                {
                    public void enableRedo(boolean isEnabled, int count)
                    {
                        // Both branches pass isEnabled straight through, so the button is enabled
                        // exactly when the view reports it.
                        if (isEnabled)
                        {
                            setBGDrawable(blurEraseRedoText, count, blurEraseRedoButton, R.drawable.redo, isEnabled);
                        }
                        else
                        {
                            setBGDrawable(blurEraseRedoText, count, blurEraseRedoButton, R.drawable.redo, isEnabled);
                        }
                    }

                    public void enableUndo(boolean isEnabled, int count)
                    {
                        if (isEnabled)
                        {
                            setBGDrawable(blurEraseUndoText, count, blurEraseUndoButton, R.drawable.undo, isEnabled);
                        }
                        else
                        {
                            setBGDrawable(blurEraseUndoText, count, blurEraseUndoButton, R.drawable.undo, isEnabled);
                        }
                    }
                });
                this.circleIcon.setBackgroundResource(R.drawable.circle_wh);
                this.linearIcon.setBackgroundResource(R.drawable.linear_wh);
                this.eraseIcon.setBackgroundResource(R.drawable.erase_wh);
                this.blurIcon.setBackgroundResource(R.drawable.blur_wh);
                this.blurOptionsIcon.setBackgroundResource(R.drawable.blur_options_wh);
                this.freestyleIcon.setBackgroundResource(R.drawable.freestyl_wh);

                this.currentMode = "BlurErase";
                cutPasteFlag = "no";
                this.overlayImage.setImageBitmap(currentBitmap);
                this.overlayImage.setVisibility(View.VISIBLE);
                this.eraseLayout.setVisibility(View.GONE);
                this.blurEraseLayout.setVisibility(View.VISIBLE);
                this.blurTypeLayout.setVisibility(View.GONE);
                this.cutLayout.setVisibility(View.GONE);
                setSelected(R.id.layBlurErase);
                this.circleView.setVisibility(View.GONE);
                this.rectView.setVisibility(View.GONE);
                this.eraserView.setVisibility(View.GONE);
                this.blurEraserView.setVisibility(View.VISIBLE);
                this.cutBlurView.setVisibility(View.GONE);
                // The hint shows until the user ticks its checkbox, which stores "yes" under
                // pblur. An empty value means it was never ticked.
                Log.e("s4", "" + savedPrefs.getString("pblur", ""));
                if (savedPrefs.getString("pblur", "").equals(""))
                {
                    tutorialDialog("pblur");
                }
                return;
            // Opens the blur-type panel without changing currentMode. The current tool's canvas
            // stays visible beneath it, and setBlurOpacity still knows which view to fade.
            case R.id.layBlurType:
                this.circleIcon.setBackgroundResource(R.drawable.circle_wh);
                this.linearIcon.setBackgroundResource(R.drawable.linear_wh);
                this.eraseIcon.setBackgroundResource(R.drawable.erase_wh);
                this.blurIcon.setBackgroundResource(R.drawable.blur_wh);
                this.blurOptionsIcon.setBackgroundResource(R.drawable.blur_options_wh);
                this.freestyleIcon.setBackgroundResource(R.drawable.freestyl_wh);

                this.cutLayout.setVisibility(View.GONE);
                // In Erase mode the eraser view paints the blur itself, so it is reloaded with
                // currentBitmap and the overlay stays hidden.
                if (currentMode.equals("Erase"))
                {
                    overlayImage.setVisibility(View.GONE);
                    eraseLayout.setVisibility(View.GONE);
                    blurEraseLayout.setVisibility(View.GONE);
                    eraserView.setImageBitmap(currentBitmap);
                    eraserView.setVisibility(View.VISIBLE);
                    circleView.setVisibility(View.GONE);
                    rectView.setVisibility(View.GONE);
                    blurEraserView.setVisibility(View.GONE);
                    cutBlurView.setVisibility(View.GONE);
                }
                else if (currentMode.equals("BlurErase"))
                {
                    overlayImage.setVisibility(View.VISIBLE);
                    eraseLayout.setVisibility(View.GONE);
                    blurEraseLayout.setVisibility(View.GONE);
                    eraserView.setVisibility(View.GONE);
                    circleView.setVisibility(View.GONE);
                    rectView.setVisibility(View.GONE);
                    blurEraserView.setVisibility(View.VISIBLE);
                    cutBlurView.setVisibility(View.GONE);
                }
                else if (currentMode.equals("circle"))
                {
                    // Cancels any running animator on either guide and resets the three circle
                    // paints to alpha 255, so the guide is drawn fully opaque while the panel is
                    // open.
                    if (rectView.animator != null)
                    {
                        rectView.animator.cancel();
                    }
                    if (circleView.fadeAnimator != null)
                    {
                        circleView.fadeAnimator.cancel();
                    }
                    circleView.setVisibility(View.VISIBLE);
                    circleView.strokePaint.setAlpha(255);// stroke paint transparency
                    circleView.fillPaint.setAlpha(255);//fill paint transparency
                    circleView.dashPaint.setAlpha(255);

                    circleView.invalidate();

                    overlayImage.setVisibility(View.VISIBLE);
                    eraseLayout.setVisibility(View.GONE);
                    blurEraseLayout.setVisibility(View.GONE);
                    circleView.setVisibility(View.VISIBLE);
                    eraserView.setVisibility(View.GONE);
                    blurEraserView.setVisibility(View.GONE);
                    cutBlurView.setVisibility(View.GONE);
                    rectView.setVisibility(View.GONE);
                }
                else if (currentMode.equals("Ract"))
                {

                    if (rectView.animator != null)
                    {
                        rectView.animator.cancel();
                    }
                    if (circleView.fadeAnimator != null)
                    {
                        circleView.fadeAnimator.cancel();
                    }
                    rectView.strokePaint.setAlpha(255);
                    rectView.fillPaint.setAlpha(255);
                    rectView.dashPaint.setAlpha(255);
                    rectView.invalidate();

                    overlayImage.setVisibility(View.VISIBLE);
                    eraseLayout.setVisibility(View.GONE);
                    blurEraseLayout.setVisibility(View.GONE);
                    rectView.setVisibility(View.VISIBLE);
                    circleView.setVisibility(View.GONE);
                    eraserView.setVisibility(View.GONE);
                    blurEraserView.setVisibility(View.GONE);
                    cutBlurView.setVisibility(View.GONE);
                }
                else if (currentMode.equals("cutePasteErase"))
                {
                    // Records that the cut view is already in MODE 0. saveImage then leaves it
                    // alone, and the dismiss listener does not restore MODE 3.
                    this.cutPasteFlag = "yes";
                    this.cutBlurView.setMODE(0);
                    this.cutBlurView.invalidate();
                    overlayImage.setVisibility(View.VISIBLE);
                    eraseLayout.setVisibility(View.GONE);
                    blurEraseLayout.setVisibility(View.GONE);
                    eraserView.setVisibility(View.GONE);
                    circleView.setVisibility(View.GONE);
                    rectView.setVisibility(View.GONE);
                    blurEraserView.setVisibility(View.GONE);
                    cutBlurView.setVisibility(View.VISIBLE);
                }
                blurTypeLayout.setVisibility(View.VISIBLE);
                setSelected(R.id.layBlurType);
                Log.e("s6", "" + savedPrefs.getString("blurtype", ""));
                if (savedPrefs.getString("blurtype", "").equals(""))
                {
                    tutorialDialog("blurtype");
                }
                return;
            // Circle tool: the overlay shows the blur and circleView draws its guide. The animator
            // reset below matches the one in the blur-type case, so the guide appears fully
            // opaque.
            case R.id.layCircle:
                this.currentMode = "circle";
                cutPasteFlag = "no";
                this.eraseLayout.setVisibility(View.GONE);
                this.blurEraseLayout.setVisibility(View.GONE);
                this.blurTypeLayout.setVisibility(View.GONE);
                this.cutLayout.setVisibility(View.GONE);
                this.overlayImage.setVisibility(View.VISIBLE);

                this.circleIcon.setBackgroundResource(R.drawable.circle_wh);
                this.linearIcon.setBackgroundResource(R.drawable.linear_wh);
                this.eraseIcon.setBackgroundResource(R.drawable.erase_wh);
                this.blurIcon.setBackgroundResource(R.drawable.blur_wh);
                this.blurOptionsIcon.setBackgroundResource(R.drawable.blur_options_wh);
                this.freestyleIcon.setBackgroundResource(R.drawable.freestyl_wh);

                setSelected(R.id.layCircle);
                this.rectView.setVisibility(View.GONE);
                this.eraserView.setVisibility(View.GONE);
                this.blurEraserView.setVisibility(View.GONE);
                this.cutBlurView.setVisibility(View.GONE);

                if (this.rectView.animator != null)
                {
                    this.rectView.animator.cancel();
                }
                if (this.circleView.fadeAnimator != null)
                {
                    this.circleView.fadeAnimator.cancel();
                }
                this.circleView.setVisibility(View.VISIBLE);
                this.circleView.strokePaint.setAlpha(255);// stroke paint transparency
                this.circleView.fillPaint.setAlpha(255);//fill paint transparency
                this.circleView.dashPaint.setAlpha(255);
                this.circleView.invalidate();

                Log.e("s1", "" + savedPrefs.getString("circle", ""));
                if (savedPrefs.getString("circle", "").equals(""))
                {
                    tutorialDialog("circle");
                }
                return;
            // Cut tool: clears earlier paths, returns the view to MODE 3 with the plain photo,
            // routes undo/redo to the third pair (undo2 and redo2) and turns on touch clearing.
            // cutPasteFlag is reset to "no", so a later save switches MODE for the capture.
            case R.id.layCute:
                cutBlurView.clearAllChanges();
                this.cutBlurView.setMODE(3);
                this.cutBlurView.setImageBitmap(baseBitmap);
                this.cutBlurView.invalidate();
                this.cutBlurView.setUndoRedoListener(new DrawerCutBlurView.UndoRedoListener()
                {
                    public void enableRedo(boolean isEnabled, int count)
                    {
                        if (isEnabled)
                        {
                            setBGDrawable(cutRedoText, count, cutRedoButton, R.drawable.redo, isEnabled);
                        }
                        else
                        {
                            setBGDrawable(cutRedoText, count, cutRedoButton, R.drawable.redo, isEnabled);
                        }
                    }

                    public void enableUndo(boolean isEnabled, int count)
                    {
                        if (isEnabled)
                        {
                            setBGDrawable(cutUndoText, count, cutUndoButton, R.drawable.undo, isEnabled);
                        }
                        else
                        {
                            setBGDrawable(cutUndoText, count, cutUndoButton, R.drawable.undo, isEnabled);
                        }
                    }
                });
                this.overlayImage.setImageBitmap(currentBitmap);
                this.overlayImage.setVisibility(View.VISIBLE);
                this.currentMode = "cutePasteErase";
                cutPasteFlag = "no";

                this.circleIcon.setBackgroundResource(R.drawable.circle_wh);
                this.linearIcon.setBackgroundResource(R.drawable.linear_wh);
                this.eraseIcon.setBackgroundResource(R.drawable.erase_wh);
                this.blurIcon.setBackgroundResource(R.drawable.blur_wh);
                this.blurOptionsIcon.setBackgroundResource(R.drawable.blur_options_wh);
                this.freestyleIcon.setBackgroundResource(R.drawable.freestyl_wh);

                this.eraseLayout.setVisibility(View.GONE);
                this.blurEraseLayout.setVisibility(View.GONE);
                this.blurTypeLayout.setVisibility(View.GONE);
                this.cutLayout.setVisibility(View.VISIBLE);
                setSelected(R.id.layCute);
                this.circleView.setVisibility(View.GONE);
                this.rectView.setVisibility(View.GONE);
                this.eraserView.setVisibility(View.GONE);
                this.blurEraserView.setVisibility(View.GONE);
                this.cutBlurView.setVisibility(View.VISIBLE);
                this.cutBlurView.enableTouchClear(true);
                Log.e("s5", "" + savedPrefs.getString("cut", ""));
                if (savedPrefs.getString("cut", "").equals(""))
                {
                    tutorialDialog("cut");
                }
                return;
            // Focus eraser: clears its history, routes undo/redo to the first pair through
            // EraserUndoRedoListener and loads currentBitmap. The overlay is hidden because this
            // view paints the blur itself.
            case R.id.layErase:
                eraserView.clearAllChanges();
                this.eraserView.invalidate();
                this.eraserView.setUndoRedoListener(new EraserUndoRedoListener());
                this.circleIcon.setBackgroundResource(R.drawable.circle_wh);
                this.linearIcon.setBackgroundResource(R.drawable.linear_wh);
                this.eraseIcon.setBackgroundResource(R.drawable.erase_wh);
                this.blurIcon.setBackgroundResource(R.drawable.blur_wh);
                this.blurOptionsIcon.setBackgroundResource(R.drawable.blur_options_wh);
                this.freestyleIcon.setBackgroundResource(R.drawable.freestyl_wh);
                this.eraserView.setImageBitmap(currentBitmap);
                this.currentMode = "Erase";
                cutPasteFlag = "no";
                this.overlayImage.setVisibility(View.GONE);
                this.eraseLayout.setVisibility(View.VISIBLE);
                this.blurEraseLayout.setVisibility(View.GONE);
                this.blurTypeLayout.setVisibility(View.GONE);
                this.cutLayout.setVisibility(View.GONE);
                setSelected(R.id.layErase);
                this.circleView.setVisibility(View.GONE);
                this.rectView.setVisibility(View.GONE);
                this.blurEraserView.setVisibility(View.GONE);
                this.cutBlurView.setVisibility(View.GONE);
                this.eraserView.setVisibility(View.VISIBLE);
                Log.e("s3", "" + savedPrefs.getString("pfocus", ""));
                if (savedPrefs.getString("pfocus", "").equals(""))
                {
                    tutorialDialog("pfocus");
                }
                return;
            // Rectangle tool, stored as mode "Ract". It mirrors the circle case, with rectView as
            // the visible guide and the same animator and paint reset.
            case R.id.layRect:
                this.currentMode = "Ract";
                cutPasteFlag = "no";
                this.eraseLayout.setVisibility(View.GONE);
                this.blurEraseLayout.setVisibility(View.GONE);
                this.blurTypeLayout.setVisibility(View.GONE);
                this.cutLayout.setVisibility(View.GONE);
                this.circleIcon.setBackgroundResource(R.drawable.circle_wh);
                this.linearIcon.setBackgroundResource(R.drawable.linear_wh);
                this.eraseIcon.setBackgroundResource(R.drawable.erase_wh);
                this.blurIcon.setBackgroundResource(R.drawable.blur_wh);
                this.blurOptionsIcon.setBackgroundResource(R.drawable.blur_options_wh);
                this.freestyleIcon.setBackgroundResource(R.drawable.freestyl_wh);
                setSelected(R.id.layRect);
                if (this.rectView.animator != null)
                {
                    this.rectView.animator.cancel();
                }
                if (this.circleView.fadeAnimator != null)
                {
                    this.circleView.fadeAnimator.cancel();
                }
                this.overlayImage.setVisibility(View.VISIBLE);
                this.circleView.setVisibility(View.GONE);
                this.eraserView.setVisibility(View.GONE);
                this.blurEraserView.setVisibility(View.GONE);
                this.cutBlurView.setVisibility(View.GONE);
                this.rectView.setVisibility(View.VISIBLE);
                this.rectView.strokePaint.setAlpha(255);
                this.rectView.fillPaint.setAlpha(255);
                this.rectView.dashPaint.setAlpha(255);
                this.rectView.invalidate();

                Log.e("s2", "" + savedPrefs.getString("ract", ""));
                if (savedPrefs.getString("ract", "").equals(""))
                {
                    tutorialDialog("ract");
                }
                return;
            // Chooses whether the cut keeps the inside or the outside of the drawn path, and shows
            // the overlay again in case a tool had hidden it. Exceptions from the cut view are
            // printed, so the tap is dropped instead of closing the app.
            case R.id.lay_cutInside:
                try
                {
                    this.overlayImage.setVisibility(View.VISIBLE);
                    this.cutBlurView.enableInsideCut(true);
                    return;
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                    return;
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                    return;
                }
            case R.id.lay_cutOutside:
                try
                {
                    this.overlayImage.setVisibility(View.VISIBLE);
                    this.cutBlurView.enableInsideCut(false);
                    return;
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                    return;
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                    return;
                }
            // Each undo or redo shows a non-cancelable dialog and starts a worker thread. The
            // worker posts the change to the UI thread with runOnUiThread, because views may only
            // be changed there, waits 500 ms, then dismisses the dialog. The pairs map to
            // eraserView (undo, redo), blurEraserView (undo1, redo1) and cutBlurView (undo2,
            // redo2).
            case R.id.undo:
                dialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                dialog.setCancelable(false);
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            runOnUiThread(new EraserUndoRunnable());
                            Thread.sleep(500);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    // Named local class for the posted action; it calls undoChange on the focus
                    // eraser.
                    class EraserUndoRunnable implements Runnable
                    {
                        EraserUndoRunnable()
                        {
                        }

                        public void run()
                        {
                            eraserView.undoChange();
                        }
                    }
                }).start();
                return;
            case R.id.redo:
                dialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                dialog.setCancelable(false);
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            runOnUiThread(new EraserRedoRunnable());
                            Thread.sleep(500);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    // Posted action for the first redo button; it calls redoChange on the focus
                    // eraser.
                    class EraserRedoRunnable implements Runnable
                    {
                        EraserRedoRunnable()
                        {
                        }

                        public void run()
                        {
                            eraserView.redoChange();
                        }
                    }
                }).start();
                return;
            case R.id.undo1:
                dialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                dialog.setCancelable(false);
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            runOnUiThread(new BlurEraserUndoRunnable());
                            Thread.sleep(500);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    // Posted action for undo1; it calls undoChange on the blur eraser.
                    class BlurEraserUndoRunnable implements Runnable
                    {
                        BlurEraserUndoRunnable()
                        {
                        }

                        public void run()
                        {
                            blurEraserView.undoChange();
                        }
                    }
                }).start();
                return;
            case R.id.redo1:
                dialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                dialog.setCancelable(false);
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            runOnUiThread(new BlurEraserRedoRunnable());
                            Thread.sleep(500);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    class BlurEraserRedoRunnable implements Runnable
                    {
                        BlurEraserRedoRunnable()
                        {
                        }

                        public void run()
                        {
                            blurEraserView.redoChange();
                        }
                    }
                }).start();
                return;
            case R.id.undo2:
                dialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                dialog.setCancelable(false);
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            runOnUiThread(new CutUndoRunnable());
                            Thread.sleep(500);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    // Posted action for undo2; it calls undoChange on the cut view.
                    class CutUndoRunnable implements Runnable
                    {
                        CutUndoRunnable()
                        {
                        }

                        public void run()
                        {
                            cutBlurView.undoChange();
                        }
                    }
                }).start();
                return;
            case R.id.redo2:
                dialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                dialog.setCancelable(false);
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            runOnUiThread(new CutRedoRunnable());
                            Thread.sleep(500);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    class CutRedoRunnable implements Runnable
                    {
                        CutRedoRunnable()
                        {
                        }

                        public void run()
                        {
                            cutBlurView.redoChange();
                        }
                    }
                }).start();
                return;
            default:
                return;
        }
    }

    /**
     * The window feature and fullscreen flag are set before setContentView, since a window feature
     * cannot be requested once content exists. init needs the inflated layout, so it runs last.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_overlays);
        init();
    }

    /**
     * Routes seek changes by id. fromUser is ignored, so setProgress calls land here too. Progress
     * 0 is skipped on both brush bars, so brushSize stays within 1..50. All five blur-type bars
     * feed setBlurOpacity, and the mask bars have no case.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        switch (seekBar.getId())
        {
            case R.id.clear_seek:
                if (progress != 0)
                {
                    this.eraserView.brushSize = progress;
                    this.eraserView.invalidate();
                }
                break;
            case R.id.clear_seek1:
                if (progress != 0)
                {
                    this.blurEraserView.brushSize = progress;
                    this.blurEraserView.invalidate();
                }
                break;
            case R.id.seek_box:
                setBlurOpacity(progress);
                break;
            case R.id.seek_gausian:
                setBlurOpacity(progress);
                break;
            case R.id.seek_line:
                setBlurOpacity(progress);
                break;
            case R.id.seek_motion:
                setBlurOpacity(progress);
                break;
            case R.id.seek_pixcel:
                setBlurOpacity(progress);
                break;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
        seekBar.getId();
    }

    /**
     * Updates one undo or redo control: its background drawable, its enabled state and its count
     * label. Going through runOnUiThread lets drawing-view listeners call it from any thread; on
     * the UI thread it runs at once.
     */
    public void setBGDrawable(final TextView countText, final int count, final Button btn, final int resid, final boolean isEnabled)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                btn.setBackgroundResource(resid);
                btn.setEnabled(isEnabled);
                countText.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Highlights the tab whose id matches and gives every other tab the plain background. An id
     * not among the six leaves all tabs plain.
     */
    public void setSelected(int id)
    {
        int i = 0;
        while (i < this.toolLayouts.length)
        {
            if (this.toolLayouts[i].getId() == id)
            {
                this.toolLayouts[i].setBackgroundResource(R.drawable.background_selected);
            }
            else
            {
                this.toolLayouts[i].setBackgroundResource(R.drawable.background_black);
            }
            i++;
        }
    }

    /**
     * Marks the matching blur-kind button and shows only the seek bar at the same index, hiding
     * the other four. For example, R.id.imag_blur_box is index 3, so seek_box is the one shown.
     */
    public void setSelectedImg(int id)
    {
        int i = 0;
        while (i < this.blurTypeButtons.length)
        {
            if (this.blurTypeButtons[i].getId() == id)
            {
                this.blurTypeButtons[i].setBackgroundResource(R.drawable.colorimg);
                this.blurTypeSeekBars[i].setVisibility(View.VISIBLE);
            }
            else
            {
                this.blurTypeButtons[i].setBackgroundResource(R.drawable.trans);
                this.blurTypeSeekBars[i].setVisibility(View.GONE);
            }
            i++;
        }
    }

    /**
     * Shows the hint dialog for one tool key, with that key's text and only its own checkbox
     * visible. Ticking the checkbox before OK stores "yes" under the key, and the tab checks in
     * onClick then stop showing it. "saveCheck" shows text only. The dialog is not cancelable, so
     * OK is the only way out.
     */
    public void tutorialDialog(final String str)
    {
        final Dialog dg = new Dialog(EffectsActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dg.setContentView(R.layout.tutorial_dialog);// Layout Name
        dg.setCancelable(false);
        ((TextView) dg.findViewById(R.id.txt_free)).setTypeface(Typeface.DEFAULT);
        final CheckBox ckBox_cut = (CheckBox) dg.findViewById(R.id.ckBox_free);
        final CheckBox ckBox_cir = (CheckBox) dg.findViewById(R.id.ckBox_circlr);
        final CheckBox ckBox_lin = (CheckBox) dg.findViewById(R.id.ckBox_linear);
        final CheckBox ckBox_focs = (CheckBox) dg.findViewById(R.id.ckBox_pfocus);
        final CheckBox ckBox_blur = (CheckBox) dg.findViewById(R.id.ckBox_pblur);
        final CheckBox ckBox_blurType = (CheckBox) dg.findViewById(R.id.ckBox_blurtype);
        Button btn_ok = (Button) dg.findViewById(R.id.ok);// layout button name
        ckBox_cut.setTypeface(Typeface.DEFAULT);
        ckBox_cir.setTypeface(Typeface.DEFAULT);
        ckBox_lin.setTypeface(Typeface.DEFAULT);
        ckBox_focs.setTypeface(Typeface.DEFAULT);
        ckBox_blur.setTypeface(Typeface.DEFAULT);
        ckBox_blurType.setTypeface(Typeface.DEFAULT);
        btn_ok.setTypeface(Typeface.DEFAULT);
        Log.e("str", "" + str);
        // circle and ract share one text resource. Only the visible checkbox differs, so each hint
        // is recorded under its own key.
        if (str.equals("circle"))
        {
            ((TextView) dg.findViewById(R.id.txt_free)).setText(getResources().getString(R.string.txt_txtDialog2));// String Name
            ckBox_cut.setVisibility(View.GONE);
            ckBox_cir.setVisibility(View.VISIBLE);
            ckBox_lin.setVisibility(View.GONE);
            ckBox_focs.setVisibility(View.GONE);
            ckBox_blur.setVisibility(View.GONE);
            ckBox_blurType.setVisibility(View.GONE);
        }
        else if (str.equals("ract"))
        {
            ((TextView) dg.findViewById(R.id.txt_free)).setText(getResources().getString(R.string.txt_txtDialog2));// String Name
            ckBox_cut.setVisibility(View.GONE);
            ckBox_cir.setVisibility(View.GONE);
            ckBox_lin.setVisibility(View.VISIBLE);
            ckBox_focs.setVisibility(View.GONE);
            ckBox_blur.setVisibility(View.GONE);
            ckBox_blurType.setVisibility(View.GONE);
        }
        else if (str.equals("pfocus"))
        {
            ((TextView) dg.findViewById(R.id.txt_free)).setText(getResources().getString(R.string.txt_txtDialog4));// String Name
            ckBox_cut.setVisibility(View.GONE);
            ckBox_cir.setVisibility(View.GONE);
            ckBox_lin.setVisibility(View.GONE);
            ckBox_focs.setVisibility(View.VISIBLE);
            ckBox_blur.setVisibility(View.GONE);
            ckBox_blurType.setVisibility(View.GONE);
        }
        else if (str.equals("pblur"))
        {
            ((TextView) dg.findViewById(R.id.txt_free)).setText(getResources().getString(R.string.txt_txtDialog5));// String Name
            ckBox_cut.setVisibility(View.GONE);
            ckBox_cir.setVisibility(View.GONE);
            ckBox_lin.setVisibility(View.GONE);
            ckBox_focs.setVisibility(View.GONE);
            ckBox_blur.setVisibility(View.VISIBLE);
            ckBox_blurType.setVisibility(View.GONE);
        }
        else if (str.equals("cut"))
        {
            ((TextView) dg.findViewById(R.id.txt_free)).setText(getResources().getString(R.string.txt_txtDialog1));// String Name
            ckBox_cut.setVisibility(View.VISIBLE);
            ckBox_cir.setVisibility(View.GONE);
            ckBox_lin.setVisibility(View.GONE);
            ckBox_focs.setVisibility(View.GONE);
            ckBox_blur.setVisibility(View.GONE);
            ckBox_blurType.setVisibility(View.GONE);
        }
        else if (str.equals("blurtype"))
        {
            ((TextView) dg.findViewById(R.id.txt_free)).setText(getResources().getString(R.string.txt_txtDialog6));// String Name
            ckBox_cut.setVisibility(View.GONE);
            ckBox_cir.setVisibility(View.GONE);
            ckBox_lin.setVisibility(View.GONE);
            ckBox_focs.setVisibility(View.GONE);
            ckBox_blur.setVisibility(View.GONE);
            ckBox_blurType.setVisibility(View.VISIBLE);
        }
        else if (str.equals("saveCheck"))
        {
            ((TextView) dg.findViewById(R.id.txt_free)).setText(getResources().getString(R.string.txt_txtDialog7));// String Name
            ckBox_cut.setVisibility(View.GONE);
            ckBox_cir.setVisibility(View.GONE);
            ckBox_lin.setVisibility(View.GONE);
            ckBox_focs.setVisibility(View.GONE);
            ckBox_blur.setVisibility(View.GONE);
            ckBox_blurType.setVisibility(View.GONE);
        }

        // Click event for single button
        btn_ok.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // For saveCheck, OK only stops the shake started in onClick. Nothing is stored, so
                // the same hint returns on each refused save.
                if (str.equals("saveCheck"))
                {
                    shakeAnimation.cancel();
                }
                else
                {
                    // Each ticked checkbox commits "yes" under its key at once. The hidden
                    // checkboxes are GONE and cannot be ticked by the user.
                    if (ckBox_cut.isChecked())
                    {
                        prefsEditor.putString("cut", "yes");
                        prefsEditor.commit();
                    }
                    if (ckBox_cir.isChecked())
                    {
                        prefsEditor.putString("circle", "yes");
                        prefsEditor.commit();
                    }
                    if (ckBox_lin.isChecked())
                    {
                        prefsEditor.putString("ract", "yes");
                        prefsEditor.commit();
                    }
                    if (ckBox_focs.isChecked())
                    {
                        prefsEditor.putString("pfocus", "yes");
                        prefsEditor.commit();
                    }
                    if (ckBox_blur.isChecked())
                    {
                        prefsEditor.putString("pblur", "yes");
                        prefsEditor.commit();
                    }
                    if (ckBox_blurType.isChecked())
                    {
                        prefsEditor.putString("blurtype", "yes");
                        prefsEditor.commit();
                    }
                }
                dg.dismiss();

            }
        });


        dg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dg.show();
    }

    /**
     * Resizes the stacked-image container to the fitted baseBitmap and reveals the original and
     * overlay images. init runs it through post, so the change lands on the next layout pass.
     */
    class CompleteImageLayoutRunnable implements Runnable
    {
        CompleteImageLayoutRunnable()
        {
        }

        public void run()
        {
            EffectsActivity.this.completeImageLayout.getLayoutParams().width = EffectsActivity.this.baseBitmap.getWidth();
            EffectsActivity.this.completeImageLayout.getLayoutParams().height = EffectsActivity.this.baseBitmap.getHeight();
            EffectsActivity.this.completeImageLayout.requestLayout();
            EffectsActivity.this.completeImageLayout.postInvalidate();
            EffectsActivity.this.originalImage.setVisibility(View.VISIBLE);
            EffectsActivity.this.overlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives undo/redo availability and counts from the focus eraser and shows them on the first
     * undo/redo pair through setBGDrawable.
     */
    class EraserUndoRedoListener implements DrawerEraserView.UndoRedoListener
    {
        EraserUndoRedoListener()
        {
        }

        public void enableRedo(boolean isEnabled, int count)
        {
            if (isEnabled)
            {
                setBGDrawable(EffectsActivity.this.redoText, count, EffectsActivity.this.redoButton, R.drawable.redo, isEnabled);
            }
            else
            {
                setBGDrawable(EffectsActivity.this.redoText, count, EffectsActivity.this.redoButton, R.drawable.redo, isEnabled);
            }
        }

        public void enableUndo(boolean isEnabled, int count)
        {
            if (isEnabled)
            {
                setBGDrawable(EffectsActivity.this.undoText, count, EffectsActivity.this.undoButton, R.drawable.undo, isEnabled);
            }
            else
            {
                setBGDrawable(EffectsActivity.this.undoText, count, EffectsActivity.this.undoButton, R.drawable.undo, isEnabled);
            }
        }
    }

    /**
     * Computes the blurred bitmaps off the UI thread and installs them afterwards. computeBlurs
     * always builds the selected kind and, while needsBlurCompute is true, the other four too.
     * showResult, on the UI thread, then fits the selected blur to the screen and pushes it to
     * every drawing view.
     */
    private class LongOperation extends AsyncTask
    {
        ProgressDialog progressDialog;
        Bitmap result;

        private LongOperation()
        {
        }

        /**
         * Picks the kind from the first "yes" in the order simple, line, glass, box; anything
         * else, pixl included, uses the pixel blur. Every kind starts from baseBitmap. The radial
         * blur is centred at half width and half height, for example (540, 360) on a 1080 x 720
         * bitmap. The flag is cleared only once all five exist.
         */
        protected Bitmap computeBlurs(String... params)
        {
            String simple = EffectsActivity.this.savedPrefs.getString("simple", "");
            String line = EffectsActivity.this.savedPrefs.getString("line", "");
            String box = EffectsActivity.this.savedPrefs.getString("box", "");
            String glass = EffectsActivity.this.savedPrefs.getString("glass", "");
            if (simple.equals("yes"))
            {
                EffectsActivity.this.fastBlurBitmap = ExifUtils.fastBlur(EffectsActivity.this.baseBitmap, 1.0f, 60);
                this.result = EffectsActivity.this.fastBlurBitmap;
                // The selected kind is built first, so result is set even when the other four are
                // skipped on a later run.
                if (EffectsActivity.this.needsBlurCompute)
                {
                    EffectsActivity.this.radialBlurBitmap = RadialBlur.doRadialBlur(EffectsActivity.this.baseBitmap, EffectsActivity.this.baseBitmap.getWidth() / 2, EffectsActivity.this.baseBitmap.getHeight() / 2, 0.02f);
                    EffectsActivity.this.gaussianBlurBitmap = EffectsActivity.this.gaussianBlur();
                    EffectsActivity.this.boxBlurBitmap = EffectsActivity.this.boxBlur();
                    EffectsActivity.this.pixelBlurBitmap = EffectsActivity.this.pixelBlur();
                    EffectsActivity.this.needsBlurCompute = false;
                }
            }
            else if (line.equals("yes"))
            {
                EffectsActivity.this.radialBlurBitmap = RadialBlur.doRadialBlur(EffectsActivity.this.baseBitmap, EffectsActivity.this.baseBitmap.getWidth() / 2, EffectsActivity.this.baseBitmap.getHeight() / 2, 0.02f);
                this.result = EffectsActivity.this.radialBlurBitmap;
                if (EffectsActivity.this.needsBlurCompute)
                {
                    EffectsActivity.this.fastBlurBitmap = ExifUtils.fastBlur(EffectsActivity.this.baseBitmap, 1.0f, 60);
                    EffectsActivity.this.gaussianBlurBitmap = EffectsActivity.this.gaussianBlur();
                    EffectsActivity.this.boxBlurBitmap = EffectsActivity.this.boxBlur();
                    EffectsActivity.this.pixelBlurBitmap = EffectsActivity.this.pixelBlur();
                    EffectsActivity.this.needsBlurCompute = false;
                }
            }
            else if (glass.equals("yes"))
            {
                EffectsActivity.this.gaussianBlurBitmap = EffectsActivity.this.gaussianBlur();
                this.result = EffectsActivity.this.gaussianBlurBitmap;
                if (EffectsActivity.this.needsBlurCompute)
                {
                    EffectsActivity.this.fastBlurBitmap = ExifUtils.fastBlur(EffectsActivity.this.baseBitmap, 1.0f, 60);
                    EffectsActivity.this.radialBlurBitmap = RadialBlur.doRadialBlur(EffectsActivity.this.baseBitmap, EffectsActivity.this.baseBitmap.getWidth() / 2, EffectsActivity.this.baseBitmap.getHeight() / 2, 0.02f);
                    EffectsActivity.this.boxBlurBitmap = EffectsActivity.this.boxBlur();
                    EffectsActivity.this.pixelBlurBitmap = EffectsActivity.this.pixelBlur();
                    EffectsActivity.this.needsBlurCompute = false;
                }
            }
            else if (box.equals("yes"))
            {
                EffectsActivity.this.boxBlurBitmap = EffectsActivity.this.boxBlur();
                this.result = EffectsActivity.this.boxBlurBitmap;
                if (EffectsActivity.this.needsBlurCompute)
                {
                    EffectsActivity.this.fastBlurBitmap = ExifUtils.fastBlur(EffectsActivity.this.baseBitmap, 1.0f, 60);
                    EffectsActivity.this.radialBlurBitmap = RadialBlur.doRadialBlur(EffectsActivity.this.baseBitmap, EffectsActivity.this.baseBitmap.getWidth() / 2, EffectsActivity.this.baseBitmap.getHeight() / 2, 0.02f);
                    EffectsActivity.this.gaussianBlurBitmap = EffectsActivity.this.gaussianBlur();
                    EffectsActivity.this.pixelBlurBitmap = EffectsActivity.this.pixelBlur();
                    EffectsActivity.this.needsBlurCompute = false;
                }
            }
            else
            {
                EffectsActivity.this.pixelBlurBitmap = EffectsActivity.this.pixelBlur();
                this.result = EffectsActivity.this.pixelBlurBitmap;
                if (EffectsActivity.this.needsBlurCompute)
                {
                    EffectsActivity.this.fastBlurBitmap = ExifUtils.fastBlur(EffectsActivity.this.baseBitmap, 1.0f, 60);
                    EffectsActivity.this.radialBlurBitmap = RadialBlur.doRadialBlur(EffectsActivity.this.baseBitmap, EffectsActivity.this.baseBitmap.getWidth() / 2, EffectsActivity.this.baseBitmap.getHeight() / 2, 0.02f);
                    EffectsActivity.this.gaussianBlurBitmap = EffectsActivity.this.gaussianBlur();
                    EffectsActivity.this.boxBlurBitmap = EffectsActivity.this.boxBlur();
                    EffectsActivity.this.needsBlurCompute = false;
                }
            }
            // Returns only the selected kind. The other four reach the screen through the activity
            // fields that showResult reads.
            return this.result;
        }

        /**
         * Closes the wait dialog, fits the selected blur into currentBitmap and sizes the
         * container to it, then fills the five kind thumbnails. Every drawing view gets the new
         * bitmap, while the cut and blur-erase views are given the plain baseBitmap as their
         * image. needsReload is set again, so a later init can start another run.
         */
        protected void showResult(Bitmap result)
        {
            this.progressDialog.dismiss();
            EffectsActivity.this.currentBitmap = ImageUtils.resizeBitmap(result, (int) EffectsActivity.this.screenWidth, (int) EffectsActivity.this.availableHeight);
            Log.e("width now 2", EffectsActivity.this.currentBitmap.getWidth() + " ," + EffectsActivity.this.currentBitmap.getHeight());
            EffectsActivity.this.completeImageLayout.getLayoutParams().width = EffectsActivity.this.currentBitmap.getWidth();
            EffectsActivity.this.completeImageLayout.getLayoutParams().height = EffectsActivity.this.currentBitmap.getHeight();
            EffectsActivity.this.completeImageLayout.requestLayout();
            EffectsActivity.this.completeImageLayout.postInvalidate();
            EffectsActivity.this.overlayImage.setImageBitmap(result);
            EffectsActivity.this.fastBlurThumb.setImageBitmap(EffectsActivity.this.fastBlurBitmap);
            EffectsActivity.this.radialBlurThumb.setImageBitmap(EffectsActivity.this.radialBlurBitmap);
            EffectsActivity.this.gaussianBlurThumb.setImageBitmap(EffectsActivity.this.gaussianBlurBitmap);
            EffectsActivity.this.boxBlurImage.setImageBitmap(EffectsActivity.this.boxBlurBitmap);
            EffectsActivity.this.pixelBlurImage.setImageBitmap(EffectsActivity.this.pixelBlurBitmap);
            EffectsActivity.this.needsReload = true;
            EffectsActivity.this.blurEraserView.setImageBitmap(EffectsActivity.this.baseBitmap);
            EffectsActivity.this.circleView.setValuesOnCanvas(EffectsActivity.this.circleRadius, EffectsActivity.this.currentBitmap, EffectsActivity.this.overlayImage, EffectsActivity.this.focusRadius, EffectsActivity.this.screenWidth);
            EffectsActivity.this.rectView.setValuesOnCanvas(EffectsActivity.this.circleRadius, EffectsActivity.this.currentBitmap, EffectsActivity.this.overlayImage, EffectsActivity.this.focusRadius, EffectsActivity.this.screenWidth);
            EffectsActivity.this.eraserView.setValuesOnCanvas(EffectsActivity.this.currentBitmap, EffectsActivity.this.overlayImage, EffectsActivity.this.focusRadius, EffectsActivity.this.clearSeek.getProgress(), EffectsActivity.this.maskSeek.getProgress(), true);
            EffectsActivity.this.blurEraserView.setValuesOnCanvas(EffectsActivity.this.currentBitmap, EffectsActivity.this.overlayImage, EffectsActivity.this.focusRadius, EffectsActivity.this.blurClearSeek.getProgress(), EffectsActivity.this.blurMaskSeek.getProgress(), false);
            EffectsActivity.this.cutBlurView.setImageBitmap(EffectsActivity.this.baseBitmap);
            EffectsActivity.this.cutBlurView.enableTouchClear(false);
            EffectsActivity.this.cutBlurView.setMODE(3);
            EffectsActivity.this.cutBlurView.setRadius(20);
            EffectsActivity.this.cutBlurView.setOffset(0);
            EffectsActivity.this.cutBlurView.invalidate();
            EffectsActivity.this.circleView.invalidate();
            EffectsActivity.this.blurEraserView.invalidate();
            EffectsActivity.this.rectView.invalidate();
            EffectsActivity.this.eraserView.invalidate();
            EffectsActivity.this.cutBlurView.invalidate();
        }

        /**
         * The raw AsyncTask hands params over as Object[]. The array given to execute is a
         * String[], so the cast holds.
         */
        protected Object doInBackground(Object[] arg0)
        {
            return computeBlurs((String[]) arg0);
        }

        protected void onPostExecute(Object result)
        {
            showResult((Bitmap) result);
        }

        /**
         * Runs on the UI thread before doInBackground, so the non-cancelable dialog is up while
         * the blurs are made. showResult dismisses it.
         */
        protected void onPreExecute()
        {
            this.progressDialog = new ProgressDialog(EffectsActivity.this);
            this.progressDialog.setMessage(EffectsActivity.this.getResources().getString(R.string.plzwait));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
