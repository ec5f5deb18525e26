/*
 * Shows a photo over a blurred copy of itself and lets a movable shape mask keep one region clear
 * or blurred, then saves the composite. A photo from the bundled default, the gallery or the
 * camera goes through Glide into imageLoadListener, which fills the static clear and blurred
 * bitmaps and resets the TouchImageView. The seek bar reblurs the clear bitmap off the main thread
 * through BlurUpdater. Saving redraws the mask at bitmap resolution in composeBitmap, writes a
 * JPEG, registers it with the media scanner and passes the path to ShareImageActivity. Public
 * static tables and bitmaps can be read by other classes and are reset in onBackPressed.
 */
package com.bratadex.barfi.shapeblur.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratadex.barfi.R;
import com.bratadex.barfi.blureffects.CropActivity;
import com.bratadex.barfi.blureffects.ShareImageActivity;
import com.bratadex.barfi.shapeblur.MyMediaConnectorClient;
import com.bratadex.barfi.shapeblur.UserPermission;
import com.bratadex.barfi.shapeblur.adapter.CustomCategoryAdapter;
import com.bratadex.barfi.shapeblur.adapter.CustomShapeAdapter;
import com.bratadex.barfi.utils.ExifUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShapeBlurActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Drawable ids for the two category buttons, normal and selected, filled and reversed by
	 * setCategoryID.
	 */
	public static int[] categoryID = new int[2], selectedCategoryID = new int[2];
	/**
	 * Three parallel tables of 25 entries: one index picks a shape's button icon, its mask
	 * drawable and its raw resource, so any change must keep all three in step.
	 */
	public static int[] shapeButtonID = new int[25], shapeID = new int[25], shapeViewID= new int[25]; //shape id, shape view id, shape button id
	public static int categoryIndex = 0;
	
	public RecyclerView categoryRecyclerView;
	public LinearLayoutManager categoryLayoutManager;
	
	public RecyclerView shapeRecyclerView;
	public LinearLayoutManager shapeLayoutManager;
	private ImageButton back;
	public int hScreen;
	/**
	 * bitmapClear is a mutable ARGB_8888 copy of the loaded photo and bitmapBlur its blurred
	 * version, both replaced on every load.
	 */
	public static Bitmap bitmapClear, bitmapBlur;
	/**
	 * wScreen is set from the display width in onCreate and used by composeBitmap to turn view
	 * pixels into bitmap pixels.
	 */
	public static int bitmapHeight, bitmapWidth, wScreen;
	LinearLayout loaderLayout, adLayout;
	public static CheckBox borderCheckBox;
	public TouchImageView imageView;
	private String userChoosenTask;
	CustomCategoryAdapter categoryAdapter;
	public CustomShapeAdapter shapeAdapter;
	SeekBar blurSeekBar;
	TextView blurText;
	ImageButton newButton, saveButton;
	LinearLayout blurView;
	/**
	 * Request codes matched in onActivityResult.
	 */
	private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
	/**
	 * A timestamped target for a camera capture; cameraIntent replaces both this file and photoUri
	 * before each capture.
	 */
	File photoFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis()+".jpg");
	String savedImagePath;
	Uri photoUri = Uri.fromFile(photoFile);
	
	private RequestListener imageLoadListener = new RequestListener() {
		@Override
		public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
			// Returning false leaves failure handling to Glide; the current image and bitmaps stay
			// as they were.
			return false;
		}
		
		@Override
		public boolean onResourceReady(Object resource, Object model, Target target, DataSource source, boolean isFirstResource) {
			// a picked photo is shown as loaded; the default image stands for the cropped photo when there is one
			Bitmap b = model instanceof Uri || CropActivity.finalBitmap == null ? (Bitmap) resource : CropActivity.finalBitmap;
			// Resets the last touch point to a spot far outside the image; composeBitmap places
			// the mask at this point.
			imageView.last = new PointF(-1000*5, -1000*5);
			// The copy gives a mutable ARGB_8888 bitmap apart from the Glide resource.
			bitmapClear = b.copy(Bitmap.Config.ARGB_8888, true);
			bitmapWidth = b.getWidth();
			bitmapHeight = b.getHeight();
			// Only images whose short side is under 1024 px change scale: 3000x768 gives 768/1024
			// = 0.75, while 4000x3000 leaves it at its earlier value.
			int shortSide = Math.min(bitmapWidth, bitmapHeight);
			if (shortSide < 1024){
				scale = shortSide/1024f;
			}
			// The first blur uses 25, the top of the seek bar range (progress 24 plus 1).
			bitmapBlur = blur(getApplicationContext(), bitmapClear, 25);
			imageView.setImageBitmap(bitmapBlur);
			// A fresh ALPHA_8 mask the size of the image, so its pixels line up one-to-one with
			// both bitmaps.
			imageView.maskContainer = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
			imageView.hover = false;
			shapeAdapter.notifyDataSetChanged();
			imageView.init();
			imageView.lastPosIndex = -1;
			imageView.invalidate();
			// Returning false lets Glide go on to deliver the result to the submitted target as
			// usual.
			return false;
		}
	};
	float scale = 1f;
	
	/**
	 * Each capture gets a new timestamp-named file on external storage; EXTRA_OUTPUT makes the
	 * camera app write the photo there.
	 */
	private void cameraIntent() {
		photoFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis()+".jpg");
		photoUri = Uri.fromFile(photoFile);
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}
	
	private void galleryIntent() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
	}
	
	/**
	 * data is not read: with EXTRA_OUTPUT set, the photo is found at photoUri.
	 */
	private void onCaptureImageResult(Intent data) {
		Glide.with(ShapeBlurActivity.this).asBitmap().load(photoUri).listener(imageLoadListener).submit();
		
	}
	
	@SuppressWarnings("deprecation")
	private void onSelectFromGalleryResult(Intent data) {
		// The picked content Uri comes in data.getData(); as a Uri model it is displayed as
		// loaded, never swapped for the cropped bitmap.
		Glide.with(ShapeBlurActivity.this).asBitmap().load(data.getData()).listener(imageLoadListener).submit();
	}
	
	/**
	 * Offers the gallery or cancel only; the permission check runs on every tap, and if it returns
	 * false no picker opens and the choice is only stored in userChoosenTask.
	 */
	private void selectImage() {
		final CharSequence[] items = { "Choose from Gallery", "Cancel" };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ShapeBlurActivity.this);
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				boolean result= UserPermission.checkPermission(ShapeBlurActivity.this);
				if (items[item].equals("Choose from Gallery")) {
					userChoosenTask="Choose from Gallery";
					if(result)
						galleryIntent();
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Every entry is reassigned before the reverse, so a second onCreate yields the same order
	 * instead of flipping it back.
	 */
	private void setCategoryID() {
		
		categoryID[0] = R.drawable.simple;
		categoryID[1] = R.drawable.complex;
		
		selectedCategoryID[0] = R.drawable.simple_selected;
		selectedCategoryID[1] = R.drawable.complex_selected;
		
		shapeButtonID[0] = R.drawable.simple1;
		shapeButtonID[1] = R.drawable.simple2;
		shapeButtonID[2] = R.drawable.simple3;
		shapeButtonID[3] = R.drawable.simple4;
		shapeButtonID[4] = R.drawable.simple5;
		shapeButtonID[5] = R.drawable.simple6;
		shapeButtonID[6] = R.drawable.simple7;
		shapeButtonID[7] = R.drawable.simple8;
		shapeButtonID[8] = R.drawable.simple9;
		shapeButtonID[9] = R.drawable.complex1;
		shapeButtonID[10] = R.drawable.complex2;
		shapeButtonID[11] = R.drawable.complex3;
		shapeButtonID[12] = R.drawable.complex4;
		shapeButtonID[13] = R.drawable.complex5;
		shapeButtonID[14] = R.drawable.complex6;
		shapeButtonID[15] = R.drawable.complex7;
		shapeButtonID[16] = R.drawable.complex8;
		shapeButtonID[17] = R.drawable.complex9;
		shapeButtonID[18] = R.drawable.complex10;
		shapeButtonID[19] = R.drawable.complex11;
		shapeButtonID[20] = R.drawable.complex12;
		shapeButtonID[21] = R.drawable.complex13;
		shapeButtonID[22] = R.drawable.complex14;
		shapeButtonID[23] = R.drawable.complex15;
		shapeButtonID[24] = R.drawable.complex16;
		
		shapeID[0] = R.drawable.a_1;
		shapeID[1] = R.drawable.a_3;
		shapeID[2] = R.drawable.a_4;
		shapeID[3] = R.drawable.a_2;
		shapeID[4] = R.drawable.a_5;
		shapeID[5] = R.drawable.a_6;
		shapeID[6] = R.drawable.a_7;
		shapeID[7] = R.drawable.a_9;
		shapeID[8] = R.drawable.a_22;
		shapeID[9] = R.drawable.a_11;
		shapeID[10] = R.drawable.a_8;
		shapeID[11] = R.drawable.a_25;
		shapeID[12] = R.drawable.a_10;
		shapeID[13] = R.drawable.a_14;
		shapeID[14] = R.drawable.a_12;
		shapeID[15] = R.drawable.a_13;
		shapeID[16] = R.drawable.a_15;
		shapeID[17] = R.drawable.a_17;
		shapeID[18] = R.drawable.a_24;
		shapeID[19] = R.drawable.a_16;
		shapeID[20] = R.drawable.a_18;
		shapeID[21] = R.drawable.a_19;
		shapeID[22] = R.drawable.a_20;
		shapeID[23] = R.drawable.a_23;
		shapeID[24] = R.drawable.a_21;
		
		shapeViewID[0] = R.raw.b_1;
		shapeViewID[1] = R.raw.b_3;
		shapeViewID[2] = R.raw.b_4;
		shapeViewID[3] = R.raw.b_2;
		shapeViewID[4] = R.raw.b_5;
		shapeViewID[5] = R.raw.b_6;
		shapeViewID[6] = R.raw.b_7;
		shapeViewID[7] = R.raw.b_9;
		shapeViewID[8] = R.raw.b_22;
		shapeViewID[9] = R.raw.b_11;
		shapeViewID[10] = R.raw.b_8;
		shapeViewID[11] = R.raw.b_25;
		shapeViewID[12] = R.raw.b_10;
		shapeViewID[13] = R.raw.b_14;
		shapeViewID[14] = R.raw.b_12;
		shapeViewID[15] = R.raw.b_13;
		shapeViewID[16] = R.raw.b_15;
		shapeViewID[17] = R.raw.b_17;
		shapeViewID[18] = R.raw.b_24;
		shapeViewID[19] = R.raw.b_16;
		shapeViewID[20] = R.raw.b_18;
		shapeViewID[21] = R.raw.b_19;
		shapeViewID[22] = R.raw.b_20;
		shapeViewID[23] = R.raw.b_23;
		shapeViewID[24] = R.raw.b_21;
		
		// The same reversal is applied to all three shape tables, so they stay aligned; index 0
		// now holds complex16, a_21 and b_21.
		reverseArray(shapeButtonID);
		reverseArray(shapeID);
		reverseArray(shapeViewID);
		reverseArray(categoryID);
		reverseArray(selectedCategoryID);
	}
	
	/**
	 * Saved images go into this folder on external storage; saveImage creates it when needed.
	 */
	String saveDirectory = Environment.getExternalStorageDirectory().toString() + "/Blur Photo Master";
	
	/**
	 * Builds the saved image at full bitmap resolution: the base is the blurred bitmap when
	 * blurOutside is set, else the clear one, and the mask drawn through imageView.paint fills the
	 * shape with the other look.
	 */
	Bitmap composeBitmap(Context context) {
		Bitmap bit;
		if (imageView.blurOutside) {
			bit = bitmapBlur.copy(Bitmap.Config.ARGB_8888, true);
		}
		else {
			bit = bitmapClear.copy(Bitmap.Config.ARGB_8888, true);
		}
		Canvas canvas = new Canvas(bit);
		// Replaces the view's mask with an empty one of image size, so only the shape drawn below
		// ends up in it.
		imageView.maskContainer = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
		Canvas tempCanvas = new Canvas(imageView.maskContainer);
		// factor turns view pixels into bitmap pixels by the longer side: a 3000x2000 photo on a
		// 1080 px wide screen gives 3000/1080 ≈ 2.78; a portrait photo uses the view height
		// instead.
		float factor;
		Matrix matrix = new Matrix();
		if(bitmapWidth > bitmapHeight)
			factor = (float) bitmapWidth/(float) wScreen;
		else
			factor = (float) bitmapHeight/(float) imageView.getHeight();
		matrix.setScale(factor, factor);
		// The mask is scaled first, so it is rotated about the centre of its scaled square,
		// wMask*factor on each side.
		matrix.postRotate(imageView.mRotationDegree, (imageView.wMask* factor) / 2, (imageView.wMask * factor) / 2);
		// Moves the mask centre to the last touch point in image coordinates, reading indices 2
		// and 5 as translation and 0 and 4 as scale, as in Matrix.getValues; x = 540, translation
		// 40 and scale 0.5 give (540-40)/0.5 = 1000, then half the mask width is subtracted.
		matrix.postTranslate(((imageView.last.x - imageView.matrixValues[2])/imageView.matrixValues[0]) - (imageView.wMask * factor) / 2,
				((imageView.last.y - imageView.matrixValues[5])/imageView.matrixValues[4]) - (imageView.wMask * factor) / 2);
		tempCanvas.drawBitmap(imageView.mask, matrix, null);
		// Drawing an ALPHA_8 bitmap with a paint that carries a shader paints the shader's colours
		// wherever the mask is opaque.
		canvas.drawBitmap(imageView.maskContainer, 0, 0, imageView.paint);
		
		// With the border box checked, the outline is rendered straight at wMask*factor pixels, so
		// its matrix needs only the same rotation and translation as the mask.
		if (ShapeBlurActivity.borderCheckBox.isChecked()) {
			imageView.preview = imageView.svgToBitmap(context, imageView.svgId, (int) (imageView.wMask * factor));
			Matrix m = new Matrix();
			m.postRotate(imageView.mRotationDegree, (imageView.wMask * factor) / 2, (imageView.wMask * factor) / 2);
			m.postTranslate(((imageView.last.x- imageView.matrixValues[2])/imageView.matrixValues[0]) - (imageView.wMask * factor) / 2,
					((imageView.last.y - imageView.matrixValues[5])/imageView.matrixValues[4]) - (imageView.wMask * factor) / 2);
			canvas.drawBitmap(imageView.preview, m, null);
		}
		
		return bit;
	}
	
	/**
	 * Loads the bundled drawable; imageLoadListener shows CropActivity.finalBitmap in its place
	 * when that is set.
	 */
	void loadDefaultImage() {
		Glide.with(ShapeBlurActivity.this).asBitmap().load(R.drawable.me).listener(imageLoadListener).submit();
	}
	
	/**
	 * Swaps pairs from both ends in place: 25 entries take 12 swaps with index 12 unmoved, 2
	 * entries take one swap.
	 */
	void reverseArray(int[] a) {
		for (int i = 0; i < a.length /2; i ++) {
			int temp = a[i];
			a[i] = a[a.length - i -1];
			a[a.length - i - 1] = temp;
		}
	}
	
	/**
	 * Names carry the time to the second, so two saves within one second share a name and the
	 * later file overwrites the earlier.
	 */
	void saveImage() {
		File dir = new File(saveDirectory);
		dir.mkdirs();
		String imageName = "Image" + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		savedImagePath = saveDirectory + "/"  + imageName;
		File imageFile = new File(savedImagePath);
		
		// composeBitmap runs while the stream is open; the inner finally closes the stream even
		// when composing or compressing throws.
		try {
			OutputStream fOut = new FileOutputStream(imageFile);
			try {
				Bitmap bitmap = composeBitmap(this);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				imageView.destroyDrawingCache();
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a partial file is neither kept nor shared
			imageFile.delete();
			Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_LONG).show();
		}
		// A failed save deletes its file, so when that deletion succeeds nothing is scanned or
		// shared; otherwise the editor closes once the share screen is started.
		if (imageFile.exists()){
			MyMediaConnectorClient client = new MyMediaConnectorClient(savedImagePath);
			MediaScannerConnection scan = new MediaScannerConnection(ShapeBlurActivity.this , client);
			// The scanner is built with the client and then handed back to it before connect
			// starts the scan.
			client.setScanner(scan);
			scan.connect();
			Intent intent = new Intent(ShapeBlurActivity.this, ShareImageActivity.class);
			intent.putExtra("uri", savedImagePath);
			intent.putExtra("activity","Effect");
			startActivity(intent);
			
			
			finish();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public Bitmap blur(Context context, Bitmap bitmap, int blur) {
		Bitmap in = Bitmap.createBitmap(bitmap);
		Bitmap out = Bitmap.createBitmap(in);
		
		if(Build.VERSION.SDK_INT < 17) {
			out = blurify(bitmap, 1f, blur);
		}
		else {
			RenderScript renderScript = RenderScript.create(context);
			ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			Allocation tmpIn = Allocation.createFromBitmap(renderScript, in);
			Allocation tmpOut = Allocation.createFromBitmap(renderScript, out);
			theIntrinsic.setRadius(blur);
			theIntrinsic.setInput(tmpIn);
			theIntrinsic.forEach(tmpOut);
			tmpOut.copyTo(out);
			// A new RenderScript context is created on every call, so it and its allocations and
			// script are destroyed before returning.
			tmpIn.destroy();
			tmpOut.destroy();
			theIntrinsic.destroy();
			renderScript.destroy();
		}
		return out;
	}
	
	// Software stack blur, used where the RenderScript intrinsic blur is not available
	public Bitmap blurify(Bitmap bitmap, float scale, int radius) {
		return ExifUtils.fastBlur(bitmap, scale, radius);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_FILE)
				onSelectFromGalleryResult(data);
			else if (requestCode == REQUEST_CAMERA)
				onCaptureImageResult(data);
		}
	}
	
	@Override
	public void onBackPressed() {
		borderCheckBox = null;
		bitmapBlur = null;
		bitmapClear = null;
		categoryIndex = 0;
		bitmapHeight = 0;
		bitmapWidth = 0;
		wScreen = 0;
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.newBtn:
				selectImage();
				break;
			case R.id.saveBtn: {
				AlertDialog confirmDialog = new AlertDialog.Builder(ShapeBlurActivity.this).create();
				confirmDialog.setTitle("CONFIRM!");
				confirmDialog.setMessage("Do you want to save your current image?");
				confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new SaveConfirmListener());
				confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new NoClickListener(this));
				confirmDialog.show();
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The tables are filled before the layout is set and the adapters are built, so they are
		// ready when the adapters are created.
		setCategoryID();
		
		setContentView(R.layout.shape_blur_activity);
		
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShapeBlurActivity.this.onBackPressed();            /*to back the activity once page open back button click*/
			}
		});
		
		imageView = (TouchImageView) findViewById(R.id.imageView);
		imageView.setimageview(imageView);
		adLayout = (LinearLayout) findViewById(R.id.lv_adview);
		newButton = (ImageButton) findViewById(R.id.newBtn);
		saveButton = (ImageButton) findViewById(R.id.saveBtn);
		
		newButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		loaderLayout = (LinearLayout) findViewById(R.id.loader);
		blurView = (LinearLayout) findViewById(R.id.blur_view);
		blurText = (TextView) findViewById(R.id.blur_text);
		
		// The screen width goes into the static wScreen read by composeBitmap.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		wScreen = metrics.widthPixels;
		hScreen = metrics.heightPixels;
		
		categoryRecyclerView = (RecyclerView) findViewById(R.id.shapeCategory);
		shapeRecyclerView = (RecyclerView) findViewById(R.id.shapes);
		
		categoryRecyclerView.hasFixedSize();
		shapeRecyclerView.hasFixedSize();
		
		categoryAdapter = new CustomCategoryAdapter(ShapeBlurActivity.this, categoryRecyclerView, imageView);
		shapeAdapter = new CustomShapeAdapter(ShapeBlurActivity.this, shapeRecyclerView, imageView);
		
		// Both lists use a horizontal LinearLayoutManager with reverseLayout true and
		// stack-from-end.
		categoryLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
		categoryLayoutManager.setStackFromEnd(true);
		
		categoryRecyclerView.setLayoutManager(categoryLayoutManager);
		categoryRecyclerView.setAdapter(categoryAdapter);
		
		shapeLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
		shapeLayoutManager.setStackFromEnd(true);
		
		shapeRecyclerView.setLayoutManager(shapeLayoutManager);
		shapeRecyclerView.setAdapter(shapeAdapter);
		
		borderCheckBox = (CheckBox) findViewById(R.id.border);
		borderCheckBox.setOnClickListener(new BorderClickListener(this));
		
		blurSeekBar = (SeekBar) findViewById(R.id.blurrinessSeekBar);
		// Starts the bar at its top, 24, which stands for the radius 25 of the first blur; the
		// listener is attached afterwards, so onProgressChanged is not called here.
		blurSeekBar.setProgress(24);
		blurSeekBar.setMax(24);
		blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener(this));
		
		adLayout.setVisibility(View.VISIBLE);
		// The first image loads last, after imageView and shapeAdapter exist, since the load
		// listener uses both.
		loadDefaultImage();
	}
	
	/**
	 * Reblurs the clear bitmap with the current blurriness: onPreExecute shows the loader, the
	 * blur runs on a background thread, and the result is applied on the UI thread. The returned
	 * string only signals completion.
	 */
	private class BlurUpdater extends AsyncTask {
		final ShapeBlurActivity activity;
		
		private BlurUpdater(ShapeBlurActivity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.loaderLayout.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Object doInBackground(Object[] objects) {
			return runBlur((String[]) objects);
		}
		
		@Override
		protected void onPostExecute(Object o) {
			updateViewAfterBlur((String) o);
		}
		
		protected String runBlur(String... params) {
			return blurBitmap(params);
		}
		
		protected String blurBitmap(String... params) {
			bitmapBlur = blur(activity.getApplicationContext(), bitmapClear, imageView.blurriness);
			return "this string is passed to onPostExecute";
		}
		
		/**
		 * Rebuilds the blur shader from the new bitmap; with blurOutside the view shows the
		 * blurred image and the paint fills the shape from the clear shader, otherwise the
		 * reverse.
		 */
		protected void updateViewAfterBlur(String s) {
			super.onPostExecute(s);
			imageView.blurShader = new BitmapShader(bitmapBlur, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			if (imageView.blurOutside) {
				imageView.paint.setShader(imageView.clearShader);
				imageView.setImageBitmap(bitmapBlur);
			}
			else {
				imageView.paint.setShader(imageView.blurShader);
				imageView.setImageBitmap(bitmapClear);
			}
			imageView.invalidate();
			activity.loaderLayout.setVisibility(View.GONE);
		}
	}
	
	class BorderClickListener implements View.OnClickListener {
		
		final ShapeBlurActivity activity;
		
		BorderClickListener(ShapeBlurActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) {
			// Only redraws; composeBitmap reads the box state again at save time.
			imageView.invalidate();
		}
	}
	
	class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		
		final ShapeBlurActivity activity;
		
		BlurSeekBarListener(ShapeBlurActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 0 to 24 maps to blurriness 1 to 25 while the label shows raw progress, so 9
			// reads "9" and blurs with radius 10; the blur itself waits until the drag ends.
			imageView.blurriness = progress + 1;
			activity.blurText.setText(""+progress);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			activity.blurView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			activity.blurView.setVisibility(View.INVISIBLE);
			// One BlurUpdater per finished drag; the empty String array fits the String[] cast in
			// doInBackground.
			new BlurUpdater(activity).execute(new String[0]);
		}
	}
	
	class SaveConfirmListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			saveImage();
		}
	}
	
	class NoClickListener implements DialogInterface.OnClickListener {
		
		final ShapeBlurActivity activity;
		
		NoClickListener(ShapeBlurActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Stores "yes" under BlurEffectRate before opening the store page; if no app handles the
	 * market Uri the exception is only printed and the dialog still closes.
	 */
	public void ratePrompt() {
		AlertDialog.Builder builder =  new AlertDialog.Builder(ShapeBlurActivity.this);
		
		builder.setTitle("WOW!");
		builder.setMessage("You love this app. Rate me 5 stars.");
		builder.setPositiveButton("Let's go!", new DialogInterface.OnClickListener() {
			final ShapeBlurActivity activity = ShapeBlurActivity.this;
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("BlurEffectRate","yes").commit();
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
			AlertDialog dialog = builder.create();
			dialog.show();
	}
	
	class LoveClickListener implements DialogInterface.OnClickListener {
		ShapeBlurActivity activity;
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("BlurEffectLove","yes").commit();
		}
	}
}
