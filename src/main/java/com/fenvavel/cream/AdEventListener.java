/*
 * Ad callback that, once an ad has loaded, sets AdManager.adLoaded and then calls
 * AdManager.slideAdIn.
 */
package com.fenvavel.cream;

final class AdEventListener extends com.google.android.gms.ads.AdListener {
	AdEventListener() {
		super();
	}

	public void onAdLoaded() {
		AdManager.adLoaded = true;
		AdManager.slideAdIn();
	}

	@Override
	public void onAdFailedToLoad(int i) {

	}
}

// AdEventListener
