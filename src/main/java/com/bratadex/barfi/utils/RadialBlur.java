package com.bratadex.barfi.utils;

import android.graphics.Bitmap;

public class RadialBlur {

    private static final int SAMPLES = 10;

    // Zoom blur around (centerX, centerY): each pixel averages SAMPLES points on the line towards the centre,
    // the i-th one `amount * i` of the way there, so the streaks grow longer away from the centre.
    public static Bitmap doRadialBlur(Bitmap bitmap, int centerX, int centerY, float amount) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int i = 0; i < SAMPLES; i++) {
                    float scale = 1 - amount * i;
                    int sx = Math.min(w - 1, Math.max(0, Math.round(centerX + (x - centerX) * scale)));
                    int sy = Math.min(h - 1, Math.max(0, Math.round(centerY + (y - centerY) * scale)));
                    int c = in[sy * w + sx];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[y * w + x] = (a / SAMPLES) << 24 | (r / SAMPLES) << 16 | (g / SAMPLES) << 8 | (b / SAMPLES);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
