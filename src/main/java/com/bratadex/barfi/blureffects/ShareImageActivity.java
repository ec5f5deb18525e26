/*
 * Shows a saved picture full screen and lets the user send it to another app or go back. onCreate
 * turns the "uri" extra into a file and decodes it for the preview. The send button shares that
 * same file.
 */
package com.bratadex.barfi.blureffects;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bratadex.barfi.R;
import com.bratadex.barfi.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

public class ShareImageActivity extends Activity implements View.OnClickListener {

    File imageFile;
    ImageView imageView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, so the preview can use the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share_image);

        // "uri" is a plain file path, or a file:// uri string from TempletesActivity: both give the path here
        imageFile = new File(Uri.parse(getIntent().getStringExtra("uri")).getPath());
        imageView = (ImageView) findViewById(R.id.share_image);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        try {
            // The display's width and height go to the decoder as the target size for the preview.
            imageView.setImageBitmap(ImageUtils.getBitmapFromUri(this, Uri.fromFile(imageFile),
                    metrics.widthPixels, metrics.heightPixels));
        } catch (IOException e) {
            e.printStackTrace();
            // A file that can't be read ends the screen with a message instead of leaving an empty
            // view.
            Toast.makeText(getApplicationContext(), getString(R.string.picture_unreadable), Toast.LENGTH_LONG).show();
            finish();
        }
        findViewById(R.id.share_back).setOnClickListener(this);
        findViewById(R.id.share_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_back:
                finish();
                break;
            case R.id.share_send:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // FileProvider turns the file path into a content uri under the authority package
                // name plus ".fileprovider". It throws if no provider with that authority covers
                // the file's folder.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile));
                // Without this grant the receiving app could not open the content uri.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick the receiving app each time.
                startActivity(Intent.createChooser(share, getString(R.string.share_label)));
                break;
        }
    }
}
