/*
 * Shows the frame images listed in Constant.imageGallery as a grid and hands the chosen one to
 * WorkActivity. onCreate takes half the display size, then builds an ImageAdapter whose getView
 * fetches each cell's bitmap through cacheImage. That bitmap is decoded once per position, scaled
 * to FIT within the half-screen bounds and kept in imageCache. Tapping a cell stores its position
 * in Constant.selectedFrame, sets a result, starts WorkActivity and finishes this activity.
 */
package com.alrivio.ptiphotomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alrivio.ptiphotomaker.constant.Constant;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

public class PoetryActivity extends FragmentActivity {

	public class ImageAdapter extends BaseAdapter {
		private int width;
		private int height;
		/**
		 * The initialiser calls the outer activity's getApplicationContext, but both constructors
		 * then overwrite it with the passed context.
		 */
		public Context context = getApplicationContext();
		private LayoutInflater layoutInflater;

		public ImageAdapter(Context context) {

			this.context = context;

		}

		public ImageAdapter(Context context, int screenWidth, int screenHeight) {
			this.context = context;
			this.width = screenWidth;
			this.height = screenHeight;
		}

		@Override
		public int getCount() {
			// One grid cell per entry of Constant.imageGallery.
			return Constant.imageGallery.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused; only the first
			// request for a position decodes, later ones hit imageCache.
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = layoutInflater.inflate(R.layout.poetry_gridview_adapter, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.image);
			imageView.setImageBitmap(cacheImage(position));

			return v;
		}

	}

	String res = "";
	GridView gridView;
	public ImageAdapter galleryAdapter;
	private InterstitialAd interstitialAd;
	private HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();
	private HashMap<Integer, Bitmap> imageCache = new HashMap<Integer, Bitmap>();
	private int LIBRARY_PIC_REQUEST = 2;
	private AdView adview;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frames);
		gridView = (GridView) findViewById(R.id.gridView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half the display in pixels, e.g. 1080x1920 gives 540x960, the bounds used for FIT
		// scaling in cacheImage.
		screenWidth = dm.widthPixels / 2;
		screenHeight = dm.heightPixels / 2;
		Bundle exBundle = getIntent().getExtras();
		if(exBundle != null) {
			exBundle.getInt("Index");
		}


		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {


				Intent returnIntent = new Intent();
				// The index goes both to the static Constant.selectedFrame and, as a string, to the
				// "result" extra. setResult only reaches a caller that used startActivityForResult.
				Constant.selectedFrame = position;
				returnIntent.putExtra("result",(position+""));
				setResult(RESULT_OK,returnIntent);

				final Intent libraryImageIntent = new Intent(
						PoetryActivity.this, WorkActivity.class);

				// WorkActivity starts fresh and this activity finishes, so pressing back there
				// does not return to the grid.
				startActivity(libraryImageIntent);
				finish();
			}
		});
		// galleryAdapter must be set before the grid asks for views, because cacheImage calls
		// galleryAdapter.notifyDataSetChanged after each new decode.
		this.galleryAdapter = new ImageAdapter(this, screenWidth, screenHeight);
		gridView.setAdapter(this.galleryAdapter);

	}
	
	/**
	 * Decodes and scales a position once, then serves it from imageCache. An OutOfMemoryError
	 * empties the whole cache. The bitmap is then null or still unscaled.
	 */
	private Bitmap cacheImage(final Integer position) {
		Bitmap cacheBitmap = null;
		try {
			if (imageCache.containsKey(position)) {
				cacheBitmap = imageCache.get(position);
			} else {
				cacheBitmap = BitmapFactory
						.decodeResource(getResources(),
								Constant.imageGallery[position], null);
				cacheBitmap = Constant.createScaledBitmap(cacheBitmap,
						ScalingUtilities.ScalingLogic.FIT, screenWidth, screenHeight);
				imageCache.put(position, cacheBitmap);
				// Makes the grid rebind after each new bitmap; the repeat getView for that
				// position then reads from imageCache.
				galleryAdapter.notifyDataSetChanged();
			}
		} catch (OutOfMemoryError e) {
			imageCache.clear();
		}
		return cacheBitmap;
	}

	


	/**
	 * Same check as in MainActivity: false when there is no active network, true when it is
	 * connected or connecting.
	 */
	public boolean isOnline() {

		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

}
