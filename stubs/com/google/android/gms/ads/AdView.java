package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad service's banner (Google Mobile Ads): no ad service is rebuilt here. It
 * shows nothing, and every request loads: the listener hears onAdLoaded() as a network answer
 * would come, posted to the main thread. destroy(), resume() and pause() do nothing.
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Always reports onAdLoaded, unlike the real banner, which can fail to load.
     */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
    }

    public void resume() {
    }

    public void pause() {
    }
}
