package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (Google Mobile Ads): no ad service is rebuilt here.
 */
public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
