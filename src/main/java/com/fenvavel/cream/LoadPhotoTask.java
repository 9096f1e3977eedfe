package com.fenvavel.cream;

import android.os.AsyncTask;

import java.io.File;

class LoadPhotoTask extends AsyncTask {
	final CreamApp app;

	LoadPhotoTask(CreamApp creamApp) {
		super();

		app = creamApp;
	}

	/**
	 * With isExample set, photoPath is passed to downloadUrl and then replaced by the cached
	 * example path, or by null if the download fails. pipelineStage becomes 1 only after a
	 * successful load, and every failure is reported through showErrorOnUiThread.
	 */
	protected Void prepareExampleImage(Void... params) {
		String examplePath = null;

		if (CreamApp.isExample) {
			examplePath =
					app.getCacheDir() + File.separator + "example.jpg";
			CreamApp.photoPath = app.downloadUrl(CreamApp.photoPath, examplePath) ? examplePath : null;
		}

		if (CreamApp.photoPath == null) {
			app.showErrorOnUiThread();
		} else if (app.loadImageFile()) {
			CreamApp.pipelineStage = 1;
		} else {
			app.showErrorOnUiThread();
		}
		return null;
	}

	protected Object doInBackground(Object[] params) {
		return prepareExampleImage();
	}
}

// LoadPhotoTask
