package com.fenvavel.cream;

final class AdEventListener extends com.google.android.gms.ads.a_2 {
	AdEventListener() {
		super();
	}

	/**
	 * Sets adLoaded before starting the slide-in.
	 */
	public void a() {
		AdManager.adLoaded = true;
		AdManager.slideAdIn();
	}

	@Override
	public void a(int i) {

	}
}

// AdEventListener
