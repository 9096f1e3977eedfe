package com.fenvavel.cream;

import android.view.View;

class RenderPhotoTask implements Runnable {
	final CreamApp app;

	RenderPhotoTask(CreamApp creamApp) {
		super();

		app = creamApp;
	}

	/**
	 * Resets the sliders to full smoothness (100) and zero brightness before the result is shown.
	 */
	public void run() {
		app.hideProgress();
		CreamApp.topOverlay.setVisibility(View.INVISIBLE);
		CreamApp.helpButton.setVisibility(View.VISIBLE);
		CreamApp.shareButton.setVisibility(View.VISIBLE);
		CreamApp.adContainer.setVisibility(View.VISIBLE);
		CreamApp.adManager.setAdVisibility(View.VISIBLE);
		CreamApp.seekBar.setProgress(100);
		CreamApp.secondarySeekBar.setProgress(0);
		CreamApp.usesFilteredTexture = true;
		com.b.c.a_2.a(CreamApp.helpButton, 0f);
		com.b.c.a_2.a(CreamApp.shareButton, 0f);
		com.b.c.a_2.a(CreamApp.adContainer, 0f);
		com.b.c.c_2.a(CreamApp.helpButton).a(1000L).b(1f);
		com.b.c.c_2.a(CreamApp.shareButton).a(1000L).b(1f);
		com.b.c.c_2.a(CreamApp.adContainer).a(1000L).b(1f);
		CreamApp.adManager.loadAd();
		// darkTheme is true exactly when no face was found. FilterPipeline then blends the whole
		// image, and the text colour button is hidden.
		CreamApp.darkTheme =
				(CreamApp.faceCount > 0)
						? false
						: true;
		CreamApp.textColorButton.setVisibility((CreamApp.darkTheme)
				? View.INVISIBLE
				: View.VISIBLE);
		CreamApp.updateTextColor();
	}
}

// RenderPhotoTask
