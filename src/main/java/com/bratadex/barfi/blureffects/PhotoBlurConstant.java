/*
 * Converts density-independent pixels to pixels by delegating to ImageUtils.dpToPx.
 */
package com.bratadex.barfi.blureffects;

import android.content.Context;

import com.bratadex.barfi.utils.ImageUtils;

public class PhotoBlurConstant {

    public static int dpToPx(Context context, int dp) {
        return ImageUtils.dpToPx(context, dp);
    }
}
