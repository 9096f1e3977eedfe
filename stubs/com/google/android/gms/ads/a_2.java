package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (Google Mobile Ads): no ad service is rebuilt here.
 * a() is told when an ad has loaded, a(int) when loading failed.
 */
public abstract class a_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }
}
