/*
 * Supplies the main side menu for a sticky-header list. It has nine rows, each built from parallel
 * icon, glyph and label arrays, and the rows fall into three header groups. Both row and header
 * views are recycled through holders kept in view tags, and MainActivity builds them when there is
 * no view to reuse. Labels are resolved once from resources at construction.
 */
package com.fenvavel.cream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

class MainMenuAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	final MainActivity activity;
	/**
	 * Indexed by position in step with iconGlyphs and labels. Rows 0 to 4 use a text glyph and
	 * rows 5 to 8 use a drawable.
	 */
	private int[] icons =
			{0, 0, 0, 0, 0, R.drawable.facebook, R.drawable.pinterest, R.drawable.tumblr, R.drawable.twitter};
	private String[] iconGlyphs = {"\uf02a", "\uf170", "\uf079", "\uf049", "\uf152", null, null, null, null};
	private String[] labels;

	MainMenuAdapter(MainActivity mainActivity) {
		super();

		activity = mainActivity;
		labels =
				new String[] {activity.getResources().getString(R.string.load_photo), activity.getResources().getString(R.string.load_example), activity.getResources().getString(R.string.take_photo), activity.getResources().getString(R.string.rate_app), activity.getResources().getString(R.string.send_feedback), activity.getResources().getString(R.string.Facebook), activity.getResources().getString(R.string.Pinterest), activity.getResources().getString(R.string.Tumblr), activity.getResources().getString(R.string.Twitter)};
	}

	/**
	 * Positions 0 to 2 map to group 0, 3 and 4 to group 1, and all later positions to group 2, so
	 * rows 5 to 8 share one header.
	 */
	public long getHeaderId(int position) {
		switch (position) {
			case 0:
			case 1:
			case 2:
				return 0L;
			case 3:
			case 4:
				return 1L;
			default:
				return 2L;
		}
	}

	/**
	 * Recycled views must come from this method, because their tag is cast to ListRowHolder. Only
	 * groups 1 and 2 get text. Group 0 is set to null so a reused view drops an earlier label.
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ListRowHolder holder;

		if (convertView == null) {
			holder = activity.createHeaderRow(position);
			convertView = holder.row;
			convertView.setTag(holder);
		} else
			holder = (ListRowHolder) convertView.getTag();

		switch ((int) getHeaderId(position)) {
			case 1:
				holder.label.setText(R.string.Support);
				break;
			case 2:
				holder.label.setText(R.string.follow_us);
				break;
			default:
				holder.label.setText(null);
				break;
		}
		return convertView;
	}

	/**
	 * All three arrays have nine entries, so every position below the count indexes each of them.
	 */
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

		// A null view means there is nothing to recycle, so a fresh row is built and its holder
		// stored in the tag for reuse.
		if (convertView == null) {
			holder = activity.createOptionRow();
			convertView = holder.row;
			convertView.setTag(holder);
		} else
			holder = (IconRowHolder) convertView.getTag();

		// Every row sets all three views, so a recycled row never shows an earlier row's icon or
		// text. Glyph rows pass a 0 icon id and picture rows pass a null glyph.
		holder.icon.setImageResource(icons[position]);
		holder.title.setText(iconGlyphs[position]);
		holder.subtitle.setText(labels[position]);
		return convertView;
	}
}

// MainMenuAdapter
