/*
 * Supplies the two-row share menu for a sticky-header list, with save and email entries under one
 * header group. Rows are recycled through holders kept in view tags and built by MainActivity when
 * none exist. Only the glyph and label text are set on each row.
 */
package com.fenvavel.cream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

class ShareMenuAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	final MainActivity activity;
	/**
	 * Indexed by position in step with labels.
	 */
	private String[] glyphs = {"\uf02e", "\uf152"};
	private String[] labels;

	ShareMenuAdapter(MainActivity mainActivity) {
		super();

		activity = mainActivity;
		labels =
				new String[] {activity.getResources().getString(R.string.save_photo), activity.getResources().getString(R.string.email_photo)};
	}

	/**
	 * Every row is in group 0, so the list shows a single header.
	 */
	public long getHeaderId(int position) {
		return 0L;
	}

	/**
	 * No text is set here, so the row keeps whatever createHeaderRow gave it.
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ListRowHolder holder;

		if (convertView == null) {
			holder = activity.createHeaderRow(position);
			convertView = holder.row;
			convertView.setTag(holder);
		} else
			holder = (ListRowHolder) convertView.getTag();

		return convertView;
	}

	public int getCount() {
		return labels.length;
	}

	public Object getItem(int position) {
		return labels[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		IconRowHolder holder;

		if (convertView == null) {
			holder = activity.createOptionRow();
			convertView = holder.row;
			convertView.setTag(holder);
		} else
			holder = (IconRowHolder) convertView.getTag();

		// The icon view is not set here. Only the glyph title and the label change per row.
		holder.title.setText(glyphs[position]);
		holder.subtitle.setText(labels[position]);
		return convertView;
	}
}

// ShareMenuAdapter
