/*
 * Maps a 0-100 percentage onto the strength setting of GPUImage box blur, gaussian blur and
 * pixelation filters.
 */
package com.bratadex.barfi.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

public class GPUImageFilterTools {

    // Sets a filter's strength from a percentage: the box blur's radius and the gaussian's deviation run
    // 0-5 px over 0-100 %, the pixelation's block 1-100 px.
    public static class FilterAdjuster {

        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Types are checked in order with instanceof, and a filter of any other type is left
         * unchanged.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageBoxBlurFilter) {
                ((GPUImageBoxBlurFilter) filter).setBlurSize(range(percentage, 0f, 5f));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percentage, 0f, 5f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1f, 100f));
            }
        }

        private float range(int percentage, float start, float end) {
            // Linear interpolation: 40 % between 1 and 100 gives 1 + 99 * 0.4 = 40.6; percentages
            // outside 0-100 are not clamped.
            return start + (end - start) * percentage / 100f;
        }
    }
}
