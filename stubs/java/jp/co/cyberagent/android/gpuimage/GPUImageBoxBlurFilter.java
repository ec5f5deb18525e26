// Stand-in for GPUImage 1.x's GPUImageBoxBlurFilter, which is not served here: a plain-Java box blur whose
// blur size is the radius, in pixels, of the square each pixel is averaged over.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBoxBlurFilter extends GPUImageFilter {

    private float blurSize = 1f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    void filterPixels(int[] pixels, int width, int height) {
        int radius = Math.round(blurSize);
        float[] kernel = new float[2 * radius + 1];
        java.util.Arrays.fill(kernel, 1f / kernel.length);
        convolve(pixels, width, height, kernel);
    }
}
