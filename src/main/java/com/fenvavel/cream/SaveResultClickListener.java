/*
 * Dialog button handler for ShowSaveFailedRunnable's save-result dialog that clears
 * CreamApp.actionPending when pressed.
 */
package com.fenvavel.cream;

import android.content.DialogInterface;

class SaveResultClickListener implements DialogInterface.OnClickListener {
	final ShowSaveFailedRunnable owner;

	SaveResultClickListener(ShowSaveFailedRunnable runnable) {
		super();
		owner = runnable;
	}

	public void onClick(DialogInterface dialog, int which) {
		CreamApp.actionPending = false;
	}
}

// SaveResultClickListener
