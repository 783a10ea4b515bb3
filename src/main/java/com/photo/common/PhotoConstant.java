package com.photo.common;

import android.app.AlertDialog;
import android.content.Context;

public class PhotoConstant {

	/** Tells the user that the photo could not be loaded. */
	public static void errorAlert(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("Error")
				.setMessage("This photo could not be loaded.")
				.setPositiveButton("Ok", null)
				.show();
	}
}
