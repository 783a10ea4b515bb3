package com.photo.common;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.alrivio.ptiphotomaker.WorkActivity;

import java.io.File;

public class MenuActivityHelper {

	/** Deletes the camera temp file that WorkActivity.getTempFilePath() names, when it is there. */
	public static void clearCameraTempFile() {
		new File(WorkActivity.getTempFilePath()).delete();
	}

	/** Opens the phone's image picker; WorkActivity takes its answer as request 201. */
	public static void callGalleryApp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 201);
	}
}
