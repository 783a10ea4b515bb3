/*
 * Ad listener that keeps a MainActivity reference and overrides only onAdClosed, doing nothing
 * there.
 */
package com.alrivio.ptiphotomaker;

import com.google.android.gms.ads.AdListener;

class MainActivityAdListener extends AdListener {
	final MainActivity activity;
	MainActivityAdListener(MainActivity mainactivity)
	{
		super();
		this.activity = mainactivity;
	}
	@Override
	public void onAdClosed() {
	}

}
