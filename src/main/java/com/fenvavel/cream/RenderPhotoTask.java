/*
 * Runnable that moves the UI into the result state once a photo has been processed. It hides the
 * progress and the top overlay, shows and fades in the controls and ad, resets both sliders,
 * requests an ad, and sets the face-dependent flags used by FilterPipeline.
 */
package com.fenvavel.cream;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

class RenderPhotoTask implements Runnable {
	final CreamApp app;

	RenderPhotoTask(CreamApp creamApp) {
		super();

		app = creamApp;
	}

	public void run() {
		app.hideProgress();
		CreamApp.topOverlay.setVisibility(View.INVISIBLE);
		CreamApp.menuButton.setVisibility(View.VISIBLE);
		CreamApp.shareButton.setVisibility(View.VISIBLE);
		CreamApp.adContainer.setVisibility(View.VISIBLE);
		AdManager.setAdVisibility(View.VISIBLE);
		// Progress 100 and 0 give FilterPipeline full smoothness and no brightening as the
		// starting result.
		CreamApp.seekBar.setProgress(100);
		CreamApp.secondarySeekBar.setProgress(0);
		// Shows the filtered texture by default. TouchColorListener turns this off only while the
		// original button is held.
		CreamApp.usesFilteredTexture = true;
		// Controls start fully transparent and fade to opaque over 1000 ms.
		ViewHelper.setAlpha(CreamApp.menuButton, 0f);
		ViewHelper.setAlpha(CreamApp.shareButton, 0f);
		ViewHelper.setAlpha(CreamApp.adContainer, 0f);
		ViewPropertyAnimator.animate(CreamApp.menuButton).setDuration(1000L).alpha(1f);
		ViewPropertyAnimator.animate(CreamApp.shareButton).setDuration(1000L).alpha(1f);
		ViewPropertyAnimator.animate(CreamApp.adContainer).setDuration(1000L).alpha(1f);
		AdManager.loadAd();
		// wholePhoto is true exactly when no face was found. FilterPipeline then blends the whole
		// image, and the skin only button is hidden.
		CreamApp.wholePhoto = CreamApp.faceCount <= 0;
		CreamApp.skinOnlyButton.setVisibility(CreamApp.wholePhoto
				? View.INVISIBLE
				: View.VISIBLE);
		CreamApp.updateTextColor();
	}
}

// RenderPhotoTask
