/*
 * Shows the picture named by the launching intent's data URI in a crop view, decoded through
 * ImageUtils.getBitmapFromUri with the screen's pixel width and height. Pressing done stores a
 * bitmap built from the crop view's result in the static finalBitmap, starts EffectsActivity and
 * finishes. Back simply finishes. The static field carries the image between activities, because
 * the intent started here holds only the target class.
 */
package com.bratadex.barfi.blureffects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bratadex.barfi.R;
import com.bratadex.barfi.crop.CropImageView;
import com.bratadex.barfi.utils.ExifUtils;
import com.bratadex.barfi.utils.ImageUtils;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

public class CropActivity extends Activity implements View.OnClickListener{

    /**
     * Set twice: in onCreate to the decoded picture, or to null when decoding throws, and on done
     * to the bitmap built from the crop. Pressing back leaves the value from onCreate in place.
     */
    public static Bitmap finalBitmap;
    int widthPx,heightPx;
    float screenWidthF,screenHeightF;
    Button backButton,doneButton;
    SharedPreferences preferences;

    CropImageView cropImageView;
    RelativeLayout cropLayout;
    LayoutParams layoutParams;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        MobileAds.initialize(this,getResources().getString(R.string.app_ad_id));


        this.preferences= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        //for screen size
        DisplayMetrics metrics = new DisplayMetrics();
        // Read here for the decode bounds. getScreenDimens, which initialize calls, reads the same
        // metrics again into fields.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        TextView textView = findViewById(R.id.tap_to_touch);

        textView.setTypeface(ExifUtils.getTypeface(this));
        // Must come before the decode block, because it looks up cropImageView and builds
        // layoutParams, and both are used right after it. In the other order both would still be
        // null.
        initialize();

        try {
            finalBitmap = ImageUtils.getBitmapFromUri(this,getIntent().getData(),screenWidth, screenHeight);
        } catch (IOException e) {
            e.printStackTrace();
            // no earlier crop stands in: done then asks for a picture, as for one that does not decode
            finalBitmap = null;
        }

        //setting original bitmap to crop image view.
        cropImageView.setImageBitmap(finalBitmap);
        //setting crop image view layout parameters.
        cropImageView.setLayoutParams(layoutParams);

    }

    @Override
    public void onResume(){
        super.onResume();
        if(preferences.getBoolean("isAdsDisabled",false)) {


        }
    }

    private void initialize(){
        cropLayout=(RelativeLayout)findViewById(R.id.rel_crop);
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The crop view fills rel_crop and is centred in it. The params are applied to
        // cropImageView at the end of onCreate.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        getScreenDimens();
        cropImageView=(CropImageView) findViewById(R.id.cropimage);
        doneButton=(Button)findViewById(R.id.done_crop);
        cropImageView.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton=(Button)findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



    }


    @Override
    public void onClick(View v) {
        // cropImageView also sends its clicks here, but its id matches neither case, so taps on
        // the image do nothing.
        switch(v.getId()){
            case R.id.done_crop:
                onDoneCropButtonSelected();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void onDoneCropButtonSelected(){
        Bitmap croppedImage = cropImageView.getCroppedImage();
        // A null crop result takes the else branch: a long toast with the picUpImg string, then
        // the activity closes.
        if(croppedImage!=null){
            finalBitmap = Bitmap.createBitmap(croppedImage);
            // finalBitmap is written before startActivity, so it is already in place when the next
            // activity is created.
            startActivity(new Intent(CropActivity.this, EffectsActivity.class));
            finish();
        }else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
            finish();
        }
    }
    /**
     * Stores the display's pixel size both as floats and as ints. The int copies are plain casts
     * of whole pixel counts, so 1080.0f becomes 1080.
     */
    public void getScreenDimens() {

        // Get the width and height of the screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthF = dm.widthPixels;
        screenHeightF = dm.heightPixels;

        widthPx = (int) screenWidthF;
        heightPx = (int) screenHeightF;
    }
}
