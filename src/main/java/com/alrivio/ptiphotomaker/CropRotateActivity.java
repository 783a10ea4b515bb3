/*
 * Crops and turns the photo at the intent's data URI in place. onCreate decodes the photo at about
 * screen size and hands it to CropView. The rotate button swaps CropView's bitmap for a turned
 * copy, and Done compresses CropView's result back over the same URI. CropView keeps the mark in
 * bitmap pixels and converts between screen and bitmap through a matrix that is rebuilt from the
 * current view size before every draw and touch. A read or write exception shows a toast and ends
 * the screen with RESULT_CANCELED.
 */
package com.alrivio.ptiphotomaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the photo of the intent's data URI, turns it, lets the user mark the part to keep, and
 * writes the result back to that URI as a JPEG.
 */
public class CropRotateActivity extends Activity implements View.OnClickListener {

	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		cropView = (CropView) findViewById(R.id.cropView);
		findViewById(R.id.rotateBtn).setOnClickListener(this);
		findViewById(R.id.doneBtn).setOnClickListener(this);
		try {
			// Decode no larger than the screen needs.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The first pass reads only the size into outWidth and outHeight, without pixels;
			// decode opens the URI afresh on each call, so both passes read from the start.
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			decode(o);
			// The sample size is the larger whole ratio of photo to screen on either axis, and
			// never below 1; for example, a 4000 x 3000 photo on a 1080 x 1920 screen gives max(3,
			// 1) = 3.
			o.inSampleSize = Math.max(1, Math.max(o.outWidth / dm.widthPixels, o.outHeight / dm.heightPixels));
			o.inJustDecodeBounds = false;
			Bitmap photo = decode(o);
			// decodeStream returns null rather than throwing when the data isn't an image, so this
			// sends that case down the same failure path.
			if (photo == null) {
				throw new Exception("not an image");
			}
			cropView.setBitmap(photo);
		} catch (Exception e) {
			fail("This photo can't be read");
		}
	}

	/**
	 * Opens a new stream on each call and closes it even when decoding throws; a missing file
	 * makes openInputStream throw, and onCreate catches that.
	 */
	private Bitmap decode(BitmapFactory.Options o) throws Exception {
		InputStream in = getContentResolver().openInputStream(getIntent().getData());
		try {
			return BitmapFactory.decodeStream(in, null, o);
		} finally {
			in.close();
		}
	}

	/**
	 * Shared failure path; after finish, the caller sees RESULT_CANCELED.
	 */
	private void fail(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Any click other than rotate is taken as Done, since only these two buttons are
		// registered.
		if (v.getId() == R.id.rotateBtn) {
			cropView.rotate();
			return;
		}
		try {
			// Writes over the same URI that was read, so the caller finds the edited photo where
			// it pointed.
			OutputStream out = getContentResolver().openOutputStream(getIntent().getData());
			try {
				cropView.result().compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			// The result is set only after the JPEG has been written and the stream closed without
			// an exception.
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			fail("This photo can't be written");
		}
	}

	/** Draws the photo fitted to the view and the marked rectangle as an outline. */
	public static class CropView extends View {
		/**
		 * Maps bitmap pixels to view pixels; fit() rebuilds it before each use because both the
		 * view size and the bitmap can change.
		 */
		private final Matrix matrix = new Matrix();
		private final Paint outline = new Paint();
		private Bitmap bitmap;
		/** The part to keep, in the bitmap's pixels; null keeps the whole photo. */
		private RectF crop;
		/**
		 * Drag start in bitmap pixels, set on ACTION_DOWN and kept for the rest of the gesture.
		 */
		private float downX, downY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			outline.setStyle(Paint.Style.STROKE);
			outline.setStrokeWidth(4);
			outline.setColor(Color.YELLOW);
		}

		void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			// A mark made on the old bitmap would point at the wrong pixels, so it is cleared.
			crop = null;
			invalidate();
		}

		/** Turns the photo 90 degrees clockwise; the mark no longer fits it and is dropped. */
		void rotate() {
			Matrix turn = new Matrix();
			turn.postRotate(90);
			// With a 90-degree matrix, createBitmap returns a new bitmap with width and height
			// swapped; for example, 40 x 20 becomes 20 x 40.
			setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true));
		}

		Bitmap result() {
			Rect r = new Rect();
			if (crop != null) {
				// round gives whole pixels; a mark that rounds to zero width or height, such as a
				// tap without a drag, stays empty, so the whole photo is kept.
				crop.round(r);
			}
			if (r.isEmpty()) {
				return bitmap;
			}
			// Touch handling clamps the mark to the bitmap's bounds, so the rounded rectangle
			// stays inside the bitmap.
			return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		}

		private void fit() {
			// CENTER scales uniformly so the whole photo fits, and centres it, leaving bands on
			// the other axis.
			matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) {
				return;
			}
			fit();
			canvas.drawBitmap(bitmap, matrix, null);
			if (crop != null) {
				RectF shown = new RectF();
				// Converts the mark from bitmap pixels to view pixels for drawing.
				matrix.mapRect(shown, crop);
				canvas.drawRect(shown, outline);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning false declines the gesture while there is no bitmap, so Android sends no
			// later events of it.
			if (bitmap == null) {
				return false;
			}
			fit();
			Matrix inverse = new Matrix();
			// The inverse takes the touch from view pixels back into bitmap pixels.
			matrix.invert(inverse);
			float[] p = { event.getX(), event.getY() };
			inverse.mapPoints(p);
			// Clamping keeps the mark on the photo even when the finger leaves it; for example, x
			// = -15 becomes 0.
			float x = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
			float y = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = x;
				downY = y;
			}
			// min and max order the corners whatever way the drag goes; on ACTION_DOWN itself the
			// rectangle is empty.
			crop = new RectF(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
			invalidate();
			return true;
		}
	}
}
