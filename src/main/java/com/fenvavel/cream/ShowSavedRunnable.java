/*
 * Runnable that finishes the email action. It hides progress, then either shows a retry dialog
 * when CreamApp.saveFailed is set or sends the saved outputFile through a chooser. actionPending
 * is cleared on both paths, either at once or by the dialog's button.
 */
package com.fenvavel.cream;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

class ShowSavedRunnable implements Runnable {
	final CreamApp app;

	ShowSavedRunnable(CreamApp creamApp) {
		super();

		app = creamApp;
	}

	public void run() {
		app.hideProgress();

		if (CreamApp.saveFailed) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CreamApp.activity);
			builder.setTitle(R.string.something_went_wrong);
			builder.setMessage(R.string.please_retry);
			builder.setPositiveButton(R.string.OK, new EmailDialogClickListener(this));
			builder.show();
		} else {
			// Cleared before the chooser opens. On the failure path EmailDialogClickListener
			// clears it instead.
			CreamApp.actionPending = false;
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "CreamCam");
			// The saved file goes as a file Uri stream typed image/png, with a fixed subject.
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(CreamApp.outputFile));
			emailIntent.setType("image/png");
			emailIntent = Intent
					.createChooser(emailIntent, app.getResources().getString(R.string.email_photo));
			emailIntent.addFlags(268435456);
			app.startActivity(emailIntent);
		}
	}
}

// ShowSavedRunnable
