/*
 * Draws the shape-blur preview over the picture the ImageView shows. A square mask of the chosen
 * shape is drawn in picture coordinates, with a paint whose shader holds either the clear or the
 * blurred picture, and optionally with an SVG outline of the shape. Touches act on the view given
 * to setimageview: one finger moves its centre point last, and a pinch or twist changes wMask and
 * mRotationDegree through the two detectors. Each change invalidates that view so onDraw rebuilds
 * the mask. init needs ShapeBlurActivity's bitmaps, and nothing is drawn over the picture until
 * maskContainer and mask are set.
 */
package com.bratadex.barfi.shapeblur.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.bratadex.barfi.shapeblur.gesture.RotateGestureDetector;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

// Shows the blurred picture with the clear one showing through the shape mask; one finger moves the shape,
// two fingers scale and turn it
public class TouchImageView extends ImageView {
	
	/**
	 * Smallest mask side in view pixels, so a pinch can't shrink the shape to nothing.
	 */
	private static final int MIN_MASK = 16;
	
	public PointF last = new PointF();
	/**
	 * The image matrix's nine values: index 0 and 4 are the x and y scale, and 2 and 5 are the x
	 * and y offset.
	 */
	public float[] matrixValues = new float[9];
	/**
	 * Side of the square mask in view pixels. It starts at a third of the screen width.
	 */
	public int wMask;
	public float mRotationDegree = 0;
	public Bitmap mask, maskContainer, preview;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	public BitmapShader clearShader, blurShader;
	public int svgId;
	public int blurriness = 25;
	public boolean blurOutside = true;
	public boolean hover = false;   // a finger is moving the shape
	public int lastPosIndex = -1;   // id of that finger
	
	private TouchImageView imageView;
	private Bitmap shape;
	private int previewId;
	private PointF start = new PointF();
	private ScaleGestureDetector scaleDetector;
	private RotateGestureDetector rotateDetector;
	
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wMask = context.getResources().getDisplayMetrics().widthPixels / 3;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// Quick scale is off, so only a two-finger pinch resizes the shape.
		scaleDetector.setQuickScaleEnabled(false);
		rotateDetector = new RotateGestureDetector(new RotateListener());
	}
	
	public void setimageview(TouchImageView imageView) {
		this.imageView = imageView;
	}
	
	// called once a new picture is in: shaders over it, the default shape, the shape in the middle (the picture is centred)
	public void init() {
		clearShader = new BitmapShader(ShapeBlurActivity.bitmapClear, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		blurShader = new BitmapShader(ShapeBlurActivity.bitmapBlur, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// With blurOutside the shape shows the clear picture; otherwise it shows the blurred one.
		paint.setShader(blurOutside ? clearShader : blurShader);
		if (shape == null) {
			setShape(ShapeBlurActivity.shapeID[0]);
			svgId = ShapeBlurActivity.shapeViewID[0];
		}
		last = new PointF(getWidth() / 2f, getHeight() / 2f);
	}
	
	public void setShape(int maskId) {
		// The full-size shape is kept so every resize scales from it rather than from an already
		// scaled mask.
		shape = BitmapFactory.decodeResource(getResources(), maskId);
		mask = Bitmap.createScaledBitmap(shape, wMask, wMask, true);
	}
	
	public Bitmap svgToBitmap(Context context, int svgId, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		try {
			SVG svg = SVG.getFromResource(context, svgId);
			svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, size, size));
		} catch (SVGParseException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	// picture pixels per view pixel, worked out as ShapeBlurActivity.composeBitmap does, so the view shows what is saved
	private float factor() {
		// Example: a 3000 by 2000 picture on a 1080 px wide screen gives 3000 / 1080, about 2.78
		// picture pixels per view pixel.
		if (ShapeBlurActivity.bitmapWidth > ShapeBlurActivity.bitmapHeight)
			return (float) ShapeBlurActivity.bitmapWidth / (float) ShapeBlurActivity.wScreen;
		return (float) ShapeBlurActivity.bitmapHeight / (float) getHeight();
	}
	
	// a picture that came in before the view had its size is centred once it has it
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		last.set(w / 2f, h / 2f);
	}
	
	// the picture is fitted anew when laid out
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		getImageMatrix().getValues(matrixValues);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (maskContainer == null || mask == null) {
			return;
		}
		getImageMatrix().getValues(matrixValues);
		float factor = factor();
		float half = wMask * factor / 2;
		// Maps the touch point from view to picture coordinates, then steps back half the mask to
		// get its top-left corner. Example: scale 0.5, offset (0, 100), last (540, 700), factor 2
		// and wMask 360 give half 360, x = 1080 - 360 = 720 and y = 1200 - 360 = 840.
		float x = (last.x - matrixValues[2]) / matrixValues[0] - half;
		float y = (last.y - matrixValues[5]) / matrixValues[4] - half;
		
		Matrix matrix = new Matrix();
		// Scaling comes first, so the mask is wMask * factor picture pixels wide and (half, half)
		// is its centre for the turn; the translation then puts it in place.
		matrix.setScale(factor, factor);
		matrix.postRotate(mRotationDegree, half, half);
		matrix.postTranslate(x, y);
		// Cleared on each draw, since the shape's previous position would otherwise stay in it.
		maskContainer.eraseColor(Color.TRANSPARENT);
		new Canvas(maskContainer).drawBitmap(mask, matrix, null);
		
		canvas.save();
		// maskContainer is in picture coordinates, so the image matrix puts it over the picture as
		// shown.
		canvas.concat(getImageMatrix());
		canvas.drawBitmap(maskContainer, 0, 0, paint);
		if (ShapeBlurActivity.borderCheckBox.isChecked()) {
			int size = (int) (wMask * factor);
			// The outline is rendered again only when the mask size or the shape changes, not on
			// every frame.
			if (preview == null || preview.getWidth() != size || previewId != svgId) {
				preview = svgToBitmap(getContext(), svgId, size);
				previewId = svgId;
			}
			Matrix m = new Matrix();
			// No scale here, because the outline is already rendered at the mask's size in picture
			// pixels.
			m.setRotate(mRotationDegree, half, half);
			m.postTranslate(x, y);
			canvas.drawBitmap(preview, m, null);
		}
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		rotateDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				hover = true;
				lastPosIndex = event.getPointerId(0);
				start.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// Only single-finger moves drag, so a pinch or twist does not also shift the
				// shape.
				if (hover && event.getPointerCount() == 1) {
					int i = event.findPointerIndex(lastPosIndex);
					// Moves the centre of the view given to setimageview by the finger's step
					// since the last event.
					imageView.last.offset(event.getX(i) - start.x, event.getY(i) - start.y);
					start.set(event.getX(i), event.getY(i));
					imageView.invalidate();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				// the finger left down goes on moving the shape from where it is
				int up = event.getActionIndex();
				if (event.getPointerId(up) == lastPosIndex) {
					// If the tracked finger lifts, the other of the first two pointers takes over.
					// Resetting start below keeps the shape from jumping to it.
					lastPosIndex = event.getPointerId(up == 0 ? 1 : 0);
				}
				int i = event.findPointerIndex(lastPosIndex);
				start.set(event.getX(i), event.getY(i));
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				hover = false;
				lastPosIndex = -1;
				break;
		}
		return true;
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			int w = Math.max(MIN_MASK, Math.round(imageView.wMask * detector.getScaleFactor()));
			// Returning false while the rounded size is unchanged makes the detector keep
			// measuring from the last accepted span, so slow pinches still add up. With wMask 300,
			// a factor of 1.001 rounds to 300 and is not taken; once the total passes about 1.0017
			// it gives 301.
			if (w == imageView.wMask) {
				return false;
			}
			imageView.wMask = w;
			imageView.mask = Bitmap.createScaledBitmap(imageView.shape, w, w, true);
			imageView.invalidate();
			return true;
		}
	}
	
	private class RotateListener implements RotateGestureDetector.OnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			// Rotation adds up the deltas in degrees, with no wrap.
			imageView.mRotationDegree += detector.getRotationDegreesDelta();
			imageView.invalidate();
			return true;
		}
	}
}
