// Stand-in for GPUImage 1.x's GPUImageFilter, which is not served here (the real filters are OpenGL shaders):
// the base of the plain-Java filters beside it, each of which changes a picture's ARGB pixels in place.
package jp.co.cyberagent.android.gpuimage;

public abstract class GPUImageFilter {

    abstract void filterPixels(int[] pixels, int width, int height);

    // Convolves the pixels with the kernel (odd length, weights summing to 1) along the rows, then along the
    // columns, clamping at the picture's edges.
    static void convolve(int[] pixels, int width, int height, float[] kernel) {
        int[] rows = new int[pixels.length];
        convolveLines(pixels, rows, width, height, 1, width, kernel);
        convolveLines(rows, pixels, height, width, width, 1, kernel);
    }

    private static void convolveLines(int[] in, int[] out, int length, int lines, int step, int lineStep, float[] kernel) {
        int radius = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int c = in[start + Math.min(length - 1, Math.max(0, i + k)) * step];
                    float weight = kernel[k + radius];
                    a += weight * (c >>> 24);
                    r += weight * ((c >> 16) & 0xff);
                    g += weight * ((c >> 8) & 0xff);
                    b += weight * (c & 0xff);
                }
                out[start + i * step] = (Math.round(a) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
