package com.bratadex.barfi.blureffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.bratadex.barfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    /**
     * Each call builds a new activity instance, so one test can open several screens in turn.
     */
    private ShareImageActivity open(String uri) {
        return Robolectric.buildActivity(ShareImageActivity.class,
                new Intent().putExtra("uri", uri).putExtra("activity", "Effect")).setup().get();
    }

    /**
     * Reads the bitmap the ImageView displays; the cast expects a BitmapDrawable.
     */
    private Bitmap shown(ShareImageActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.share_image)).getDrawable()).getBitmap();
    }

    @Test
    public void showsSavedPictureAndSharesIt() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Blur Photo Master");
        dir.mkdirs();
        File file = new File(dir, "Image-20240101120000.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShareImageActivity activity = open(file.getAbsolutePath());
        // A 40 x 30 picture shown as 40 x 30 means it was decoded at full size.
        assertEquals(40, shown(activity).getWidth());
        assertEquals(30, shown(activity).getHeight());

        activity.findViewById(R.id.share_send).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // handed to the other app as a content uri it may read, as a file uri would stop the app on Android 7+
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver must give exactly the file's bytes, so the uri
        // points at the saved file itself.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        activity.findViewById(R.id.share_back).performClick();
        assertTrue(activity.isFinishing());

        // TempletesActivity passes a file:// uri string (the folder's spaces escaped): the same picture loads
        assertEquals(40, shown(open(Uri.fromFile(file).toString())).getWidth());

        // a picture that cannot be read is said to be so, and the screen closes
        ShareImageActivity missing = open(new File(dir, "Image-20240101120001.jpg").getAbsolutePath());
        // No file with that name is ever written, so loading fails.
        assertEquals(missing.getString(R.string.picture_unreadable), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }
}
