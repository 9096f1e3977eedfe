/*
 * Dialog button handler for ShowSavedRunnable's retry dialog that clears CreamApp.actionPending
 * when pressed.
 */
package com.fenvavel.cream;

import android.content.DialogInterface;

class EmailDialogClickListener implements DialogInterface.OnClickListener {
	final ShowSavedRunnable owner;

	EmailDialogClickListener(ShowSavedRunnable runnable) {
		super();
		owner = runnable;
	}

	public void onClick(DialogInterface dialog, int which) {
		CreamApp.actionPending = false;
	}
}

// EmailDialogClickListener
