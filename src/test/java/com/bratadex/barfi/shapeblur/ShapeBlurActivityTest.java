/*
 * Robolectric tests for ShapeBlurActivity, which shows a photo blurred everywhere except inside a
 * movable mask shape drawn by its TouchImageView. setUp hands over a checkerboard through
 * CropActivity.finalBitmap, resets the activity's static state and waits for the blurred copy to
 * exist. The tests drive the view with synthetic touches and judge sharp and blurred areas by
 * red-channel contrast. They measure it on the static bitmaps, on the view drawn into a bitmap, or
 * on the saved JPEG. Other tests cover the shape lists, the blurriness seek bar, the border box,
 * saving with its confirm dialog and failure toast, a newly picked photo, the default image and
 * the permission request.
 */
package com.bratadex.barfi.shapeblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bratadex.barfi.R;
import com.bratadex.barfi.blureffects.CropActivity;
import com.bratadex.barfi.blureffects.ShareImageActivity;
import com.bratadex.barfi.shapeblur.activity.ShapeBlurActivity;
import com.bratadex.barfi.shapeblur.activity.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShapeBlurActivityTest {
	
	private ShapeBlurActivity activity;
	/**
	 * The activity's image view, read directly for its touch state, mask, shader and matrix.
	 */
	private TouchImageView view;
	
	@Before
	public void setUp() throws Exception {
		// black and white 8 px squares: sharp where clear, even grey where blurred
		Bitmap photo = Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
		// Squares alternate every 8 px in x and y, e.g. (0,0) black, (8,0) white, (8,8) black; any
		// 9-pixel-wide window crosses an edge, so a sharp area has contrast 255.
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 120; y++)
				photo.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.BLACK : Color.WHITE);
		CropActivity.finalBitmap = photo;
		// These statics outlive a single test, so they are reset: bitmapBlur is nulled so the wait
		// below only ends on a fresh blur, and the category starts at 0.
		ShapeBlurActivity.bitmapBlur = null;
		ShapeBlurActivity.categoryIndex = 0;
		activity = Robolectric.buildActivity(ShapeBlurActivity.class).setup().get();
		view = activity.imageView;
		waitFor(() -> ShapeBlurActivity.bitmapBlur != null);
	}
	
	@Test
	public void opensWithPhotoBlurredAndShapeClear() {
		// bitmapClear keeps full contrast while bitmapBlur is smoothed to near-uniform grey.
		assertTrue(contrast(ShapeBlurActivity.bitmapClear, 225, 60, 4) > 200);
		assertTrue(contrast(ShapeBlurActivity.bitmapBlur, 225, 60, 4) < 30);
		Bitmap shown = drawView();
		PointF c = new PointF(view.getWidth() / 2f, view.getHeight() / 2f);
		// The shape starts at the view's centre, so the clear area is there and 140 px to its
		// right is blurred.
		assertEquals(c, view.last);
		assertTrue(contrast(shown, (int) c.x, (int) c.y, 6) > 200);
		assertTrue(contrast(shown, (int) c.x + 140, (int) c.y, 6) < 30);
	}
	
	@Test
	public void pickingCategoryAndShapeChangesMask() {
		Bitmap oldMask = view.mask;
		click(activity.categoryRecyclerView, 1);
		assertEquals(1, ShapeBlurActivity.categoryIndex);
		assertEquals(9, activity.shapeAdapter.getItemCount());
		// the list opens at its end: scroll back to the first shape, the simple category's square
		activity.shapeRecyclerView.scrollToPosition(0);
		// Lets the list lay out the first item so click can find its view holder.
		idle();
		click(activity.shapeRecyclerView, 0);
		assertEquals(R.raw.b_22, view.svgId);
		assertFalse(oldMask.sameAs(view.mask));
		// the old mask (a star) leaves the corners out, the new one (a square) fills them
		assertEquals(0, Color.alpha(oldMask.getPixel(3, 3)));
		assertEquals(255, Color.alpha(view.mask.getPixel(3, 3)));
	}
	
	@Test
	public void movingShapeMovesClearArea() {
		// Copied, because view.last itself changes as the shape moves.
		PointF from = new PointF(view.last.x, view.last.y);
		touch(view, MotionEvent.ACTION_DOWN, from.x, from.y);
		// Drags the shape 100 px left in two 50 px steps.
		touch(view, MotionEvent.ACTION_MOVE, from.x - 50, from.y);
		touch(view, MotionEvent.ACTION_MOVE, from.x - 100, from.y);
		touch(view, MotionEvent.ACTION_UP, from.x - 100, from.y);
		assertEquals(from.x - 100, view.last.x, 0.01);
		Bitmap shown = drawView();
		assertTrue(contrast(shown, (int) from.x - 100, (int) from.y, 6) > 200);
		assertTrue(contrast(shown, (int) from.x, (int) from.y, 6) < 30);
	}
	
	@Test
	public void twoFingersScaleAndTurnShape() {
		PointF c = new PointF(view.last.x, view.last.y);
		// Mask width before the gesture; scaling is expected to remake the mask at a new width.
		int size = view.wMask;
		// Both fingers sit 90 px either side of c, so they start 180 px apart on a horizontal
		// line.
		touch(view, MotionEvent.ACTION_DOWN, c, 90, 0);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, 90, 0);
		// Step 10 places them 120 px from c at 90 degrees: 240 px apart, a spread of 240 / 180 ≈
		// 1.33 and a quarter turn, while their midpoint stays at c.
		for (int step = 1; step <= 10; step++)
			touch(view, MotionEvent.ACTION_MOVE, c, 90 + 3 * step, 9 * step);
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, 120, 90);
		touch(view, MotionEvent.ACTION_UP, c, 120, 90);
		assertEquals(90, view.mRotationDegree, 0.5);
		assertTrue(view.wMask > size * 1.1);
		assertEquals(view.wMask, view.mask.getWidth());
		assertEquals(c, view.last);
	}
	
	@Test
	public void blurrinessReblursOnRelease() throws Exception {
		Bitmap before = ShapeBlurActivity.bitmapBlur;
		// Kept so a new blur can be detected by the shader being replaced.
		Object shader = view.blurShader;
		View seekBar = activity.findViewById(R.id.blurrinessSeekBar);
		// Pressing at x = 1, at the bar's far left, sets blurriness to 1; while the finger is down
		// blur_view shows and bitmapBlur stays the same object.
		touch(seekBar, MotionEvent.ACTION_DOWN, 1, seekBar.getHeight() / 2f);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.blur_view).getVisibility());
		assertEquals(1, view.blurriness);
		assertEquals(before, ShapeBlurActivity.bitmapBlur);
		// Release starts the reblur; the loader shows until the new shader is set.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, seekBar.getHeight() / 2f, 0));
		View loader = activity.findViewById(R.id.loader);
		assertEquals(View.VISIBLE, loader.getVisibility()); // while the picture blurs
		waitFor(() -> view.blurShader != shader);
		assertEquals(View.GONE, loader.getVisibility());
		// With blurriness 1 the old blur is still smooth, but the new one keeps most of the
		// checkerboard's contrast, both in the bitmap and on screen 140 px right of centre.
		assertTrue(contrast(before, 225, 60, 4) < 30);
		assertTrue(contrast(ShapeBlurActivity.bitmapBlur, 225, 60, 4) > 150);
		assertTrue(contrast(drawView(), view.getWidth() / 2 + 140, view.getHeight() / 2, 6) > 150);
	}
	
	@Test
	public void borderBoxDrawsOutline() {
		// With the box unchecked nothing on screen passes isRed; once checked, the outline adds
		// over a hundred red pixels.
		assertEquals(0, redPixels(drawView()));
		activity.findViewById(R.id.border).performClick();
		assertTrue(ShapeBlurActivity.borderCheckBox.isChecked());
		assertTrue(redPixels(drawView()) > 100);
	}
	
	@Test
	public void saveAsksThenWritesJpegAndOpensShare() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Blur Photo Master");
		activity.findViewById(R.id.saveBtn).performClick();
		// The negative button keeps the screen open, starts nothing and writes no file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Passes when the folder is absent or empty.
		assertFalse(dir.exists() && dir.list().length > 0);
		
		activity.findViewById(R.id.saveBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		byte[] data = Files.readAllBytes(saved[0].toPath());
		Bitmap jpeg = BitmapFactory.decodeByteArray(data, 0, data.length);
		// The JPEG has the picture's own width of 240, not the view's. Its centre (120,60) stays
		// sharp while (225,60) and (15,60) near both sides are blurred; the limit of 40 allows for
		// JPEG noise.
		assertEquals(240, jpeg.getWidth());
		assertTrue(contrast(jpeg, 120, 60, 4) > 200);
		assertTrue(contrast(jpeg, 225, 60, 4) < 40);
		assertTrue(contrast(jpeg, 15, 60, 4) < 40);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(saved[0].getPath(), share.getStringExtra("uri"));
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void savedBorderTurnsWithTheShape() throws Exception {
		PointF c = new PointF(view.last.x, view.last.y);
		// With both fingers held 90 px from c, five 9-degree moves turn the shape 45 degrees
		// without changing its size.
		touch(view, MotionEvent.ACTION_DOWN, c, 90, 0);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, 90, 0);
		for (int step = 1; step <= 5; step++)
			touch(view, MotionEvent.ACTION_MOVE, c, 90, 9 * step);
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, 90, 45);
		touch(view, MotionEvent.ACTION_UP, c, 90, 45);
		activity.findViewById(R.id.border).performClick();
		// Screen image with the border, taken before saving so the file can be matched against it.
		Bitmap shown = drawView();
		activity.findViewById(R.id.saveBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		File file = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// each red pixel of the saved outline is red on screen too, where the picture's point is shown
		int red = 0, onScreen = 0;
		for (int x = 0; x < saved.getWidth(); x++)
			for (int y = 0; y < saved.getHeight(); y++) {
				if (!isRed(saved.getPixel(x, y))) continue;
				red++;
				// The pixel's centre is mapped through the view's image matrix from picture to
				// screen coordinates.
				float[] p = {x + 0.5f, y + 0.5f};
				view.getImageMatrix().mapPoints(p);
				// Searches the 5 x 5 screen pixels around the mapped point and stops at the first
				// red one, so each saved pixel counts at most once.
				search:
				for (int i = (int) p[0] - 2; i <= p[0] + 2; i++)
					for (int j = (int) p[1] - 2; j <= p[1] + 2; j++)
						if (isRed(shown.getPixel(i, j))) {
							onScreen++;
							break search;
						}
			}
		assertTrue("red " + red, red > 50);
		// Over 50 red pixels, more than 90% of them found on screen, shows the saved outline is
		// turned the same way as the shown one.
		assertTrue(onScreen + " of " + red, onScreen > red * 0.9);
	}
	
	@Test
	public void saveWhereTheFolderCannotBeWrittenSaysSoAndStays() throws Exception {
		// a plain file stands where the pictures' folder goes
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Blur Photo Master").createNewFile());
		activity.findViewById(R.id.saveBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
	
	@Test
	public void pickedPhotoIsShownAndDefaultImageStandsInForMissingPhoto() throws Exception {
		File picked = new File(activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap before = ShapeBlurActivity.bitmapBlur;
		// Calls the result handler directly, as a picker returning a file uri for request 1 would.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// A new bitmapBlur shows the picked photo has been processed.
		waitFor(() -> ShapeBlurActivity.bitmapBlur != before);
		assertEquals(100, ShapeBlurActivity.bitmapWidth);
		assertEquals(80, ShapeBlurActivity.bitmapHeight);
		
		// With no photo handed over, the activity must fall back to its default image.
		CropActivity.finalBitmap = null;
		ShapeBlurActivity.bitmapBlur = null;
		Robolectric.buildActivity(ShapeBlurActivity.class).setup();
		waitFor(() -> ShapeBlurActivity.bitmapBlur != null);
		assertEquals(64, ShapeBlurActivity.bitmapWidth); // R.drawable.me
	}
	
	@Test
	public void newWithoutPermissionAsksForItAndOpensNoPicker() {
		activity.findViewById(R.id.newBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the first item while storage permission is not granted must lead to a
		// permission request instead of a picker.
		shadowOf(dialog).clickOnItem(0);
		idle();
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.READ_EXTERNAL_STORAGE));
		// the only activity started is the system's permission request, no picker
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
	
	private static void idle() {
		// also lets a layout frame run
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}
	
	/**
	 * Unlike FreestyleCutTest.waitFor, it checks before the first idle and idles once more after
	 * success, so layout and posted work from the change have run.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
		idle();
	}
	
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Single-pointer event at (x, y), recycled after dispatch; the looper then runs so the
		// view's reaction is applied.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}
	
	// two fingers r apart from c, turned by angle degrees (the second finger only from POINTER_DOWN on)
	private static void touch(View v, int action, PointF c, float r, float angle) {
		double a = Math.toRadians(angle);
		float dx = (float) (r * Math.cos(a)), dy = (float) (r * Math.sin(a));
		// DOWN and UP carry only the first finger, while POINTER_DOWN, MOVE and POINTER_UP carry
		// both, so callers pass pointer index 1 shifted into the pointer actions.
		int n = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Fingers sit on opposite sides of c: angle 90 and r 90 give dx ≈ 0 and dy = 90,
			// placing them at (c.x, c.y − 90) and (c.x, c.y + 90).
			coords[i].x = i == 0 ? c.x - dx : c.x + dx;
			coords[i].y = i == 0 ? c.y - dy : c.y + dy;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}
	
	private static void click(RecyclerView list, int position) {
		// findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
		// item must already be on screen.
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		idle();
	}
	
	private Bitmap drawView() {
		// Renders the view at its current size into a fresh bitmap, giving what the screen would
		// show.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}
	
	// largest minus smallest red over the square of half side s around (x, y): high where sharp, low where blurred
	private static int contrast(Bitmap b, int x, int y, int s) {
		// The window is 2s + 1 pixels square, 9 x 9 for s = 4, and must lie wholly inside the
		// bitmap.
		int min = 255, max = 0;
		for (int i = x - s; i <= x + s; i++)
			for (int j = y - s; j <= y + s; j++) {
				int r = Color.red(b.getPixel(i, j));
				min = Math.min(min, r);
				max = Math.max(max, r);
			}
		return max - min;
	}
	
	private static int redPixels(Bitmap b) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (isRed(b.getPixel(x, y))) n++;
		return n;
	}
	
	private static boolean isRed(int p) {
		// Needs strong red with little green and blue, so black, white and grey checkerboard
		// pixels never count.
		return Color.red(p) > 180 && Color.green(p) < 80 && Color.blue(p) < 80;
	}
}
