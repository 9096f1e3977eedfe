/*
 * Holds the views of one icon row. createOptionRow builds it, and both menu adapters keep it as
 * the row's tag.
 */
package com.fenvavel.cream;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class IconRowHolder {
	final MainActivity activity;

	RelativeLayout row;
	ImageView icon;
	TextView title;
	TextView subtitle;

	IconRowHolder(MainActivity mainActivity) {
		super();

		activity = mainActivity;
	}
}

// IconRowHolder
