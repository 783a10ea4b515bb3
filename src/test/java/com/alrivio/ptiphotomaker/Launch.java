/*
 * Robolectric test that builds MainActivity through create, start, postCreate, resume and visible.
 * It draws the window's decor view into an ARGB bitmap of the same size and saves that bitmap as a
 * PNG under target. The test asserts nothing, so it fails only when startup, drawing or writing
 * throws.
 */
package com.alrivio.ptiphotomaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/** Starts the app as its manifest declares it and writes a picture of its screen to target/launch.png. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
