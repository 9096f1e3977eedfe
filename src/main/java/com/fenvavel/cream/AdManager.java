/*
 * Manages one smart-banner AdView that is added to a container and slid up from below the GL
 * surface once it has loaded. initAd must run first: it creates the view, adds it to the container
 * and attaches an AdEventListener. loadAd then parks the ad and its container below the bottom
 * edge and either sends the single ad request or, if one was already sent, slides the ad in at
 * once. slideAdIn animates both views upward over 500 ms, but only once adLoaded is true and no
 * slide is already running.
 */
package com.fenvavel.cream;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class AdManager {

    static boolean adLoaded;
    public static AdView adView;
    private static boolean adRequested, slidingIn;

    public static void initAd(Context context, RelativeLayout adContainer) {
        adLoaded = adRequested = false;

        // Setup ads
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.addView(adView);

        // Hook up an AdListener to start sliding the ad in once it fully loads
        adView.setAdListener(new AdEventListener());
    }


    public static void loadAd() {
        slidingIn = false;

        // Hide the ad and ads container view below the bottom of the screen
        float height = GLRenderer.getSurfaceHeight();
        ViewHelper.setY(adView, height);
        ViewHelper.setY(CreamApp.adContainer, height - CreamApp.adContainer.getHeight());

        // Only the first call after initAd sends a request; later calls reuse the view and replay
        // the slide.
        if (adRequested)
            slideAdIn();
        else {
            adRequested = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }


    static void slideAdIn() {
        if (!adLoaded || slidingIn) return;
        slidingIn = true;
        float y = GLRenderer.getSurfaceHeight() - adView.getHeight();
        ViewPropertyAnimator.animate(adView).setDuration(500L).y(y);
        // The container ends directly above the ad, whose bottom lines up with the bottom of the
        // surface.
        ViewPropertyAnimator.animate(CreamApp.adContainer).setDuration(500L).y(y - CreamApp.adContainer.getHeight());
    }


    public static void pauseAd() {
        if (adView != null) adView.pause();
    }


    public static void resumeAd() {
        if (adView != null) adView.resume();
    }


    public static void setAdVisibility(int visibility) {
        if (adView != null) adView.setVisibility(visibility);
    }

    public static void destroyAd() {
        if (adView != null) adView.destroy();
    }
}
