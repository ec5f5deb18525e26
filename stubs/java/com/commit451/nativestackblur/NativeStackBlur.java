// Stand-in for com.commit451 NativeStackBlur, which is not served here: a plain Java blur that averages
// each pixel with its neighbours within the given radius, first along the rows, then along the columns.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {

    public static Bitmap process(Bitmap original, int radius) {
        int w = original.getWidth();
        int h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] rows = new int[w * h];
            blurLines(pixels, rows, w, h, 1, w, radius);
            blurLines(rows, pixels, h, w, w, 1, radius);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    // Averages each line of `length` pixels (neighbours `step` apart, lines `lineStep` apart) over a window
    // of 2 * radius + 1 pixels, clamping the window at the picture's edges.
    private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }
}
