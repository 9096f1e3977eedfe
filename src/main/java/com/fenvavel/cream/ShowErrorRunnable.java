package com.fenvavel.cream;

import android.app.AlertDialog;
import android.view.View;

class ShowErrorRunnable implements Runnable {
	final CreamApp app;

	ShowErrorRunnable(CreamApp creamApp) {
		super();

		app = creamApp;
	}

	public void run() {
		app.hideProgress();
		CreamApp.loadButton.setVisibility(View.VISIBLE);
		CreamApp.menuButton.setVisibility(View.VISIBLE);

		// isExample marks the example-image path, which LoadPhotoTask downloads. A failure
		// there shows the example-unavailable message, and every other failure goes to
		// showErrorDialog.
		if (CreamApp.isExample) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CreamApp.activity);
			builder.setTitle(R.string.Sorry);
			builder.setMessage(app.getResources().getString(R.string.example_is_currently_not_available) + "\n" + app.getResources().getString(R.string.please_try_again_later));
			builder.setPositiveButton(R.string.OK, null);
			builder.show();
		} else
			app.showErrorDialog();
	}
}

// ShowErrorRunnable
