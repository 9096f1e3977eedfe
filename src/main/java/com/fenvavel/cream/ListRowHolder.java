/*
 * Holds a header row and its label. Both menu adapters keep it as the header view's tag.
 */
package com.fenvavel.cream;

import android.widget.RelativeLayout;
import android.widget.TextView;

class ListRowHolder {
	final MainActivity activity;

	RelativeLayout row;
	TextView label;

	ListRowHolder(MainActivity mainActivity) {
		super();

		activity = mainActivity;
	}
}

// ListRowHolder
