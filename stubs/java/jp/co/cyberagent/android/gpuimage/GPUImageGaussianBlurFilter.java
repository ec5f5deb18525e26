// Stand-in for GPUImage 1.x's GPUImageGaussianBlurFilter, which is not served here: a plain-Java gaussian
// blur whose blur size is the standard deviation, in pixels, of the gaussian (cut at three of them).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float blurSize = 1f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    void filterPixels(int[] pixels, int width, int height) {
        if (blurSize <= 0) {
            return;
        }
        int radius = (int) Math.ceil(3 * blurSize);
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int k = -radius; k <= radius; k++) {
            kernel[k + radius] = (float) Math.exp(-(k * k) / (2.0 * blurSize * blurSize));
            sum += kernel[k + radius];
        }
        for (int k = 0; k < kernel.length; k++) {
            kernel[k] /= sum;
        }
        convolve(pixels, width, height, kernel);
    }
}
