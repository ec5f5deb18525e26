/*
 * Shows the images saved in a "Blur Photo Master" folder on external storage as a grid of small
 * thumbnails, and opens ShareImageActivity for the one tapped. onCreate shows a non-cancelable
 * progress dialog and starts a worker thread, which lists and decodes the files through
 * getFromSdcard and builds the adapter. Dismissing the dialog fires GridRefreshListener, and only
 * then does the grid get its adapter. imagePaths and thumbnails are filled in step, so the same
 * index names the same file in both.
 */
package com.bratadex.barfi.blureffects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratadex.barfi.R;
import com.bratadex.barfi.utils.ExifUtils;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SavedHistoryActivity extends Activity {
	static ArrayList<String> savedPaths = new ArrayList<String>();
	Bitmap currentBitmap;
	Context context;
	File[] imageFiles;
	GridView historyGrid;
	RelativeLayout textLayout;
	int initialCount = 0;
	/**
	 * Set by getFromSdcard to the number of listed files; the adapter reports it as its item
	 * count.
	 */
	int imageCount = 0;
	ArrayList<String> pendingPaths = new ArrayList<String>();
	ArrayList<String> imagePaths = new ArrayList<String>();

	TextView noImageText;
	/**
	 * Parallel to imagePaths: thumbnails.get(i) is the decoded preview of imagePaths.get(i).
	 */
	ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();;
	ImageAdapter imageAdapter;
	/**
	 * Holds whichever position getView rendered last, not the one the user tapped.
	 */
	int selectedPosition;
	
	SharedPreferences preferences;
	
	/*
	 * method to find if device is connected to internet or not
	 */
	private boolean isNetworkAvailable( ) {

		// Gives true only when an active network exists and reports itself connected; no active
		// network gives false.
		ConnectivityManager connectivityManager = ( ConnectivityManager ) getSystemService( Context.CONNECTIVITY_SERVICE );

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo( );

		if ( networkInfo != null && networkInfo.isConnected( ) ) {

			return true;

		} else {

			return false;
		}

	}

	private void requestNewInterstitial() {
	}

	/**
	 * Runs on the worker thread started in onCreate; if the folder is missing or not a directory,
	 * both lists stay empty and imageCount keeps its previous value.
	 */
	public void getFromSdcard() {
		File file = new File(Environment.getExternalStorageDirectory()
				.toString() + "/Blur Photo Master");

		if (file.isDirectory()) {
			imageFiles = file.listFiles();
			// a folder that cannot be listed shows as empty
			if (imageFiles == null) {
				return;
			}
			// File ordering compares path names, and the loop below walks backwards, so files
			// named a, b, c end up as c, b, a in the grid.
			Arrays.sort(imageFiles);
			imageCount = imageFiles.length;
			for (int count = imageCount - 1; count >= 0; count--) {
				imagePaths.add(imageFiles[count].getAbsolutePath());

				Log.e("count =", "" + imageCount);
				BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
				// BitmapFactory rounds a sample size down to a power of two, so this acts as 4: a
				// 4000x3000 photo decodes to about 1000x750.
				bfoOptions.inSampleSize = 5;
				currentBitmap = BitmapFactory.decodeFile(
						imageFiles[count].getAbsolutePath(), bfoOptions);

				// decodeFile gives null for a file it cannot decode; adding it anyway keeps this
				// list aligned with imagePaths.
				thumbnails.add(currentBitmap);

			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.activity_saved_history );
		
		MobileAds.initialize(this, getResources().getString(R.string.app_ad_id));
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The interstitial is requested only while the "isAdsDisabled" preference is unset or
		// false.
		if(!preferences.getBoolean("isAdsDisabled", false)){
			requestNewInterstitial();
		}
	
		noImageText = (TextView) findViewById(R.id.no_image);
		textLayout = (RelativeLayout) findViewById(R.id.rel_text);
		noImageText.setTypeface(ExifUtils.getTypeface(this));
		TextView heading=(TextView) findViewById(R.id.SavedPictures);
		heading.setTypeface(ExifUtils.getTypeface(this));
		
		findViewById(R.id.btn_back ).setOnClickListener( new BackButtonListener( ) );

		findViewById(R.id.btn_home ).setOnClickListener( new HomeButtonListener( ) );
		
		final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.plzwait), true);
        // Without cancelling, the dialog stays up until the worker dismisses it, so the grid
        // cannot be reached before its data is ready.
        progressDialog.setCancelable(false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
				// do the thing that takes a long time
				getFromSdcard();
				context = SavedHistoryActivity.this;
				historyGrid = (GridView) findViewById(R.id.gridView);
				imageAdapter = new ImageAdapter(context, imagePaths);
				
				// Keeps the dialog on screen for at least a second even when the folder is small.
				Thread.sleep(1000);
				}catch(Exception e){
					
				}
				// Sits outside the try, so the dialog is dismissed even when loading throws, which
				// still fires the grid refresh.
				progressDialog.dismiss();
			}
		}).start();
		
		
		progressDialog.setOnDismissListener(new GridRefreshListener());

	}
	
	class GridRefreshListener implements DialogInterface.OnDismissListener {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Attaches the adapter built by the worker thread; this is the only place the grid
				// gets its data.
				historyGrid.setAdapter(imageAdapter);
			}
		
	}

	@Override
	protected void onResume( ) {
		super.onResume( );
	
     if(preferences.getBoolean("isAdsDisabled", false)){
     }
		
		
	}

	class ImageAdapter extends BaseAdapter{
		
		Context context;
		LayoutInflater inflater;
		ArrayList<String> paths=new ArrayList<String>();


		public ImageAdapter(Context c, ArrayList<String> imagePaths){
			context=c;
			inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			// Shares the activity's imagePaths list rather than copying it.
			paths=imagePaths;
		}

		@Override
		public int getCount( ) {
			return imageCount;
		}

		@Override
		public Object getItem( int position ) {
			return position;
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( final int position, View convertView,
				ViewGroup parent ) {
			selectedPosition=position;
			ViewHolder holder;

			// A null convertView means no recycled row is available, so a new one is inflated and
			// its ImageView cached in a tag.
			if ( convertView == null ) {
				holder = new ViewHolder( );
				convertView = inflater.inflate( R.layout.grid_item22, null );

				holder.imageView = ( ImageView ) convertView
						.findViewById( R.id.image );
				convertView.setTag( holder );

			} else {
				holder = ( ViewHolder ) convertView.getTag( );
			}

			// Recycled rows get a new id matching the position they now show.
			holder.imageView.setId( position );

			Log.e("position =",""+position);
			// Shows the "no image" layout only when the folder listing found zero files.
			if ( imageCount == 0 ) {
				textLayout.setVisibility( View.VISIBLE );
				Log.e("VISIBLE att ",""+position);
			}else{
				textLayout.setVisibility( View.INVISIBLE );
				Log.e("INVISIBLE att ",""+position);
			}
			holder.imageView.setImageBitmap( thumbnails.get( position ) );

			holder.imageView.setOnClickListener( new OnClickListener( ) {

				@Override
				public void onClick( View v ) {

					Intent intent = new Intent( SavedHistoryActivity.this,
							ShareImageActivity.class );
					// Passes the full file path of the tapped thumbnail, taken from the same index
					// as its bitmap.
					intent.putExtra( "uri", paths.get( position ) );
					intent.putExtra( "activity", "HistoryActivity" );
					startActivity( intent );
				}
			} );

			return convertView;
		}
	}

	// Holds image view
	class ViewHolder {
		ImageView imageView;
	}

	

	class HomeButtonListener implements OnClickListener {

		@Override
		public void onClick( View v ) {

			// Home returns RESULT_OK to the caller; the back button finishes without setting a
			// result, so the caller sees RESULT_CANCELED.
			setResult( RESULT_OK );
			finish( );

		}

	}

	class BackButtonListener implements OnClickListener {

		@Override
		public void onClick( View v ) {

			finish( );
		}
	}

}
