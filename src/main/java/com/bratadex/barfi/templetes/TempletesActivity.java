/*
 * Takes the bitmap left in CropActivity.finalBitmap, scales it to fit the screen minus a 120dp
 * band, and shows it as two stacked layers: bottomImage and a TutorialView inside blurContainer.
 * One layer holds the sharp bitmap and the other a NativeStackBlur copy. blurMode, isShapeSelected
 * and the isblurimage/isoriginalimage pair decide which layer is blurred. The static custom_shape
 * records which of 33 shape buttons was tapped, and releasing the seek bar re-blurs originalBitmap
 * at its radius. Saving waits five seconds behind a progress dialog, draws the root1 layout into a
 * bitmap, writes it as a JPEG, registers it with MediaStore and passes its Uri to
 * ShareImageActivity.
 */
package com.bratadex.barfi.templetes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratadex.barfi.R;
import com.bratadex.barfi.blureffects.CropActivity;
import com.bratadex.barfi.blureffects.ShareImageActivity;
import com.commit451.nativestackblur.NativeStackBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lifecycle callbacks own the local-broadcast receiver and the cache cleanup. Everything else runs
 * from click listeners, short AsyncTasks and the customshape dispatcher, and they all share the
 * same bitmap and view fields. View changes are made on the UI thread.
 */
public class TempletesActivity extends Activity {

    /**
     * Lower layer. It holds originalBitmap while the blurred copy sits in the overlay (blurMode
     * 0), and blurredBitmap in the reverse arrangement (blurMode 1).
     */
    ImageView bottomImage;
    /**
     * Holds only tutorialView. Every rebuild calls removeAllViews before addView, because adding a
     * view that still has a parent throws IllegalStateException.
     */
    RelativeLayout blurContainer;
    /**
     * Scaled copy of the crop result, made in onCreate. Every blur starts from this bitmap and
     * never from an already blurred one, so radii do not stack.
     */
    Bitmap originalBitmap;
    /**
     * Latest blur result: radius 60 after onCreate, then whatever blur() receives after a seek-bar
     * release.
     */
    Bitmap blurredBitmap;
    /**
     * A single instance reused across all rebuilds; init is called with the bitmap it should show
     * each time it is re-added.
     */
    TutorialView tutorialView;
    /**
     * Pixel size of the display. onCreate cuts screenHeight by 120dp before using the pair as the
     * box the photo must fit.
     */
    int screenWidth, screenHeight;
    ImageButton blurImageButton;

    /**
     * Number of the shape button last tapped, 1 to 33, written by customshape. Because it is
     * static it outlives this activity, which is why onCreate sets it back to 1.
     */
    public static int custom_shape = 1;
    /**
     * Static. Hidden when the activity is created and set to GONE by saveImage just before the
     * layout is captured.
     */
    static TextView waterMarkView;
    /**
     * The root1 layout, which getScreenShot captures. onCreate sizes it to the scaled bitmap, so
     * the capture matches the image area.
     */
    RelativeLayout screenshotLayout;
    Button noButton, yesButton;
    RelativeLayout exitLayout;
    ImageButton returnButton;
    /**
     * The selected button shows the sic25 drawable. selectedshape blanks all 33 first, so at most
     * one shows it.
     */
    ImageButton shapeButton1, shapeButton2, shapeButton3, shapeButton4, shapeButton5, shapeButton6, shapeButton7,
            shapeButton8, shapeButton9, shapeButton10, shapeButton11, shapeButton12, shapeButton13, shapeButton14,
            shapeButton15, shapeButton16, shapeButton17, shapeButton18, shapeButton19, shapeButton20, shapeButton21,
            shapeButton22, shapeButton23, shapeButton24, shapeButton25, shapeButton26, shapeButton27, shapeButton28,
            shapeButton29, shapeButton30, shapeButton31, shapeButton32, shapeButton33;

    RelativeLayout returnLayout;
    /**
     * Gate read by the ad-loaded receiver: showFullscreenAd_Share is called from there only while
     * this is false.
     */
    boolean isAdShown = false;
    /**
     * Its progress is used directly as the NativeStackBlur radius when the thumb is released.
     */
    SeekBar blurSeekBar;
    TextView saveText, returnText;

    RelativeLayout topLayer;

    /**
     * Arrangement flags read by blur(). When isblurimage is true and isoriginalimage is false, the
     * blur goes in the overlay; in the reverse case the sharp photo does. BlurToggleClickListener
     * always sets the two to opposite values.
     */
    public boolean isblurimage = true;
    public boolean isoriginalimage = false;
    /**
     * Panel that the return controls and the cancel button show and hide; its visibility is the
     * only state those toggles keep.
     */
    RelativeLayout adLayout;
    ImageButton adCancelButton;
    RelativeLayout doneLayout;
    ImageButton doneButton;
    HorizontalScrollView shapeScrollView;
    private LinearLayout adView;

    /**
     * Receives the local broadcast with action AdLoadedNotification_share while it is registered,
     * from onStart until onStop.
     */
    private BroadcastReceiver mMessageReceiver_blurmask = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must attach extras, or getExtras() returns null and this line throws. A
            // missing adLoaded key reads as false.
            boolean b = intent.getExtras().getBoolean("adLoaded");
            System.out.println("Ad loaded ***********************");

            // Acts only when the ad reports it has loaded and isAdShown is still false.
            if (b) {
                if (isAdShown == false) {
                    showFullscreenAd_Share();
                }
            }
        }

    };
    Uri pendingUri = null;

    /**
     * Clears the app cache directory, the directory itself included, through deleteDir. Any
     * exception, such as one from a null listing, is swallowed so the calling lifecycle method
     * carries on.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete that returns true only if everything was removed. A cache holding a/b.txt
     * deletes b.txt, then a, then the root. The first child that fails makes it return false at
     * once, leaving later siblings and all ancestors in place. A path that is neither a directory
     * nor a file, for example one that no longer exists, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // list() yields null on an I/O error, and that throws at children.length; deleteCache
            // catches it.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Reached only once every child is gone, since delete() refuses a directory that is
            // not empty.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * 0 means a sharp bottom with a blurred overlay; 1 means a blurred bottom with a sharp
     * overlay. BlurToggleClickListener flips it and every customshape case reads it.
     */
    int blurMode = 0;
    private ImageView back;
    private LinearLayout nativeAdContainer;
    /**
     * True exactly when blurMode is 1; the toggle uses it to decide which way to flip.
     */
    boolean isShapeSelected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before every findViewById call below, which would otherwise return null.
        setContentView(R.layout.activity_blur_mask);
        AdmobNativeAddLoad();
        custom_shape = 1;

        blurContainer = (RelativeLayout) findViewById(R.id.root2);
        bottomImage = (ImageView) findViewById(R.id.bottom);
        blurImageButton = (ImageButton) findViewById(R.id.blurimage);
        noButton = (Button) findViewById(R.id.no);
        yesButton = (Button) findViewById(R.id.yes);
        exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);
        returnButton = (ImageButton) findViewById(R.id.returnbutton);
        returnLayout = (RelativeLayout) findViewById(R.id.returnlayout);
        blurSeekBar = (SeekBar) findViewById(R.id.seekbar);

        // The shake runs until the ad panel is opened, which clears it; closing the panel starts
        // it again.
        returnButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shakeanim));
        saveText = (TextView) findViewById(R.id.savetxt);
        returnText = (TextView) findViewById(R.id.returntxt);
        waterMarkView = (TextView) findViewById(R.id.water1);
        waterMarkView.setVisibility(View.INVISIBLE);
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout2);
        adCancelButton = (ImageButton) findViewById(R.id.adcancel);
        // Raw pixel size, later used as the box the photo is fitted into.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenshotLayout = (RelativeLayout) findViewById(R.id.root1);
        doneLayout = (RelativeLayout) findViewById(R.id.donelayout);
        topLayer = (RelativeLayout) findViewById(R.id.top_layer);
        doneButton = (ImageButton) findViewById(R.id.donebutton);
        shapeScrollView = (HorizontalScrollView) findViewById(R.id.shapeblurscrollview);
        // Posted with a 100 ms delay so it runs after the views are laid out and the strip has
        // content to scroll through.
        shapeScrollView.postDelayed(new ShapeScrollRunnable(), 100);

        // The same method the ad receiver calls; here it runs once at creation, whatever isAdShown
        // holds.
        showFullscreenAd_Share();

        noButton.setOnClickListener(new ExitHideClickListener());

        yesButton.setOnClickListener(new ExitYesClickListener());

        shapeButton1 = (ImageButton) findViewById(R.id.shape1);
        shapeButton2 = (ImageButton) findViewById(R.id.shape2);
        shapeButton3 = (ImageButton) findViewById(R.id.shape3);
        shapeButton4 = (ImageButton) findViewById(R.id.shape4);
        shapeButton5 = (ImageButton) findViewById(R.id.shape5);
        shapeButton6 = (ImageButton) findViewById(R.id.shape6);
        shapeButton7 = (ImageButton) findViewById(R.id.shape7);
        shapeButton8 = (ImageButton) findViewById(R.id.shape8);
        shapeButton9 = (ImageButton) findViewById(R.id.shape9);
        shapeButton10 = (ImageButton) findViewById(R.id.shape10);
        shapeButton11 = (ImageButton) findViewById(R.id.shape11);
        shapeButton12 = (ImageButton) findViewById(R.id.shape12);
        shapeButton13 = (ImageButton) findViewById(R.id.shape13);
        shapeButton14 = (ImageButton) findViewById(R.id.shape14);
        shapeButton15 = (ImageButton) findViewById(R.id.shape15);
        shapeButton16 = (ImageButton) findViewById(R.id.shape16);
        shapeButton17 = (ImageButton) findViewById(R.id.shape17);
        shapeButton18 = (ImageButton) findViewById(R.id.shape18);
        shapeButton19 = (ImageButton) findViewById(R.id.shape19);
        shapeButton20 = (ImageButton) findViewById(R.id.shape20);
        shapeButton21 = (ImageButton) findViewById(R.id.shape21);
        shapeButton22 = (ImageButton) findViewById(R.id.shape22);
        shapeButton23 = (ImageButton) findViewById(R.id.shape23);
        shapeButton24 = (ImageButton) findViewById(R.id.shape24);
        shapeButton25 = (ImageButton) findViewById(R.id.shape25);
        shapeButton26 = (ImageButton) findViewById(R.id.shape26);
        shapeButton27 = (ImageButton) findViewById(R.id.shape27);
        shapeButton28 = (ImageButton) findViewById(R.id.shape28);
        shapeButton29 = (ImageButton) findViewById(R.id.shape29);
        shapeButton30 = (ImageButton) findViewById(R.id.shape30);
        shapeButton31 = (ImageButton) findViewById(R.id.shape31);
        shapeButton32 = (ImageButton) findViewById(R.id.shape32);
        shapeButton33 = (ImageButton) findViewById(R.id.shape33);

        // Static handoff from CropActivity. It must be set before this activity starts, because
        // the resize below dereferences it.
        originalBitmap = CropActivity.finalBitmap;
        float scale = getResources().getDisplayMetrics().density;
        // 120dp in pixels, reserved for the controls. At density 3.0 this is 360, so a screen 2160
        // pixels high leaves a box 1800 pixels high.
        int screenHeightDp = (int) (120 * scale);
        screenHeight = screenHeight - screenHeightDp;

        // Replaces the field with a copy that fits screenWidth by the reduced height and keeps the
        // aspect ratio.
        originalBitmap = resizeImageToNewSize(originalBitmap, screenWidth, screenHeight);
        // Starting radius; the seek bar's value takes over only after its first release.
        int defaultRadius = 60;
        blurredBitmap = NativeStackBlur.process(originalBitmap, defaultRadius);
        tutorialView = new TutorialView(this);
        // Starts in the blurMode 0 arrangement: blur in the overlay, sharp photo at the bottom.
        tutorialView.init(blurredBitmap);
        int x = originalBitmap.getWidth();
        int y = originalBitmap.getHeight();
        System.out.println("canvas width and height " + x + " " + y);
        bottomImage.setImageBitmap(originalBitmap);
        blurContainer.addView(tutorialView);
        // The capture layout gets the scaled bitmap's exact size and is centred, so getScreenShot
        // returns an image of that same size, for example 1080 by 810.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(x, y);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        screenshotLayout.setLayoutParams(p);

        blurImageButton.setOnClickListener(new BlurToggleClickListener());
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());
        // The done layout and its button both start the same five-second save.
        doneLayout.setOnClickListener(new SaveOverlayClickListener());
        doneButton.setOnClickListener(new DoneClickListener());
        blurImageButton.setColorFilter(Color.WHITE);
        // Marks shape 1 as selected, matching custom_shape = 1 above.
        shapeButton1.setImageResource(R.drawable.sic25);
        returnButton.setOnClickListener(new ReturnButtonClickListener());
        returnLayout.setOnClickListener(new ReturnLayoutClickListener());
        // Closes the ad panel only when it is open, and starts the shake again.
        adCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adLayout.getVisibility() == (View.VISIBLE)) {
                    adLayout.setVisibility(View.INVISIBLE);
                    returnButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shakeanim));
                    AdmobNativeAddLoad();

                }
            }
        });
        // The back arrow takes the same path as the system back key.
        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Closes straight through the default handler; the confirmation in showdialogbox plays no part
     * here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void AdmobNativeAddLoad() {
    }

    public void AdmobNativeAddLoad1() {
        System.out.println("!!!!!!!!!!! ------------------------ ");
    }

    /**
     * Confirmation dialog. No restores the return control's idle colours. Yes finishes the
     * activity, asks for garbage collection and deletes saveDirectory recursively if a save in
     * this instance has set it.
     */
    public void showdialogbox() {
        new AlertDialog.Builder(this).setMessage("Are you sure you want to go back?")
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        returnButton.setColorFilter(Color.WHITE);
                        returnLayout.setBackgroundColor(Color.TRANSPARENT);
                        returnText.setTextColor(Color.WHITE);
                    }
                }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // finish() only schedules the close, so the cleanup after it still runs inside
                // this callback.
                finish();
                freeMemory();
                if (saveDirectory != null) {
                    deleteRecursive(saveDirectory);
                }
            }
        }).create().show();
    }

    /**
     * Every click builds a new OnlineCheck, since an AsyncTask instance can run only once. When
     * offline it shows a toast and leaves the panel as it is; when online it flips adLayout's
     * visibility.
     */
    class ReturnButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new OnlineCheck() {
                @Override
                protected void onPostExecute(Boolean online) {
                    if (!online) {
                        Toast.makeText(getApplicationContext(), "No Internet access", Toast.LENGTH_SHORT).show();
                    } else if (adLayout.getVisibility() == (View.INVISIBLE)) {
                        adLayout.setVisibility(View.VISIBLE);
                        // Stops the shake while the panel is open.
                        returnButton.clearAnimation();
                        AdmobNativeAddLoad();
                    } else {
                        adLayout.setVisibility(View.INVISIBLE);
                        returnButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shakeanim));
                        AdmobNativeAddLoad();
                    }
                }
            }.execute();
        }
    }

    /**
     * Same as ReturnButtonClickListener, except that opening the panel here does not call
     * AdmobNativeAddLoad.
     */
    class ReturnLayoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new OnlineCheck() {
                @Override
                protected void onPostExecute(Boolean online) {
                    if (!online) {
                        Toast.makeText(getApplicationContext(), "No Internet access", Toast.LENGTH_SHORT).show();
                    } else if (adLayout.getVisibility() == (View.INVISIBLE)) {
                        adLayout.setVisibility(View.VISIBLE);
                        returnButton.clearAnimation();
                    } else {
                        adLayout.setVisibility(View.INVISIBLE);
                        returnButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shakeanim));
                        AdmobNativeAddLoad();
                    }
                }
            }.execute();
        }
    }

    // the ping waits for the network, so it runs off the UI thread; onPostExecute acts on its answer there
    abstract class OnlineCheck extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs the blocking ping on the worker thread; each anonymous subclass supplies
         * onPostExecute.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return isOnline();
        }
    }

    public Boolean isOnline() {
        try {
            Process ping = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.com");
            // waitFor has no timeout, so the call lasts as long as ping itself does.
            int returnVal = ping.waitFor();
            boolean reachable = (returnVal == 0);
            if (reachable) {
                System.out.println("Internet access");
                return true;

            } else {
                System.out.println("No Internet access");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void loadAdmobFullScreenAd() {
    }

    // registered on each start, as onStop unregisters it
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver_blurmask, new IntentFilter("AdLoadedNotification_share"));
    }

    /**
     * Undoes the registration made in onStart, wipes the cache directory, and requests
     * finalization and a GC, all before super.onStop().
     */
    @Override
    protected void onStop() {
        System.runFinalization();
        LocalBroadcastManager.getInstance(TempletesActivity.this).unregisterReceiver(mMessageReceiver_blurmask);
        // Runs every time the activity leaves the screen, not only when it is destroyed.
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        super.onStop();
    }

    /**
     * Undoes the white highlight the done controls set when clicked, so they look idle when the
     * activity comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        doneLayout.setBackgroundColor(Color.TRANSPARENT);
        doneButton.setColorFilter(Color.WHITE);
        saveText.setTextColor(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        System.runFinalization();
        // LocalBroadcastManager ignores an unregister call for a receiver it no longer holds, so
        // repeating the call made in onStop does not throw.
        LocalBroadcastManager.getInstance(TempletesActivity.this).unregisterReceiver(mMessageReceiver_blurmask);
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();

    }

    /**
     * Deletes children first, then the entry itself. Delete results are ignored, so a failure only
     * leaves that entry behind. Used on saveDirectory when Yes is chosen in the dialog.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Only requests finalization and collection. The runtime may do nothing, and bitmaps still
     * referenced by fields stay alive.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    /**
     * Fits bm inside newWidth by newHeight, keeping its aspect ratio by using whichever factor is
     * smaller. A 4000 by 3000 photo in a 1080 by 1800 box gives factors 0.27 and 0.6; 0.27 wins
     * and the result is 1080 by 810. The image can grow as well as shrink: 500 by 500 in that box
     * becomes 1080 by 1080.
     */
    public Bitmap resizeImageToNewSize(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleFactor = 1;
        float newWidthFactor, newHeightFactor;


        // When bm already has exactly the box size, the factor stays 1 and the box size is used
        // unchanged.
        if (height != newHeight || width != newWidth) {
            newWidthFactor = (float) newWidth / width;
            newHeightFactor = (float) newHeight / height;
            scaleFactor = newWidthFactor < newHeightFactor ? newWidthFactor : newHeightFactor;
            // The int casts truncate, so a side can come out one pixel short of the box.
            newWidth = (int) (width * scaleFactor);
            newHeight = (int) (scaleFactor * height);
        }
        // The last argument turns on bilinear filtering for a smoother scaled result.
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Highlights the done control and starts the save task with a five-second wait; onResume
     * restores the colours.
     */
    class SaveOverlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AsyncTaskRunnerSavetoOverlay().execute(String.valueOf(5));
            doneLayout.setBackgroundColor(Color.WHITE);
            saveText.setTextColor(Color.parseColor("#3a3a3a"));
            doneButton.setColorFilter(Color.parseColor("#3a3a3a"));
        }
    }

    /**
     * Only the release matters. Intermediate progress values are ignored, so dragging does not
     * start one blur per step.
     */
    class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A new task on each release, since an AsyncTask instance runs only once.
            new AsyncSave().execute();
        }
    }

    /**
     * Computes the new blur on a worker thread from originalBitmap at the current progress, then
     * passes it to blur() on the UI thread. Quick successive releases each start a task, and the
     * one that finishes last sets blurredBitmap.
     */
    private class AsyncSave extends AsyncTask<Void, Void, Bitmap> {
        private String resp;

        @Override
        protected Bitmap doInBackground(Void... params) {
            return NativeStackBlur.process(originalBitmap, blurSeekBar.getProgress());
        }

        @Override
        protected void onPostExecute(Bitmap blurred) {
            blur(blurred);
        }
    }

    /**
     * Captures root1 as it is drawn on screen. Its background is removed first, so only the image
     * layers end up in the picture.
     */
    public Bitmap getScreenShot() {
        View v = findViewById(R.id.root1);
        v.setBackground(null);
        // Dropping any stale cache forces the next getDrawingCache to render the current layers.
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(true);
        // Copied before the cache is disabled, because disabling it releases the cached bitmap.
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        // b only supplies the size. The view is drawn again onto a fresh ARGB_8888 bitmap, and
        // that bitmap is returned.
        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        return bitmap;
    }

    /**
     * Stores the new blur and rebuilds the overlay from the arrangement flags. With isblurimage
     * set, the bottom shows the sharp photo and the overlay shows the blur; with isoriginalimage
     * set, the reverse. If the two flags were equal, the container would be left empty. It changes
     * views, so its callers run it on the UI thread.
     */
    public void blur(Bitmap blurred) {
        blurredBitmap = blurred;
        blurContainer.removeAllViews();
        if (isblurimage && !isoriginalimage) {
            bottomImage.setImageBitmap(originalBitmap);
            tutorialView.init(blurredBitmap);
            blurContainer.addView(tutorialView);
        } else if (isoriginalimage && !isblurimage) {
            bottomImage.setImageBitmap(blurredBitmap);
            tutorialView.init(originalBitmap);
            blurContainer.addView(tutorialView);
        }
    }


    /**
     * Waits the number of seconds given in params[0] behind a progress dialog, then posts a blur
     * of originalBitmap at the seek-bar radius to the UI thread.
     */
    private class AsyncTaskRunnerBlur extends AsyncTask<String, String, String> {
        private String resp;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            publishProgress("Sleeping...");
            try {
                // Converts seconds to milliseconds: "5" becomes 5000. A non-numeric value is
                // caught below, no wait happens, and the blur is still posted.
                int time = Integer.parseInt(params[0]) * 1000;
                Thread.sleep(time);
                resp = "Slept for " + params[0] + " seconds";
            } catch (InterruptedException e) {
                e.printStackTrace();
                resp = e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                resp = e.getMessage();
            }
            // Posted before doInBackground returns, so on the main thread it runs ahead of
            // onPostExecute and the dialog is dismissed after the blur.
            runOnUiThread(new BlurOnUiRunnable());
            return resp;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(TempletesActivity.this, "Please wait", "processing");  //show a progress dialog
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
        }

        class BlurOnUiRunnable implements Runnable {
            public void run() {
                // The blur itself runs on the UI thread here, unlike in AsyncSave.
                blur(NativeStackBlur.process(originalBitmap, blurSeekBar.getProgress()));
            }
        }
    }

    /**
     * Same wait-then-post structure as AsyncTaskRunnerBlur. Both callers pass "5", so the dialog
     * shows for five seconds before saveImage runs on the UI thread.
     */
    private class AsyncTaskRunnerSavetoOverlay extends AsyncTask<String, String, String> {
        private String resp;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            publishProgress("Sleeping...");
            try {
                int time = Integer.parseInt(params[0]) * 1000;
                Thread.sleep(time);
                resp = "Slept for " + params[0] + " seconds";
            } catch (InterruptedException e) {
                e.printStackTrace();
                resp = e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                resp = e.getMessage();
            }
            // Queued ahead of onPostExecute, so saveImage, which may finish the activity, runs
            // before the dialog is dismissed.
            runOnUiThread(new SaveImageOnUiRunnable());

            return resp;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(TempletesActivity.this, "Please wait", "Image is getting processed");  //show a progress dialog
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
        }

        class SaveImageOnUiRunnable implements Runnable {
            public void run() {
                saveImage();

            }
        }
    }

    /**
     * Folder used by the last saveBitmap call that had a usable bitmap; null until then. Choosing
     * Yes in showdialogbox deletes it with everything inside.
     */
    File saveDirectory;
    Uri savedImageUri;

    /**
     * Writes bmp as a quality-100 JPEG into a folder on external storage and records it in
     * MediaStore. It returns the savedImageUri field. A null or recycled bitmap, or a file that
     * cannot be opened, therefore returns whatever an earlier call stored, which is null on the
     * first call.
     */
    public Uri saveBitmap(Bitmap bmp) {
        if ((bmp != null) && !bmp.isRecycled()) {
            saveDirectory = new File(Environment.getExternalStorageDirectory().toString()
                    + "/Blur Photo Master");
            // mkdirs returns false when the folder already exists. The result is not checked;
            // opening the file below reports any real failure.
            saveDirectory.mkdirs();
            FileOutputStream fos = null;
            // The timestamp goes down to the second, 14 digits. Two saves within the same second
            // get the same name, and the second overwrites the first.
            File file = new File(saveDirectory, "Image" + "-"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
            // a failed compression is registered under a different title
            String title = "Dslrblurpipeffect";
            try {
                // When storage is unavailable or the folder could not be made, this throws, fos
                // stays null and nothing is registered.
                fos = new FileOutputStream(file);
                try {
                    // Quality 100 is the top of the 0 to 100 JPEG scale.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (Exception e) {
                    title = "Blur photo Master";
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (fos != null) {
                        // Closing flushes the JPEG bytes to the file before MediaStore is told
                        // about it.
                        fos.close();
                    }
                } catch (Exception e) {
                } finally {
                    // only a file that could be opened is registered and handed on
                    if (fos != null) {
                        // Three columns: title, MIME type, and the absolute path in DATA, which
                        // tells MediaStore where the existing file lies.
                        ContentValues values = new ContentValues(3);
                        values.put(MediaStore.Images.Media.TITLE, title);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        // The field gets a plain file Uri; the content Uri returned by insert is
                        // not kept.
                        savedImageUri = Uri.fromFile(file.getAbsoluteFile());
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
            }
        }
        return savedImageUri;
    }

    /**
     * Runs on the UI thread after the five-second wait. On success the saved Uri goes to
     * ShareImageActivity as a string extra, with activity set to Effect. This activity then
     * finishes, so pressing back from sharing does not return here.
     */
    public void saveImage() {

        waterMarkView.setVisibility(View.GONE);
        // The capture happens after the watermark change above. A null result keeps the user on
        // this screen with the save_failed message.
        if (saveBitmap(getScreenShot()) == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_LONG).show();
            return;
        }
        Intent i = new Intent(this, ShareImageActivity.class);
        i.putExtra("uri", savedImageUri.toString());
        i.putExtra("activity", "Effect");
        startActivity(i);
        finish();
    }

    /**
     * Dispatches on the tapped button's id. Every case clears all selection marks, marks the
     * tapped button, stores its number in custom_shape, and rebuilds the two layers for the
     * current blurMode, so the new shape applies to whichever image is in the overlay. An id
     * outside shape1 to shape33 changes nothing.
     */
    public void customshape(View view) {
        switch (view.getId()) {

            // Shape 1 sets the pattern the other cases follow.
            case R.id.shape1:
                selectedshape();
                shapeButton1.setImageResource(R.drawable.sic25);
                custom_shape = 1;
                // blurMode 0: blurred copy in the overlay over the sharp bottom image, with the
                // blur_image icon.
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    // Emptied before tutorialView is re-added, since adding it while it still had
                    // a parent would throw.
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    // changeScalefactorTranslate and invalidate run on tutorialView before init
                    // gives it its bitmap.
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                // Requests a GC after the rebuild.
                freeMemory();

                break;

            // Shape 2: same steps, with custom_shape 2.
            case R.id.shape2:
                selectedshape();
                shapeButton2.setImageResource(R.drawable.sic25);
                custom_shape = 2;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 3: in its blurMode 1 branch the tutorialView calls come before removeAllViews.
            // The view is still detached before it is re-added.
            case R.id.shape3:
                selectedshape();
                shapeButton3.setImageResource(R.drawable.sic25);
                custom_shape = 3;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    blurContainer.removeAllViews();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;

            // Shape 4: same steps as shape 1, storing 4.
            case R.id.shape4:
                selectedshape();
                shapeButton4.setImageResource(R.drawable.sic25);
                custom_shape = 4;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();
                break;
            // Shape 5: same rebuild, storing 5.
            case R.id.shape5:
                selectedshape();
                shapeButton5.setImageResource(R.drawable.sic25);
                custom_shape = 5;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();
                break;
            // Shape 6: same rebuild, storing 6.
            case R.id.shape6:
                selectedshape();
                shapeButton6.setImageResource(R.drawable.sic25);
                custom_shape = 6;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 7: both branches keep whatever icon blurImageButton already has and only reset
            // its tint to white.
            case R.id.shape7:
                selectedshape();
                shapeButton7.setImageResource(R.drawable.sic25);
                custom_shape = 7;
                if (blurMode == 0) {
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();
                break;
            // Shape 8: same steps as shape 1, storing 8.
            case R.id.shape8:
                selectedshape();
                shapeButton8.setImageResource(R.drawable.sic25);
                custom_shape = 8;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 9: same rebuild, storing 9.
            case R.id.shape9:
                selectedshape();
                shapeButton9.setImageResource(R.drawable.sic25);
                custom_shape = 9;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 10: same rebuild, storing 10.
            case R.id.shape10:
                selectedshape();
                shapeButton10.setImageResource(R.drawable.sic25);
                custom_shape = 10;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();
                break;
            // Shape 11: same steps as shape 1, storing 11.
            case R.id.shape11:
                selectedshape();
                shapeButton11.setImageResource(R.drawable.sic25);
                custom_shape = 11;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 12: same rebuild, storing 12.
            case R.id.shape12:
                selectedshape();
                shapeButton12.setImageResource(R.drawable.sic25);
                custom_shape = 12;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 13: same rebuild, storing 13.
            case R.id.shape13:
                selectedshape();
                shapeButton13.setImageResource(R.drawable.sic25);
                custom_shape = 13;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 14: same steps as shape 1, storing 14.
            case R.id.shape14:
                selectedshape();
                shapeButton14.setImageResource(R.drawable.sic25);
                custom_shape = 14;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();
                break;

            // Shape 15: same rebuild, storing 15.
            case R.id.shape15:
                selectedshape();
                shapeButton15.setImageResource(R.drawable.sic25);
                custom_shape = 15;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;

            // Shape 16: same rebuild, storing 16.
            case R.id.shape16:
                selectedshape();
                shapeButton16.setImageResource(R.drawable.sic25);
                custom_shape = 16;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 17: same steps as shape 1, storing 17.
            case R.id.shape17:
                selectedshape();
                shapeButton17.setImageResource(R.drawable.sic25);
                custom_shape = 17;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 18: same rebuild, storing 18.
            case R.id.shape18:
                selectedshape();
                shapeButton18.setImageResource(R.drawable.sic25);
                custom_shape = 18;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 19 is one of the two cases that also tint the tapped button.
            case R.id.shape19:
                selectedshape();
                shapeButton19.setImageResource(R.drawable.sic25);
                // A teal tint added on top of the selection image.
                shapeButton19.setColorFilter(Color.parseColor("#6DE2D4"));
                custom_shape = 19;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 20: same rebuild, storing 20, with no freeMemory call after it.
            case R.id.shape20:
                selectedshape();
                shapeButton20.setImageResource(R.drawable.sic25);
                custom_shape = 20;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }

                break;
            // Shape 21: same steps as shape 1, storing 21.
            case R.id.shape21:
                selectedshape();
                shapeButton21.setImageResource(R.drawable.sic25);
                custom_shape = 21;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 22: same rebuild, storing 22.
            case R.id.shape22:
                selectedshape();
                shapeButton22.setImageResource(R.drawable.sic25);
                custom_shape = 22;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 23: same rebuild, storing 23.
            case R.id.shape23:
                selectedshape();
                shapeButton23.setImageResource(R.drawable.sic25);
                custom_shape = 23;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();
                break;
            // Shape 24: same steps as shape 1, storing 24.
            case R.id.shape24:
                selectedshape();
                shapeButton24.setImageResource(R.drawable.sic25);
                custom_shape = 24;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;

            // Shape 25: same rebuild, storing 25.
            case R.id.shape25:
                selectedshape();
                shapeButton25.setImageResource(R.drawable.sic25);
                custom_shape = 25;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;

            // Shape 26: same rebuild, storing 26.
            case R.id.shape26:
                selectedshape();
                shapeButton26.setImageResource(R.drawable.sic25);
                custom_shape = 26;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 27: same steps as shape 1, storing 27.
            case R.id.shape27:
                selectedshape();
                shapeButton27.setImageResource(R.drawable.sic25);
                custom_shape = 27;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();
                break;
            // Shape 28: same rebuild, storing 28.
            case R.id.shape28:
                selectedshape();
                shapeButton28.setImageResource(R.drawable.sic25);
                custom_shape = 28;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 29: same rebuild, storing 29.
            case R.id.shape29:
                selectedshape();
                shapeButton29.setImageResource(R.drawable.sic25);
                custom_shape = 29;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();
                break;
            // Shape 30: same steps as shape 1, storing 30.
            case R.id.shape30:
                selectedshape();
                shapeButton30.setImageResource(R.drawable.sic25);
                custom_shape = 30;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;


            // Shape 31: the other case that tints the tapped button, with the same teal as shape
            // 19.
            case R.id.shape31:
                selectedshape();
                shapeButton31.setImageResource(R.drawable.sic25);
                shapeButton31.setColorFilter(Color.parseColor("#6DE2D4"));
                custom_shape = 31;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }
                freeMemory();

                break;
            // Shape 32: same rebuild, storing 32, with no freeMemory call after it.
            case R.id.shape32:
                selectedshape();
                shapeButton32.setImageResource(R.drawable.sic25);
                custom_shape = 32;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }

                break;

            // Shape 33: same rebuild, storing 33, again without freeMemory.
            case R.id.shape33:
                selectedshape();
                shapeButton33.setImageResource(R.drawable.sic25);
                custom_shape = 33;
                if (blurMode == 0) {
                    blurImageButton.setImageResource(R.drawable.blur_image);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    blurContainer.removeAllViews();
                    bottomImage.setImageBitmap(originalBitmap);
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(blurredBitmap);
                    blurContainer.addView(tutorialView);
                } else if (blurMode == 1) {
                    blurImageButton.setImageResource(R.drawable.blur_shape);
                    blurImageButton.setColorFilter(Color.parseColor("#ffffff"));
                    bottomImage.setImageBitmap(blurredBitmap);
                    blurContainer.removeAllViews();
                    tutorialView.changeScalefactorTranslate();
                    tutorialView.invalidate();
                    tutorialView.init(originalBitmap);
                    blurContainer.addView(tutorialView);
                }

                break;


        }


    }

    /**
     * Blanks every shape button's image, since resource id 0 clears the drawable. Each customshape
     * case calls it first, so afterwards only the tapped button shows sic25.
     */
    public void selectedshape() {

        shapeButton1.setImageResource(0);
        shapeButton2.setImageResource(0);
        shapeButton3.setImageResource(0);
        shapeButton4.setImageResource(0);
        shapeButton5.setImageResource(0);
        shapeButton6.setImageResource(0);
        shapeButton7.setImageResource(0);
        shapeButton8.setImageResource(0);
        shapeButton9.setImageResource(0);
        shapeButton10.setImageResource(0);
        shapeButton11.setImageResource(0);
        shapeButton12.setImageResource(0);
        shapeButton13.setImageResource(0);
        shapeButton14.setImageResource(0);
        shapeButton15.setImageResource(0);
        shapeButton16.setImageResource(0);
        shapeButton17.setImageResource(0);
        shapeButton18.setImageResource(0);
        shapeButton19.setImageResource(0);
        shapeButton20.setImageResource(0);
        shapeButton21.setImageResource(0);
        shapeButton22.setImageResource(0);
        shapeButton23.setImageResource(0);
        shapeButton24.setImageResource(0);
        shapeButton25.setImageResource(0);
        shapeButton26.setImageResource(0);
        shapeButton27.setImageResource(0);
        shapeButton28.setImageResource(0);
        shapeButton29.setImageResource(0);
        shapeButton30.setImageResource(0);
        shapeButton31.setImageResource(0);
        shapeButton32.setImageResource(0);
        shapeButton33.setImageResource(0);

    }


    /**
     * Nudges the shape strip 30 px to the right, with a second 30 px call on displays at least
     * 1000 px wide.
     */
    class ShapeScrollRunnable implements Runnable {
        public void run() {
            shapeScrollView.smoothScrollBy(30, 0);
            if (screenWidth >= 1000) {
                shapeScrollView.smoothScrollBy(30, 0);
            }
        }
    }

    /**
     * Flips the arrangement and keeps four fields in step: blurMode, isShapeSelected, isblurimage
     * and isoriginalimage. From the starting state, one tap moves the sharp photo into the overlay
     * above the blurred one, and a second tap brings the blur overlay back.
     */
    class BlurToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isShapeSelected) {
                blurMode = 0;
                isShapeSelected = false;
                blurImageButton.setImageResource(R.drawable.blur_image);
                blurImageButton.setColorFilter(Color.WHITE);
                isblurimage = true;
                isoriginalimage = false;
                bottomImage.setImageBitmap(originalBitmap);
                blurContainer.removeAllViews();
                // Reuses the existing blurredBitmap; no new blur is computed on a toggle.
                tutorialView.init(blurredBitmap);
                blurContainer.addView(tutorialView);
            } else if (!isShapeSelected) {
                blurMode = 1;
                isShapeSelected = true;
                blurImageButton.setImageResource(R.drawable.blur_shape);
                blurImageButton.setColorFilter(Color.WHITE);
                isblurimage = false;
                isoriginalimage = true;
                bottomImage.setImageBitmap(blurredBitmap);
                blurContainer.removeAllViews();
                tutorialView.init(originalBitmap);
                blurContainer.addView(tutorialView);
            }
        }
    }

    /**
     * Same action as SaveOverlayClickListener, attached to the button inside the done layout.
     */
    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AsyncTaskRunnerSavetoOverlay().execute(String.valueOf(5));
            doneLayout.setBackgroundColor(Color.WHITE);
            saveText.setTextColor(Color.parseColor("#3a3a3a"));
            doneButton.setColorFilter(Color.parseColor("#3a3a3a"));
        }
    }

    /**
     * No hides the exit panel and leaves the activity as it is.
     */
    class ExitHideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            exitLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Yes hides the panel and finishes without saving or deleting anything.
     */
    class ExitYesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            exitLayout.setVisibility(View.INVISIBLE);
            finish();
        }
    }

    /**
     * Logs the isAdShown flag. Called from onCreate and from the ad-loaded receiver.
     */
    public void showFullscreenAd_Share() {
        System.out.println("isadshowvalue................................................" + isAdShown);

    }

}
