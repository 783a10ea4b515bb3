package com.alrivio.ptiphotomaker.constant;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.alrivio.ptiphotomaker.R;
import com.alrivio.ptiphotomaker.ScalingUtilities.ScalingLogic;

public class Constant {

	/** The frames, in the order the frame grid shows them. */
	public static final int[] imageGallery = { R.drawable.frame1, R.drawable.frame2, R.drawable.frame3 };

	/** Index into imageGallery of the chosen frame. */
	public static int selectedFrame = 0;

	/** Folder of the saved pictures; appended to a path without a trailing separator. */
	public static final String DEV_FOLDER = "/MyWork";

	/**
	 * FIT scales the whole bitmap to fit inside dstWidth x dstHeight keeping its aspect ratio;
	 * CROP fills dstWidth x dstHeight, cutting the overflow evenly from both sides.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, ScalingLogic logic, int dstWidth, int dstHeight) {
		float srcAspect = (float) src.getWidth() / src.getHeight();
		float dstAspect = (float) dstWidth / dstHeight;
		Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
		if (logic == ScalingLogic.CROP) {
			if (srcAspect > dstAspect) {
				srcRect.inset((src.getWidth() - Math.round(src.getHeight() * dstAspect)) / 2, 0);
			} else {
				srcRect.inset(0, (src.getHeight() - Math.round(src.getWidth() / dstAspect)) / 2);
			}
		} else if (srcAspect > dstAspect) {
			dstHeight = Math.max(1, Math.round(dstWidth / srcAspect));
		} else {
			dstWidth = Math.max(1, Math.round(dstHeight * srcAspect));
		}
		Bitmap cut = Bitmap.createBitmap(src, srcRect.left, srcRect.top, srcRect.width(), srcRect.height());
		return Bitmap.createScaledBitmap(cut, dstWidth, dstHeight, true);
	}
}
