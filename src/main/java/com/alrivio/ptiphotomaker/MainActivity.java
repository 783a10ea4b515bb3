/*
 * Home screen with three image buttons. One starts WorkActivity once the device has a camera and
 * CAMERA plus WRITE_EXTERNAL_STORAGE are granted, one opens PoetryActivity, and one opens
 * MyGallery. The window goes full-screen, and the StartApp splash and SDK init run before the
 * layout is set. Without both permissions, hasPermissions leads to requestNecessaryPermissions,
 * and onRequestPermissionsResult starts WorkActivity only when every result is granted. A
 * StartAppAd instance receives the activity's pause, resume and back events.
 */
package com.alrivio.ptiphotomaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alrivio.ptiphotomaker.gallery.MyGallery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends Activity implements OnClickListener {

	private InterstitialAd interstitialAd;
	private ImageView startBtn;
	private ImageView frameButton, myWork;
	private LinearLayout adLayout;
	private AdView adview;
	AdRequest adRequest;
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		StartAppAd.showSplash(this, savedInstanceState);
		StartAppSDK.init(MainActivity.this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		setContentView(R.layout.activity_main);
		initAds();
		startBtn = (ImageView) findViewById(R.id.startBtn);
		frameButton = (ImageView) findViewById(R.id.frameButton);
		myWork = (ImageView) findViewById(R.id.myWork);
		frameButton.setOnClickListener(this);
		startBtn.setOnClickListener(this);
		myWork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the three buttons registered in onCreate send clicks here; any other id falls to
		// the default case.
		switch (v.getId()) {
		case R.id.startBtn:
			// Without camera hardware only a toast is shown, and no permission request is made.
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				// If both permissions are already granted, WorkActivity starts at once; otherwise
				// it can only start later, from onRequestPermissionsResult.
				if (hasPermissions()) {
					startActivity(new Intent(this,
							WorkActivity.class));
				} else {
					requestNecessaryPermissions();
				}
			} else {
				Toast.makeText(this,
						"Your Device doesn't have Camera", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.frameButton:
			startActivity(new Intent(this, PoetryActivity.class));
			break;
		case R.id.myWork:
			startActivity(new Intent(this, MyGallery.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Only the camera code is passed to requestPermissions here, but the callback handles both
	 * codes the same way.
	 */
	private static final int REQUEST_CODE_CAMERA_PERMS = 302;
	private static final int REQUEST_CODE_STORAGE_PERMS = 303;
	@SuppressLint("WrongConstant")
	private boolean hasPermissions() {
		String[] permissions = {android.Manifest.permission.CAMERA,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
		for (String perms : permissions) {
			if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private void requestNecessaryPermissions() {
		String[] permissions = {android.Manifest.permission.CAMERA,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// requestPermissions exists only from API 23, so below that no dialog appears and the
		// click does nothing further.
		if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(permissions, REQUEST_CODE_CAMERA_PERMS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Starts true only when results came back, and each result is ANDed in, so one denial or a
		// cancelled request (empty grantResults) blocks WorkActivity. An unlisted code's results
		// are not checked.
		boolean allowed = grantResults.length > 0;
		switch (requestCode) {
			case REQUEST_CODE_CAMERA_PERMS:
				for (int res : grantResults) {
					allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
				}
				break;
			case REQUEST_CODE_STORAGE_PERMS:
				for (int res : grantResults) {
					allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
				}
				break;
			default:
				break;
		}
		// For example, grantResults {GRANTED, DENIED} leaves allowed false after the loop, so
		// WorkActivity is not started.
		if (allowed) {
			startActivity(new Intent(this, WorkActivity.class));
		} else {
			if (!allowed && Build.VERSION.SDK_INT >= 23) {
				// Each toast shows only when shouldShowRequestPermissionRationale is true, which
				// Android returns after a denial without "don't ask again"; after a permanent
				// denial no message appears.
				if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
					Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
				}
				if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Replaces the StartAppAd made at field initialisation with a new one and resumes it; the
	 * lifecycle methods below act on this new instance.
	 */
	private void initAds() {
		startAppAd = new StartAppAd(this);
		startAppAd.onResume();
	}
	
	@Override
	protected void onPause() {
		// Each lifecycle callback forwards to the ad object before calling the superclass.
		startAppAd.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		startAppAd.onResume();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	
	
	/**
	 * True when an active network exists and is connected or connecting; false when
	 * getActiveNetworkInfo returns null.
	 */
	public boolean isOnline() {
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

}
