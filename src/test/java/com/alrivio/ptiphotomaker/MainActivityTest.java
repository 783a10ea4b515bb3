/*
 * Robolectric tests of the home screen and where its three buttons lead. They cover the start
 * button's camera and permission checks, and the frame grid that sets Constant.selectedFrame and
 * opens WorkActivity. They also cover the saved-work grid's newest-first order and the sizes
 * Constant.createScaledBitmap gives for fit and crop. Each test builds a fresh MainActivity; the
 * helpers read the class of the next started activity and the bitmap an ImageView shows. A test
 * that changes the static selectedFrame sets it back to 0 in finally, because the value outlives
 * the test.
 */
package com.alrivio.ptiphotomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.alrivio.ptiphotomaker.constant.Constant;
import com.alrivio.ptiphotomaker.gallery.MyGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The two permissions the start button asks for, in the order in which the permission-result
	 * test answers them.
	 */
	private final String[] both = { permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE };

	private MainActivity start() {
		// setup runs create, start, postCreate, resume and visible, so the views are laid out and
		// respond to performClick.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Marks the camera feature as present; without it, the start button shows the no-camera toast.
	 */
	private void cameraOnPhone() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	private static Class<?> next(Activity activity) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
		// newer starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : shadowOf(intent).getIntentClass();
	}

	private static Bitmap shown(ImageView view) {
		// Assumes the view shows a BitmapDrawable; any other drawable throws ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void startShowsHomeScreen() {
		MainActivity main = start();
		assertTrue(main.getApplication() instanceof MultiDexClass);
		assertTrue(main.findViewById(R.id.startBtn).isShown());
		assertTrue(main.findViewById(R.id.frameButton).isShown());
		assertTrue(main.findViewById(R.id.myWork).isShown());
	}

	@Test
	public void startButtonNeedsCameraAndOpensWorkWhenPermitted() {
		MainActivity main = start();
		main.findViewById(R.id.startBtn).performClick();
		// The camera feature is still absent here, so nothing starts.
		assertEquals("Your Device doesn't have Camera", ShadowToast.getTextOfLatestToast());
		assertNull(next(main));

		cameraOnPhone();
		// With both permissions already granted, the click goes straight to WorkActivity without
		// asking.
		shadowOf(main.getApplication()).grantPermissions(both);
		main.findViewById(R.id.startBtn).performClick();
		assertEquals(WorkActivity.class, next(main));
	}

	@Test
	public void startButtonRequestsPermissionsAndActsOnTheAnswer() {
		cameraOnPhone();
		MainActivity main = start();
		main.findViewById(R.id.startBtn).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		// The answer given below has to carry this same request code.
		assertEquals(302, request.requestCode);
		assertEquals(2, request.requestedPermissions.length);
		// The system's permission dialog, not WorkActivity.
		assertNull(shadowOf(main).getNextStartedActivity().getComponent());

		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission.CAMERA, true);
		// A denied camera permission, with a rationale to show, gives the denial toast and starts
		// nothing.
		main.onRequestPermissionsResult(302, both,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
		assertEquals("Camera Permission Denied", ShadowToast.getTextOfLatestToast());
		assertNull(next(main));

		// Both granted: the same callback now opens WorkActivity.
		main.onRequestPermissionsResult(302, both,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(WorkActivity.class, next(main));
	}

	@Test
	public void framesGridPicksAFrameForWork() {
		MainActivity main = start();
		main.findViewById(R.id.frameButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PoetryActivity.class, shadowOf(intent).getIntentClass());
		PoetryActivity poetry = Robolectric.buildActivity(PoetryActivity.class, intent).setup().get();
		GridView grid = (GridView) poetry.findViewById(R.id.gridView);
		assertEquals(Constant.imageGallery.length, grid.getAdapter().getCount());
		// A square frame fitted into half the screen's width and height.
		int half = Math.min(poetry.getResources().getDisplayMetrics().widthPixels,
				poetry.getResources().getDisplayMetrics().heightPixels) / 2;
		// Position 2 is the third frame; its image is found by the id image inside the inflated
		// cell.
		ImageView cell = (ImageView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.image);
		assertEquals(half, shown(cell).getWidth());
		assertEquals(half, shown(cell).getHeight());

		// Clicking position 2 is expected to store 2 in the static selectedFrame and to return it
		// as the string extra result.
		grid.performItemClick(null, 2, 0);
		try {
			assertEquals(2, Constant.selectedFrame);
			assertEquals("2", shadowOf(poetry).getResultIntent().getStringExtra("result"));
			assertEquals(WorkActivity.class, next(poetry));
			assertTrue(poetry.isFinishing());
		} finally {
			// Reset so that later tests start from the first frame.
			Constant.selectedFrame = 0;
		}
	}

	@Test
	public void myWorkShowsSavedPicturesNewestFirst() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.myWork).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyGallery.class, shadowOf(intent).getIntentClass());
		MyGallery gallery = Robolectric.buildActivity(MyGallery.class, intent).setup().get();
		// The folder doesn't exist yet, so the grid is empty.
		assertEquals(0, ((GridView) gallery.findViewById(R.id.gridView)).getAdapter().getCount());

		// External storage is not mounted: Save writes under the app's files dir.
		File folder = new File(main.getFilesDir() + Constant.DEV_FOLDER);
		folder.mkdirs();
		// Timestamps are in milliseconds; the second is later, so new.9.JPEG has to sort first.
		save(new File(folder, "old.9.JPEG"), Color.RED, 1000000000000L);
		save(new File(folder, "new.9.JPEG"), Color.BLUE, 1100000000000L);
		// A new gallery is built because the file list is read only in onCreate.
		gallery = Robolectric.buildActivity(MyGallery.class, intent).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Pixel 5,5 of each cell tells the files apart by colour; JPEG shifts colours slightly,
		// hence the thresholds.
		int newest = shown((ImageView) grid.getAdapter().getView(0, null, grid)).getPixel(5, 5);
		int oldest = shown((ImageView) grid.getAdapter().getView(1, null, grid)).getPixel(5, 5);
		assertTrue(Color.blue(newest) > 200 && Color.red(newest) < 50);
		assertTrue(Color.red(oldest) > 200 && Color.blue(oldest) < 50);
	}

	private static void save(File file, int color, long time) throws Exception {
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// Set after writing, because the write itself updates the modification time.
		file.setLastModified(time);
	}

	@Test
	public void scalingFitsOrCropsANonSquareBitmap() {
		// 200 x 100, the left half red, the right half blue.
		Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		Canvas paint = new Canvas(src);
		// The clip limits drawColor to the right half, x 100 to 200.
		paint.clipRect(100, 0, 200, 100);
		paint.drawColor(Color.BLUE);
		// FIT: the source aspect 2 is wider than the target aspect 1, so the width stays 100 and
		// the height is round(100 / 2) = 50.
		Bitmap fit = Constant.createScaledBitmap(src, ScalingUtilities.ScalingLogic.FIT, 100, 100);
		assertEquals(100, fit.getWidth());
		assertEquals(50, fit.getHeight());
		// CROP insets (200 - round(100 * 1)) / 2 = 50 from each side, keeping x 50 to 150; in the
		// result, pixel 45 falls on source x 95 (red) and pixel 55 on x 105 (blue).
		Bitmap crop = Constant.createScaledBitmap(src, ScalingUtilities.ScalingLogic.CROP, 100, 100);
		assertEquals(100, crop.getWidth());
		assertEquals(100, crop.getHeight());
		// The middle square stays, cut evenly from both sides: the colours meet in its middle.
		assertEquals(Color.RED, crop.getPixel(45, 50));
		assertEquals(Color.BLUE, crop.getPixel(55, 50));
	}
}
