/*
 * Runnable that hides progress and shows the save outcome from CreamApp.saveFailed in a dialog.
 * The dialog's OK button clears actionPending through SaveResultClickListener.
 */
package com.fenvavel.cream;

import android.app.AlertDialog;

class ShowSaveFailedRunnable implements Runnable {
	final CreamApp app;

	ShowSaveFailedRunnable(CreamApp creamApp) {
		super();

		app = creamApp;
	}

	public void run() {
		app.hideProgress();
		AlertDialog.Builder builder = new AlertDialog.Builder(CreamApp.activity);

		// A failure gets a title and an error message, while success shows only a message.
		if (CreamApp.saveFailed) {
			builder.setTitle(R.string.Sorry);
			builder.setMessage(R.string.save_failed);
		} else
			builder.setMessage(R.string.photo_saved);

		builder.setPositiveButton(R.string.OK, new SaveResultClickListener(this));
		builder.show();
	}
}

// ShowSaveFailedRunnable
