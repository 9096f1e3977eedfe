package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size (Google Mobile Ads): no ad service is rebuilt here.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
