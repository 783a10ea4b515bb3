/*
 * Runs a photo editing screen: a frame picked by index from Constant.imageGallery is scaled to
 * 2100x2100 and shown in two stacked views. The user adds photos from the camera or the gallery as
 * overlay bitmaps on a DraggableImageView. Camera and gallery results first pass through
 * CropRotateActivity (request 202), and then the loaded image is added as an overlay and its id is
 * recorded in replaceMap. PoetryActivity (request 4) picks a new frame by index. Saving copies
 * canvasLayout's drawing cache into a JPEG file. The view fields and replaceMap are static, so
 * they outlive the instance, and onDestroy resets the map.
 */
package com.alrivio.ptiphotomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alrivio.ptiphotomaker.constant.Constant;
import com.alrivio.ptiphotomaker.dragView.DraggableBitmap;
import com.alrivio.ptiphotomaker.dragView.DraggableImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photo.common.MenuActivityHelper;
import com.photo.common.PhotoConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WorkActivity extends Activity implements View.OnClickListener {

    private ImageView cameraBtn, galleryBtn, clearBtn, categoryBtn, saveBtn;
    /**
     * Next key for replaceMap; it goes up by one each time case 202 adds an overlay, so keys run
     * 0, 1, 2 and so on.
     */
    int x = 0;

	/**
	 * Set by dispatchTakePictureIntent for the camera or by case 201 for the gallery, then read by
	 * cases 200 and 202.
	 */
	private Uri mCurrentPhotoUri;
	//Ad
	private InterstitialAd interstitialAd;
	private AdView adview;


	/**
	 * Set to true in onLoadingComplete once an overlay has been added.
	 */
	public boolean savebool = false;

	// Save Image in internal storage or sd card
	private static String newFolder = Constant.DEV_FOLDER; //dev folder image store in location sd card
	/**
	 * Computed once when the class loads; saveImage appends newFolder to it to build the save
	 * folder.
	 */
	private static String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
	// for Replace images in draggable view
	private static HashMap<Integer, Integer> replaceMap = new HashMap<Integer, Integer>();

	/**
	 * Static views let showVisible and showInvisible run without an instance, but they hold values
	 * only after onCreate has run.
	 */
	private static ImageView bgImageView;
	private static DraggableImageView canvasImage;
	private static RelativeLayout canvasLayout;

	private static final String TAG = "WorkActivity";

	/**
	 * interstitialAd must already be assigned, because this only builds a default request and
	 * loads it into that field.
	 */
	private void requestNewInterstitial(){
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		interstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URI is restored first so that a camera or crop result that arrives after recreation
		// still finds the photo.
		if (savedInstanceState != null) {
			mCurrentPhotoUri = savedInstanceState.getParcelable("photoUri");
		}

		// Adding graphic to this activity For requesting window feature
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, which is why the content view is
		// set only after the window setup.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_work);

		cameraBtn 		=	(ImageView)	findViewById(R.id.cameraBtn);
		galleryBtn 		=	(ImageView)	findViewById(R.id.phonegalleryBtn);
		categoryBtn 	=	(ImageView)	findViewById(R.id.categoryBtn);
		saveBtn 		=	(ImageView)	findViewById(R.id.saveBtn);
		clearBtn 		=	(ImageView)	findViewById(R.id.clearBtn);

		// Instantiating images from Layout Draggable view
		canvasImage = (DraggableImageView)findViewById(R.id.canvasImage);
		bgImageView = (ImageView) findViewById(R.id.bgImageView);
		canvasLayout = (RelativeLayout) findViewById(R.id.canvasLayout);

		/**
		 * Assign default background and stamp/sticker to the view
		 */
        Bitmap btmp       = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[Constant.selectedFrame]);
		// Scaled to a fixed 2100x2100 whatever the source's aspect ratio; the same bitmap object
		// goes into both views, so they start identical.
		Bitmap newbtmp    = Bitmap.createScaledBitmap(btmp, 2100, 2100, true);

		canvasImage.setImageBitmap(newbtmp);
		bgImageView.setImageBitmap(newbtmp);

		// ImageLoader must be initialised here before case 202 of onActivityResult calls
		// loadImage.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
		ImageLoader.getInstance().init(config);


		cameraBtn.setOnClickListener(this);
		galleryBtn.setOnClickListener(this);
		categoryBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);

	}



	/**
	 * Function for handle  drawable bitmap
	 * @param context
	 */
	public static void showVisible(Context context) {
		// Puts the plain background view on top of the draggable canvas; showInvisible reverses
		// the order.
		bgImageView.bringToFront();
		canvasLayout.invalidate();
	}

	public static void showInvisible(Context context) {
		canvasImage.bringToFront();
		canvasLayout.invalidate();
	}

	/**
	 * Adding on click Listener
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.saveBtn:

			// Saving proceeds only when activeBitmap() returns 0; any other value shows a toast
			// instead.
			if(canvasImage.activeBitmap() == 0){
				try {
					// The background view is brought forward before saveImage captures the layout,
					// so the saved picture follows this stacking order.
					bgImageView.bringToFront();
					canvasLayout.invalidate();
					saveImage();
				} catch (IOException e) {
					// An IOException from saveImage is only logged, and the user sees no message.
					e.printStackTrace();
				}
			}else{
				Toast.makeText (this,"First Set Image",Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.cameraBtn:

			// When activeBitmap() returns 0 this button deletes the active bitmap rather than
			// opening the camera.
			if(canvasImage.activeBitmap() == 0){
				canvasImage.deleteActiveBitmap();
				// Only key 1 is removed, so the containsKey(1) check that follows is always false
				// and setActiveBitmap runs every time.
				replaceMap.remove(1);
				if(!replaceMap.containsKey(1)){
					canvasImage.setActiveBitmap();
				}				
				canvasImage.invalidate();
			}else{
				// The temp file is cleared before a new capture starts.
				MenuActivityHelper.clearCameraTempFile();
				dispatchTakePictureIntent();
			}

			break;
		case R.id.clearBtn:

			if(canvasImage.activeBitmap() == 0){
				removeImage();
			}else{
				Toast.makeText(getApplicationContext(), "First select image", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.phonegalleryBtn:


			if(canvasImage.activeBitmap() == 0){
				canvasImage.deleteActiveBitmap();
				replaceMap.remove(1);
				if(!replaceMap.containsKey(1)){
					canvasImage.setActiveBitmap();
				}				
				canvasImage.invalidate();
			}else{
				MenuActivityHelper.clearCameraTempFile();
				// Case 201 of onActivityResult expects the picked image's URI in data.getData().
				MenuActivityHelper.callGalleryApp(this);
			}

			break;
		case R.id.categoryBtn:
			// The result returns as request 4, whose "result" extra is parsed as an index into
			// Constant.imageGallery.
			Intent intent = new Intent(this, PoetryActivity.class);
        	startActivityForResult(intent, 4);
			break;
		}
	}

	/**
	 * Functionality for capture image
	 */

	private void dispatchTakePictureIntent() {

		//ACTION_IMAGE_CAPTURE
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity to determine if you should present the option to capture a photo in your app.
		if(cameraIntent.resolveActivity(getPackageManager()) != null){

			// Create the File where the photo should go
			File photoFile = null;
			// On IOException photoFile stays null, so no camera intent is sent.
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				Toast.makeText(this, "Can't create file to take picture!", Toast.LENGTH_LONG).show();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {

				try {
					if (Build.VERSION.SDK_INT >= 24) {
						cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						mCurrentPhotoUri = FileProvider.getUriForFile(this, this.getApplicationContext()
								.getPackageName() + ".provider", createImageFile());
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
						startActivityForResult(cameraIntent, 200);
					} else {
						cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						mCurrentPhotoUri = createCameraTempFile();
						Intent cameraIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent1.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
						startActivityForResult(cameraIntent1, 200);
					}
				}catch (Exception e){
					// Any failure while building the URI or starting the camera shows the
					// exception text instead.
					Toast.makeText(this, e.toString() + "Error", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Function for create image and save located phone
	 * @return
	 * @throws IOException
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File storageDir = getExternalFilesDir(
				Environment.DIRECTORY_PICTURES);
		// createTempFile inserts a random part between the timestamp prefix and ".jpg", so two
		// calls in the same second still get distinct files.
		File image = File.createTempFile(
				timeStamp,
				".jpg",
				storageDir
		);

		return image;
	}

	/**
	 * Creates the temporary camera output file and returns its uri, or Uri.EMPTY on failure
	 * @return
	 */
	public static Uri createCameraTempFile() {

		Uri outputFileUri=null;

		try{
			File file = new File(getTempFilePath());
			// createNewFile leaves an existing file in place, so the same path is reused.
			file.createNewFile();
			outputFileUri = Uri.fromFile(file);

		}catch(Exception e){
			Log.v(TAG, "Can't create file to take picture!");
			outputFileUri = Uri.EMPTY;
		}

		return outputFileUri;
	}

	public static String getTempFilePath() {
		File dir = Environment.getExternalStorageDirectory();
		// Because the name is fixed, each capture on this path overwrites the previous one.
		return dir.getAbsolutePath()+"/"+"tmp_file.png";
	}




	private boolean isSdPresent() {

		// Only the read-write mounted state counts; a read-only card reports false, so saveImage
		// falls back to internal storage.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result that is not OK, including a cancel, is dropped here, so the RESULT_CANCELED
		// check in case 200 always passes.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 4:
				if(data != null){
					// A non-numeric extra throws NumberFormatException, and the index must lie
					// within imageGallery.
					int index = Integer.parseInt(data.getStringExtra("result"));
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[index]);
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, 2100, 2100, true);
					canvasImage.setImageBitmap(scaledBitmap);
					bgImageView.setImageBitmap(scaledBitmap);
					// The canvas is brought back in front so that its overlays show above the
					// background.
					canvasImage.bringToFront();
				}
				break;
			case 200:
				if (resultCode != RESULT_CANCELED) {
				try{
					// A null URI or Uri.EMPTY jumps to the empty catch, so the camera result is
					// dropped without a message.
					if (mCurrentPhotoUri != null && !Uri.EMPTY.equals(mCurrentPhotoUri)) {
						Intent intent = new Intent(this, CropRotateActivity.class);
						intent.setData(mCurrentPhotoUri);
						startActivityForResult(intent, 202);
						// Passing zero for both animations turns off the transition into the crop
						// screen.
						this.overridePendingTransition(0, 0);
					} else {//call error message and exit from method
						throw new Exception();
					}
				}catch(Exception e){
					// error method
				}
				}
				break;
			case 201:
				if(null!=data && data.getData()!=null){
					mCurrentPhotoUri =  data.getData();
					// The gallery's own intent is retargeted at CropRotateActivity, so its data
					// URI is passed through unchanged.
					data.setClass(this, CropRotateActivity.class);
					startActivityForResult(data, 202);
				}
				break;
				case 202:
					// This loads the URI stored before cropping, not any URI returned by
					// CropRotateActivity, so case 200 or 201 must have set mCurrentPhotoUri
					// first; onSaveInstanceState keeps it if the screen is recreated meanwhile.
					ImageLoader.getInstance().loadImage(mCurrentPhotoUri.toString(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							PhotoConstant.errorAlert(WorkActivity.this);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

							DraggableBitmap stamp = new DraggableBitmap(loadedImage);

							// Because x moves past each key as soon as it is used, this is
							// normally false only for a key already present. For example, the
							// first overlay is stored under key 0 and x becomes 1, and the second
							// is stored under key 1.
							if (!replaceMap.containsKey(x)) {
								replaceMap.put(x, canvasImage.addOverlayBitmap(stamp));
								x++;
								savebool = true;
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Function for cancel image
	 */
	private void removeImage() {

		AlertDialog.Builder builder = new   AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle("Remove Image!");
		builder.setMessage("Are you sure to want to remove selected image?");
		builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Action for 'Yes' Button
				canvasImage.deleteActiveBitmap();
				replaceMap.remove(1);
				if(!replaceMap.containsKey(1)){
					canvasImage.setActiveBitmap();
				}
				canvasImage.invalidate();


			}

		});
		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Action for 'NO' Button
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Function for save image to sd card or internal storage
	 * @throws IOException
	 */
	private void saveImage() throws IOException {	
		String _location;
 		if (isSdPresent()) {
			// yes SD-card is present 
			File folder = new File(extStorageDirectory + newFolder);
			if (!folder.exists()) {	
				// The result of mkdirs is ignored; if the folder is still missing,
				// FileOutputStream throws FileNotFoundException, which is caught below.
				folder.mkdirs();
			}			
			_location = extStorageDirectory + newFolder;			      
		} else {
			try{
				File myNewFolder = new File(getFilesDir() + newFolder);
				if (!myNewFolder.exists()) {
					// Unlike mkdirs above, mkdir creates only the last path segment.
					myNewFolder.mkdir();
				}			
			} catch (Exception e) {
				Toast.makeText(this, "Desire folder in sd card not found", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			_location = getFilesDir() + newFolder;			
		}		
		Calendar currentDate = Calendar.getInstance(); //Get the current date
		// MMM gives a month abbreviation and H an unpadded hour, so at 9:05:07 the time part is
		// "90507" and at 14:05:07 it is "140507".
		SimpleDateFormat formatter= new SimpleDateFormat("yyyyMMMddHmmss");
		String dateNow = formatter.format(currentDate.getTime());		
		// The file name ends in ".9.JPEG".
		File file = new File ( _location + "/"+dateNow+".9.JPEG");
		FileOutputStream fos = null;
		try {
	        fos = new FileOutputStream(file);		
	        // The drawing cache is enabled only long enough to copy it; createBitmap makes a
	        // separate bitmap, so the cache can be turned off straight away.
	        canvasLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
			canvasLayout.setDrawingCacheEnabled(false);
	
		        
		    // JPEG at quality 100, which is the lowest compression.
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    fos.close();
			Toast.makeText(this, "Successfully saved", Toast.LENGTH_LONG).show();
		} catch (FileNotFoundException e) {
			// Only FileNotFoundException shows a toast; any other IOException propagates to
			// onClick's catch.
			Toast.makeText(this, e.toString()+ "Error", Toast.LENGTH_LONG).show();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera and crop results arrive after a recreation too, and need the photo's URI.
		outState.putParcelable("photoUri", mCurrentPhotoUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replacing the static map clears every overlay id, because otherwise the map outlives
		// this instance and the next WorkActivity would inherit old keys.
		replaceMap = new HashMap<Integer, Integer>();
	

	}

	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
