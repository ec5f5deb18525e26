/*
 * Helpers for saving and blurring pictures. saveBitmap writes a JPEG to shared storage and asks
 * the media scanner to index it. fastBlur is a two-pass stack blur: it first shrinks the picture
 * by scale, then blurs each row into three channel arrays and each column from those arrays back
 * into the pixels, keeping every pixel's alpha.
 */
package com.bratadex.barfi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifUtils {

    // The app ships no font file: its texts use the platform's default typeface.
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    // Saves the picture as a JPEG into "Blur Photo Master", tells the media store and returns the file's path.
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        // The folder sits under the root of shared external storage.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Blur Photo Master");
        // The result is not checked. If the folder can't be made, for example because a plain file
        // has its name, the FileOutputStream below throws FileNotFoundException to the caller.
        dir.mkdirs();
        // The name carries a timestamp to the second. Two saves in the same second get the same
        // name, and the later write replaces the earlier file.
        File file = new File(dir, "Image" + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // Closed even if compress throws.
            out.close();
        }
        // With no callback, the scan runs on its own and the path is returned without waiting for
        // it.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }

    // Software stack blur
    public static Bitmap fastBlur(Bitmap bitmap, float scale, int radius) {
        // Scales with filtering off before blurring, so the blur runs on fewer pixels and the
        // result keeps the scaled size. A 1000 by 800 picture at scale 0.5 gives a 500 by 400
        // result.
        Bitmap tmpBit = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth()*scale), Math.round(bitmap.getHeight()*scale), false);
        // A mutable copy, which setPixels at the end needs.
        tmpBit = tmpBit.copy(tmpBit.getConfig(), true);
        
        // A radius below 1 gives null.
        if (radius < 1) {
            return (null);
        }
        
        int w = tmpBit.getWidth();
        int h = tmpBit.getHeight();
        
        int [] pix = new int[w * h];
        tmpBit.getPixels(pix, 0, w, 0, 0, w, h);
        
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // The window spans radius pixels on each side plus the centre, so radius 2 gives 5.
        int div = radius + radius + 1;
        
        int r[] = new int[wh];
        int g[] = new int[wh];
        int b[] = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int vmin[] = new int[Math.max(w,h)];
        
        // divsum is (radius + 1) squared, the total of the triangular weights radius + 1 - |i|.
        // For radius 2 the weights 1, 2, 3, 2, 1 add up to 9.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // dv divides a weighted sum by divsum by lookup. Sums top out at 255 * divsum, inside the
        // table's 256 * divsum entries; radius 25 makes the table 256 * 676 = 173056 ints.
        int dv[] = new int[256*divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i/divsum);
        }
        
        yw = yi = 0;
        
        // A ring of the div channel values now in the window, reused as scratch by both passes.
        int[][] kernelSum = new int[div][3];
        int[] kernel;
        int kernelRadius = radius + 1;
        
        int routSum, goutSum, boutSum;
        int rinkSum, ginkSum, binkSum;
        
        for (y = 0; y < h; y++) {
            rinkSum = ginkSum = binkSum = boutSum = goutSum = routSum = 0;
            rsum = gsum = bsum = 0;
            
            for (i = -radius; i <= radius; i++) {
                // Indexes are clamped to the row, so pixels past the left edge repeat the first
                // one.
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                
                kernelSum[i + radius][0] = (p & 0xff0000) >> 16;
                kernelSum[i + radius][1] = (p & 0x00ff00) >> 8;
                kernelSum[i + radius][2] = (p & 0x0000ff);
                
                int rbs = kernelRadius - Math.abs(i);
                
                rsum += (kernelSum[i + radius][0] * rbs);
                gsum += (kernelSum[i + radius][1] * rbs);
                bsum += (kernelSum[i + radius][2] * rbs);
                
                // rinkSum holds the window's right half, the side pixels come in on. routSum holds
                // the left half with the centre, the side they leave from.
                if (i > 0) {
                    rinkSum += kernelSum[i + radius][0];
                    ginkSum += kernelSum[i + radius][1];
                    binkSum += kernelSum[i + radius][2];
                }
                else {
                    routSum += kernelSum[i + radius][0];
                    goutSum += kernelSum[i + radius][1];
                    boutSum += kernelSum[i + radius][2];
                }
            }
            
            int stackPointer = radius;
            
            for (x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                
                // On a step right every pixel in the left half loses one weight step, so the whole
                // outgoing sum comes off the weighted sum.
                rsum -= routSum;
                gsum -= goutSum;
                bsum -= boutSum;
                
                int stackStart = stackPointer - radius + div;
                // The oldest ring entry is the pixel leaving the window. It leaves the outgoing
                // sum, and its slot then takes the pixel entering.
                kernel = kernelSum[stackStart % div];
                
                routSum -= kernel[0];
                goutSum -= kernel[1];
                boutSum -= kernel[2];
                
                if (y == 0) {
                    // The incoming column depends only on x, so it is worked out in the first row
                    // and reused; it is clamped to the last column at the right edge.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];
                
                kernel[0] = (p & 0xff0000) >> 16;
                kernel[1] = (p & 0x00ff00) >> 8;
                kernel[2] = (p & 0x0000ff);
                
                rinkSum += kernel[0];
                ginkSum += kernel[1];
                binkSum += kernel[2];
                
                // Every pixel in the right half gains a weight step, including the one just
                // entered.
                rsum += rinkSum;
                gsum += ginkSum;
                bsum += binkSum;
                
                stackPointer = (stackPointer + 1) % div;
                // The new centre pixel passes from the incoming half to the outgoing half.
                kernel = kernelSum[(stackPointer) % div];
                
                routSum += kernel[0];
                goutSum += kernel[1];
                boutSum += kernel[2];
                
                rinkSum -= kernel[0];
                ginkSum -= kernel[1];
                binkSum -= kernel[2];
                
                yi++;
            }
            yw += w;
        }
        
        for (x = 0; x < w; x++) {
            rinkSum = ginkSum = binkSum = boutSum = goutSum = routSum = 0;
            // Starts radius rows above the top; Math.max below clamps those rows to row 0.
            yp = -radius * w;
            rsum = gsum = bsum = 0;
            
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                
                kernel = kernelSum[i + radius];
                
                kernel[0] = r[yi];
                kernel[1] = g[yi];
                kernel[2] = b[yi];
                
                int rbs = kernelRadius - Math.abs(i);
                
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                
                if (i > 0) {
                    rinkSum += kernel[0];
                    ginkSum += kernel[1];
                    binkSum += kernel[2];
                }
                else {
                    routSum += kernel[0];
                    goutSum += kernel[1];
                    boutSum += kernel[2];
                }
                
                // Stops moving down at the last row, so for short pictures the window repeats the
                // last row.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            
            int stackPointer = radius;
            
            for (y = 0; y < h; y++) {
                // Writes the blurred channels back and keeps the original alpha byte.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routSum;
                gsum -= goutSum;
                bsum -= boutSum;
                
                int stackStart = stackPointer - radius + div;
                kernel = kernelSum[stackStart % div];
                
                routSum -= kernel[0];
                goutSum -= kernel[1];
                boutSum -= kernel[2];
                
                if (x == 0)
                {
                    // Stored as a row offset, row times w, clamped to the last row and worked out
                    // only in the first column.
                    vmin[y] = Math.min(y + kernelRadius, hm) * w;
                }
                p = x + vmin[y];
                
                kernel[0] = r[p];
                kernel[1] = g[p];
                kernel[2] = b[p];
                
                rinkSum += kernel[0];
                ginkSum += kernel[1];
                binkSum += kernel[2];
                
                rsum += rinkSum;
                gsum += ginkSum;
                bsum += binkSum;
                
                stackPointer = (stackPointer + 1) % div;
                kernel = kernelSum[stackPointer];
                
                routSum += kernel[0];
                goutSum += kernel[1];
                boutSum += kernel[2];
                
                rinkSum -= kernel[0];
                ginkSum -= kernel[1];
                binkSum -= kernel[2];
                
                yi += w;
            }
        }
        tmpBit.setPixels(pix, 0, w, 0, 0, w, h);
        return(tmpBit);
    }
}
