/*
 * Robolectric tests of the work screen from end to end. They cover the frame shown in both image
 * views, and camera and gallery photos passing through CropRotateActivity onto the
 * DraggableImageView. They also cover drag and pinch, remove and save, and CropView's rotate, cut
 * and failure paths. Photos are real JPEGs behind FileProvider content URIs, and activity results
 * are fed back with receiveResult as the system would. Image loading answers from other threads,
 * so waitFor polls while idling the main looper. Each WorkActivity built goes into screens and is
 * destroyed after its test.
 */
package com.alrivio.ptiphotomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrivio.ptiphotomaker.constant.Constant;
import com.alrivio.ptiphotomaker.dragView.DraggableBitmap;
import com.alrivio.ptiphotomaker.dragView.DraggableImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {

	private final List<ActivityController<WorkActivity>> screens = new ArrayList<>();

	/**
	 * A phone starts each run in a new process; Robolectric keeps static state between tests. So
	 * FileProvider's cache of the first app's folders is emptied, and WorkActivity's static photo
	 * keys are cleared by closing each screen (onDestroy).
	 */
	@Before
	public void newProcess() throws Exception {
		// The field is private, so reflection is used; getDeclaredField throws when the support
		// library has no field of that name.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void closeScreens() {
		for (ActivityController<WorkActivity> screen : screens) {
			// destroy drives each screen into onDestroy, which clears WorkActivity's static photo
			// keys.
			screen.destroy();
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Bitmap solid(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static void write(Uri uri, Bitmap bitmap) throws Exception {
		// Writes through the content resolver, so the provider's URI is used just as the app will
		// read it.
		try (OutputStream out = app().getContentResolver().openOutputStream(uri)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	private static Bitmap read(Uri uri) throws Exception {
		try (InputStream in = app().getContentResolver().openInputStream(uri)) {
			// Decodes at full size, so the tests can check exact pixel dimensions.
			return BitmapFactory.decodeStream(in);
		}
	}

	/** A new picture, as the content:// URI that a gallery hands over. */
	private static Uri picture(Bitmap bitmap) throws Exception {
		// Makes a unique file on each call; getUriForFile throws if this folder isn't among the
		// provider's configured paths.
		File file = File.createTempFile("photo", ".jpg", app().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		Uri uri = FileProvider.getUriForFile(app(), "com.alrivio.ptiphotomaker.provider", file);
		write(uri, bitmap);
		return uri;
	}

	/** Universal Image Loader answers on the main looper from its own threads. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Tries up to 100 rounds of 50 ms, about 5 seconds; on timeout it returns quietly, so the
		// caller's next assertion reports the failure.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			// Idling runs the callbacks that the loader posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private WorkActivity start() {
		// The controller is registered for teardown before its activity is returned.
		screens.add(Robolectric.buildActivity(WorkActivity.class).setup());
		return screens.get(screens.size() - 1).get();
	}

	private static DraggableImageView canvas(Activity work) {
		return (DraggableImageView) work.findViewById(R.id.canvasImage);
	}

	private static void cameraOnPhone() throws Exception {
		// An invented camera activity that answers ACTION_IMAGE_CAPTURE, so a package-manager
		// query for image capture finds it.
		ComponentName camera = new ComponentName("camera", "camera.Capture");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		// Implicit intents match only filters that include CATEGORY_DEFAULT.
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
	}

	/** Runs the crop screen that WorkActivity started, taps Done and hands its answer back. */
	private static void cropAndLoad(final WorkActivity work) throws Exception {
		IntentForResult crop = shadowOf(work).getNextStartedActivityForResult();
		// 202 is the request code that WorkActivity gives the crop screen.
		assertEquals(202, crop.requestCode);
		Activity cropper = Robolectric.buildActivity(CropRotateActivity.class, crop.intent).setup().get();
		// Done without a mark writes the whole photo back over the URI.
		cropper.findViewById(R.id.doneBtn).performClick();
		// Returns the crop intent and the crop screen's result code as the system would, with no
		// data intent.
		shadowOf(work).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
		// activeBitmap reads 0 once the loaded photo has been added as the active overlay.
		waitFor(() -> canvas(work).activeBitmap() == 0);
	}

	/** A magenta 100 x 50 photo, picked from the gallery, cropped and put on the frame. */
	private WorkActivity withPhoto() throws Exception {
		WorkActivity work = start();
		work.findViewById(R.id.phonegalleryBtn).performClick();
		IntentForResult pick = shadowOf(work).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(201, pick.requestCode);
		Uri photo = picture(solid(100, 50, Color.MAGENTA));
		// The pick returns the content URI as data, as a gallery app would.
		shadowOf(work).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		cropAndLoad(work);
		return work;
	}

	private static boolean magenta(int p) {
		// The thresholds allow for JPEG colour shifts.
		return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) > 200;
	}

	private static boolean blue(int p) {
		return Color.blue(p) > 200 && Color.red(p) < 50;
	}

	private static boolean magenta(View view, float x, float y) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the view into a bitmap of its own size, so pixels can be checked at view
		// coordinates.
		view.draw(new Canvas(shot));
		return magenta(shot.getPixel((int) x, (int) y));
	}

	/** One finger per x, y pair, in the view's coordinates, dispatched through the window. */
	private static void touch(View view, int action, float... xy) {
		int[] at = new int[2];
		// The window offset turns view coordinates into the window coordinates that the root view
		// expects.
		view.getLocationInWindow(at);
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids run 0, 1 and so on in order, so each pointer's index and id agree.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[0] + xy[2 * i];
			coords[i].y = at[1] + xy[2 * i + 1];
		}
		// Dispatching from the root view sends the event through the whole hierarchy, as a real
		// touch would be.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void assertFrame(Activity work, int index) {
		// The reference colour is the top-left pixel of the frame resource.
		int color = BitmapFactory.decodeResource(work.getResources(), Constant.imageGallery[index]).getPixel(0, 0);
		for (int id : new int[] { R.id.bgImageView, R.id.canvasImage }) {
			Bitmap frame = ((BitmapDrawable) ((ImageView) work.findViewById(id)).getDrawable()).getBitmap();
			// Both views have to hold the frame at 2100 x 2100 whatever the screen size, with
			// pixel 10,10 matching the resource's corner colour.
			assertEquals(2100, frame.getWidth());
			assertEquals(2100, frame.getHeight());
			assertEquals(color, frame.getPixel(10, 10));
		}
	}

	@Test
	public void workShowsTheChosenFrameInBothViews() {
		// Static value that the work screen reads on start; the finally block resets it for the
		// other tests.
		Constant.selectedFrame = 1;
		try {
			assertFrame(start(), 1);
		} finally {
			Constant.selectedFrame = 0;
		}
	}

	@Test
	public void changeFrameReplacesItInBothViews() {
		WorkActivity work = start();
		work.findViewById(R.id.categoryBtn).performClick();
		IntentForResult frames = shadowOf(work).getNextStartedActivityForResult();
		// Change frame starts PoetryActivity for request 4; the answer carries the frame index as
		// a string extra.
		assertEquals(4, frames.requestCode);
		assertEquals(PoetryActivity.class.getName(), frames.intent.getComponent().getClassName());
		shadowOf(work).receiveResult(frames.intent, Activity.RESULT_OK, new Intent().putExtra("result", "2"));
		assertFrame(work, 2);
	}

	@Test
	public void cameraPhotoGoesThroughCropOntoTheFrame() throws Exception {
		cameraOnPhone();
		WorkActivity work = start();
		work.findViewById(R.id.cameraBtn).performClick();
		IntentForResult shot = shadowOf(work).getNextStartedActivityForResult();
		assertEquals(200, shot.requestCode);
		// The camera is told to write to the content URI in EXTRA_OUTPUT; here the test writes the
		// photo there itself.
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		write(output, solid(100, 50, Color.MAGENTA));
		// A camera result carries no data intent; the photo exists only at the output URI.
		shadowOf(work).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// The system recreates the work screen while the crop screen is open.
		work = screens.get(0).recreate().get();
		// Checks that the pending crop still completes on the recreated screen.
		cropAndLoad(work);
		assertEquals(0, canvas(work).activeBitmap());
	}

	@Test
	public void galleryPhotoGoesOntoTheFrameOrAlertsWhenItCantLoad() throws Exception {
		assertEquals(0, canvas(withPhoto()).activeBitmap());

		WorkActivity work = start();
		work.findViewById(R.id.phonegalleryBtn).performClick();
		// A file URI of a file that doesn't exist, so loading has to fail.
		Uri gone = Uri.fromFile(new File(work.getFilesDir(), "gone.jpg"));
		Intent pick = shadowOf(work).getNextStartedActivityForResult().intent;
		shadowOf(work).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
		Intent crop = shadowOf(work).getNextStartedActivityForResult().intent;
		// The crop is answered OK without running the crop screen, so the missing file reaches the
		// loader.
		shadowOf(work).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The failed load left nothing active.
		assertTrue(canvas(work).activeBitmap() != 0);
	}

	@Test
	public void cropScreenTurnsAndCutsThePhoto() throws Exception {
		// 40 x 20, the left half blue, the right half red.
		Bitmap halves = solid(40, 20, Color.RED);
		Canvas paint = new Canvas(halves);
		paint.clipRect(0, 0, 20, 20);
		paint.drawColor(Color.BLUE);
		Uri uri = picture(halves);
		Activity crop = Robolectric.buildActivity(CropRotateActivity.class, new Intent().setData(uri)).setup().get();
		// Rotate, then Done: the 40 x 20 photo is written back over the URI as 20 x 40.
		crop.findViewById(R.id.rotateBtn).performClick();
		crop.findViewById(R.id.doneBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
		Bitmap turned = read(uri);
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		// Clockwise: the left half is now on top.
		assertTrue(blue(turned.getPixel(10, 10)));

		// A drag over the left half keeps that part alone.
		uri = picture(halves);
		crop = Robolectric.buildActivity(CropRotateActivity.class, new Intent().setData(uri)).setup().get();
		View view = crop.findViewById(R.id.cropView);
		// The same fit as CropView: s is the uniform scale and left, top are the band offsets, so
		// (left + 20s, top + 20s) lands on bitmap pixel (20, 20).
		float s = Math.min(view.getWidth() / 40f, view.getHeight() / 20f);
		float left = (view.getWidth() - 40 * s) / 2, top = (view.getHeight() - 20 * s) / 2;
		// A drag from the photo's top-left corner to the middle of its bottom edge marks x 0 to 20
		// and y 0 to 20, the blue half.
		touch(view, MotionEvent.ACTION_DOWN, left, top);
		touch(view, MotionEvent.ACTION_MOVE, left + 20 * s, top + 20 * s);
		touch(view, MotionEvent.ACTION_UP, left + 20 * s, top + 20 * s);
		crop.findViewById(R.id.doneBtn).performClick();
		Bitmap cut = read(uri);
		assertEquals(20, cut.getWidth());
		assertEquals(20, cut.getHeight());
		assertTrue(blue(cut.getPixel(10, 10)));

		// A photo that can't be read ends the screen.
		crop = Robolectric.buildActivity(CropRotateActivity.class,
				new Intent().setData(Uri.fromFile(new File("/no/such/photo.jpg")))).setup().get();
		// The failure happens in onCreate, so the screen is already finishing after setup.
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dragMovesAndPinchSizesThePhotoInFrontOfTheFrame() throws Exception {
		WorkActivity work = withPhoto();
		DraggableImageView canvas = canvas(work);
		ViewGroup layout = (ViewGroup) work.findViewById(R.id.canvasLayout);
		// The photo is fitted, 100 x 50 scaled by s, and centred.
		float s = Math.min(canvas.getWidth() / 100f, canvas.getHeight() / 50f);
		float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
		// Twenty pixels below the photo's bottom edge; a 40-pixel drag down moves the edge past
		// this point.
		float below = y + 25 * s + 20;
		assertFalse(magenta(canvas, x, below));
		touch(canvas, MotionEvent.ACTION_DOWN, x, y);
		// While the finger is down the canvas is at index 1 of the layout; after the lift, the
		// frame view is back at that index.
		assertSame(canvas, layout.getChildAt(1));
		touch(canvas, MotionEvent.ACTION_MOVE, x, y + 40);
		touch(canvas, MotionEvent.ACTION_UP, x, y + 40);
		assertSame(work.findViewById(R.id.bgImageView), layout.getChildAt(1));
		assertTrue(magenta(canvas, x, below));

		y += 40;
		// Twenty pixels above the moved photo's top edge; only growing the photo reaches this
		// point.
		float above = y - 25 * s - 20;
		assertFalse(magenta(canvas, x, above));
		// Pointer index 1 packed into the action, marking the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(canvas, MotionEvent.ACTION_DOWN, x - 20, y);
		touch(canvas, MotionEvent.ACTION_POINTER_DOWN | second, x - 20, y, x + 20, y);
		// The fingers spread from 40 to 80 pixels apart, so the photo doubles in size around their
		// midpoint x, y.
		touch(canvas, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
		touch(canvas, MotionEvent.ACTION_POINTER_UP | second, x - 40, y, x + 40, y);
		touch(canvas, MotionEvent.ACTION_UP, x - 40, y);
		assertTrue(magenta(canvas, x, above));
	}

	@Test
	public void cameraOrGalleryWithAPhotoSetRemovesIt() throws Exception {
		cameraOnPhone();
		WorkActivity work = withPhoto();
		work.findViewById(R.id.cameraBtn).performClick();
		// With a photo on the frame, the camera button removes it instead of starting the camera;
		// the second press then opens the camera with request 200.
		assertTrue(canvas(work).activeBitmap() != 0);
		assertNull(shadowOf(work).getNextStartedActivityForResult());
		work.findViewById(R.id.cameraBtn).performClick();
		assertEquals(200, shadowOf(work).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void removeAsksFirstAndNeedsAPhoto() throws Exception {
		start().findViewById(R.id.clearBtn).performClick();
		// With no photo, remove only shows a toast.
		assertEquals("First select image", ShadowToast.getTextOfLatestToast());

		WorkActivity work = withPhoto();
		DraggableImageView canvas = canvas(work);
		work.findViewById(R.id.clearBtn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove Image!", shadowOf(ask).getTitle());
		// The negative button keeps the photo.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, canvas.activeBitmap());

		work.findViewById(R.id.clearBtn).performClick();
		// The positive button removes the photo, leaving nothing active and no magenta at the
		// centre.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(canvas.activeBitmap() != 0);
		assertFalse(magenta(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f));
	}

	@Test
	public void saveWritesTheFramedPictureAsJpeg() throws Exception {
		WorkActivity work = start();
		// External storage is not mounted: Save writes under the app's files dir.
		File folder = new File(work.getFilesDir() + Constant.DEV_FOLDER);
		work.findViewById(R.id.saveBtn).performClick();
		// With no photo, Save refuses and creates no folder.
		assertEquals("First Set Image", ShadowToast.getTextOfLatestToast());
		assertFalse(folder.exists());

		work = withPhoto();
		work.findViewById(R.id.saveBtn).performClick();
		assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
		File[] saved = folder.listFiles();
		// Exactly one JPEG, with the size of the canvas layout it was drawn from.
		assertEquals(1, saved.length);
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		View layout = work.findViewById(R.id.canvasLayout);
		assertEquals(layout.getWidth(), jpeg.getWidth());
		assertEquals(layout.getHeight(), jpeg.getHeight());
		// The photo shows through the middle of the frame.
		assertTrue(magenta(jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2)));
	}

	@Test
	public void addDeleteAndSetActiveKeepTheActivePhotoRight() {
		DraggableImageView canvas = canvas(start());
		// A new screen starts with no overlay active.
		assertTrue(canvas.activeBitmap() != 0);
		canvas.addOverlayBitmap(new DraggableBitmap(solid(10, 10, Color.RED)));
		// The second add returns index 1 and becomes active.
		assertEquals(1, canvas.addOverlayBitmap(new DraggableBitmap(solid(10, 10, Color.BLUE))));
		assertEquals(0, canvas.activeBitmap());
		// Deleting leaves nothing active until setActiveBitmap picks the top remaining overlay;
		// once the list is empty, setActiveBitmap leaves nothing active.
		canvas.deleteActiveBitmap();
		assertTrue(canvas.activeBitmap() != 0);
		canvas.setActiveBitmap();
		assertEquals(0, canvas.activeBitmap());
		canvas.deleteActiveBitmap();
		canvas.setActiveBitmap();
		assertTrue(canvas.activeBitmap() != 0);
	}
}
