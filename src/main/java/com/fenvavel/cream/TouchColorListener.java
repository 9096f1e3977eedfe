package com.fenvavel.cream;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class TouchColorListener implements View.OnTouchListener {
	final MainActivity activity;

	TouchColorListener(MainActivity mainActivity) {
		super();

		activity = mainActivity;
	}

	/**
	 * usesFilteredTexture is false only while the finger is down and goes back to true on release
	 * or cancel.
	 * Other actions return false and are not consumed.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		boolean handled = true;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				CreamApp.usesFilteredTexture = false;
				CreamApp.originalButton.setTextColor(Color.DKGRAY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				CreamApp.usesFilteredTexture = true;
				CreamApp.originalButton.setTextColor(Color.WHITE);
				break;
			default:
				handled = false;
				break;
		}

		return handled;
	}
}

// TouchColorListener
