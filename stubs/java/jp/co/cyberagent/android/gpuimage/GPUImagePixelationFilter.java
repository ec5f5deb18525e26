// Stand-in for GPUImage 1.x's GPUImagePixelationFilter, which is not served here: plain Java that fills each
// square block of the picture, `pixel` pixels wide, with the block's average colour.
package jp.co.cyberagent.android.gpuimage;

/**
 * Blocks take their mean colour in this stub, unlike GPUImage, whose shader copies one sampled
 * colour into each block; fractional pixel sizes are truncated here.
 */
public class GPUImagePixelationFilter extends GPUImageFilter {

    private float pixel = 1f;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }

    @Override
    void filterPixels(int[] pixels, int width, int height) {
        int block = Math.max(1, (int) pixel);
        for (int top = 0; top < height; top += block) {
            for (int left = 0; left < width; left += block) {
                int bottom = Math.min(height, top + block);
                int right = Math.min(width, left + block);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * width + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                int n = (bottom - top) * (right - left);
                int average = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = top; y < bottom; y++) {
                    java.util.Arrays.fill(pixels, y * width + left, y * width + right, average);
                }
            }
        }
    }
}
