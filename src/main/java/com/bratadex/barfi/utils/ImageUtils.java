/*
 * Bitmap helpers: dp-to-pixel conversion, decoding from a content uri with bounded memory, and
 * scaling that keeps the aspect ratio.
 */
package com.bratadex.barfi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static int dpToPx(Context context, int dp) {
        // For example, 24 dp at density 2.75 gives 66 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // Decodes the picture behind the uri, sampled down by powers of two until it fits maxWidth x maxHeight.
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixels are allocated; decode opens a
        // fresh stream for the second pass.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        options.inSampleSize = 1;
        // Integer division decides the size. A 4000x3000 image with a 1024x1024 limit tries sample
        // size 2 (2000x1500), then stops at 4 (1000x750).
        while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is closed in finally, even when decoding throws.
            in.close();
        }
    }

    // Scales the bitmap to fit inside maxWidth x maxHeight, keeping its aspect ratio.
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio wins, so one side meets its limit exactly; small bitmaps are scaled up
        // as well, e.g. 200x100 into 400x400 becomes 400x200.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Each side is at least 1 px, so an extreme aspect ratio never rounds a side down to zero,
        // which createScaledBitmap rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
