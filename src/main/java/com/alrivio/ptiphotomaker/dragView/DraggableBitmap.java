package com.alrivio.ptiphotomaker.dragView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One photo on the frame; its matrix holds where it stands and how large it is.
 */
public class DraggableBitmap {

	private final Bitmap bitmap;
	private final Matrix matrix = new Matrix();

	public DraggableBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Scales the photo to fit inside width x height and centres it there. */
	void fit(int width, int height) {
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
	}

	boolean contains(float x, float y) {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] point = { x, y };
		inverse.mapPoints(point);
		return point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight();
	}

	void move(float dx, float dy) {
		matrix.postTranslate(dx, dy);
	}

	void scale(float factor, float px, float py) {
		matrix.postScale(factor, factor, px, py);
	}

	void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, matrix, null);
	}
}
