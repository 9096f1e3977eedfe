package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (Google Mobile Ads): no ad service is rebuilt here.
 * onAdLoaded() is told when an ad has loaded, onAdFailedToLoad(int) when loading failed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
