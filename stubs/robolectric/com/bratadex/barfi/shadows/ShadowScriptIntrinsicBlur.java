// Stand-in for the device's RenderScript blur (ScriptIntrinsicBlur), whose native work Robolectric leaves out.
// A Robolectric shadow, registered with shadows= in robolectric.properties: forEach really blurs the input
// allocation's bitmap into the output allocation's bitmap (bitmap-backed allocations, 4 bytes a pixel) with a
// Gaussian of the radius set, as the device does.
package com.bratadex.barfi.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.ByteBuffer;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
	
	@RealObject
	private ScriptIntrinsicBlur realBlur;
	private float radius;
	private Allocation input;
	
	@Implementation
	protected void setRadius(float radius) {
		reflector(BlurReflector.class, realBlur).setRadius(radius);
		this.radius = radius;
	}
	
	@Implementation
	protected void setInput(Allocation ain) {
		reflector(BlurReflector.class, realBlur).setInput(ain);
		input = ain;
	}
	
	@Implementation
	protected void forEach(Allocation aout) {
		Bitmap in = ReflectionHelpers.getField(input, "mBitmap");
		Bitmap out = ReflectionHelpers.getField(aout, "mBitmap");
		int w = in.getWidth(), h = in.getHeight();
		ByteBuffer pixels = ByteBuffer.allocate(w * h * 4);
		in.copyPixelsToBuffer(pixels);
		byte[] src = pixels.array();
		byte[] tmp = new byte[src.length];
		byte[] dst = new byte[src.length];
		float[] kernel = kernel();
		pass(src, tmp, w, h, kernel, 4, w * 4);
		pass(tmp, dst, h, w, kernel, w * 4, 4);
		out.copyPixelsFromBuffer(ByteBuffer.wrap(dst));
	}
	
	// the intrinsic's Gaussian: sigma 0.4 * radius + 0.6, taps out to the radius
	private float[] kernel() {
		int r = (int) Math.ceil(radius);
		float sigma = 0.4f * radius + 0.6f;
		float[] k = new float[2 * r + 1];
		float sum = 0;
		for (int i = -r; i <= r; i++) {
			k[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
			sum += k[i + r];
		}
		for (int i = 0; i < k.length; i++) k[i] /= sum;
		return k;
	}
	
	// one direction of the blur: len pixels a line, step bytes between pixels, lineStep bytes between lines;
	// edges repeat the last pixel
	private static void pass(byte[] src, byte[] dst, int len, int lines, float[] k, int step, int lineStep) {
		int r = k.length / 2;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				for (int c = 0; c < 4; c++) {
					float v = 0;
					for (int j = -r; j <= r; j++) {
						int p = Math.min(len - 1, Math.max(0, i + j));
						v += k[j + r] * (src[base + p * step + c] & 0xff);
					}
					dst[base + i * step + c] = (byte) Math.min(255, Math.round(v));
				}
			}
		}
	}
	
	@ForType(ScriptIntrinsicBlur.class)
	interface BlurReflector {
		@Direct
		void setRadius(float radius);
		
		@Direct
		void setInput(Allocation ain);
	}
}
