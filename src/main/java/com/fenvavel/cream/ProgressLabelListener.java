/*
 * Seek bar listener for the titleText/hintText pair. While dragging, titleText is hidden and
 * hintText shows the live progress number. On release, titleText returns and hintText is hidden.
 */
package com.fenvavel.cream;

import android.view.View;
import android.widget.SeekBar;

class ProgressLabelListener implements SeekBar.OnSeekBarChangeListener {
	final MainActivity activity;

	ProgressLabelListener(MainActivity mainActivity) {
		super();

		activity = mainActivity;
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Runs on every change, including ones made from code, but hintText is visible only while
		// dragging.
		CreamApp.hintText.setText(Integer.toString(progress));
	}

	public void onStartTrackingTouch(SeekBar bar) {
		CreamApp.titleText.setVisibility(View.INVISIBLE);
		CreamApp.hintText.setText(Integer.toString(bar.getProgress()));
		CreamApp.hintText.setVisibility(View.VISIBLE);
	}

	public void onStopTrackingTouch(SeekBar bar) {
		CreamApp.titleText.setVisibility(View.VISIBLE);
		CreamApp.hintText.setVisibility(View.INVISIBLE);
	}
}

// ProgressLabelListener
