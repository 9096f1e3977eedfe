/*
 * Seek bar listener for the subtitleText/labelText pair. While dragging, subtitleText is hidden
 * and labelText shows the live progress number. Releasing the bar swaps them back.
 */
package com.fenvavel.cream;

import android.view.View;
import android.widget.SeekBar;

class ProgressValueListener implements SeekBar.OnSeekBarChangeListener {
	final MainActivity activity;

	ProgressValueListener(MainActivity mainActivity) {
		super();

		activity = mainActivity;
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Also updates on changes made from code, though labelText shows only during a drag.
		CreamApp.labelText.setText(Integer.toString(progress));
	}

	public void onStartTrackingTouch(SeekBar bar) {
		CreamApp.subtitleText.setVisibility(View.INVISIBLE);
		CreamApp.labelText.setText(Integer.toString(bar.getProgress()));
		CreamApp.labelText.setVisibility(View.VISIBLE);
	}

	public void onStopTrackingTouch(SeekBar bar) {
		CreamApp.subtitleText.setVisibility(View.VISIBLE);
		CreamApp.labelText.setVisibility(View.INVISIBLE);
	}
}

// ProgressValueListener
