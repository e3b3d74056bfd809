package com.jalvonex.zbzfactory.widget.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows fall into sections; StickyListHeadersListView shows a section's
 * header above its first row and keeps the current one pinned at the top.
 */
public interface StickySectionAdapter extends ListAdapter {

	/**
	 * The header for that row's section. convertView is null or a header this method returned
	 * before.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Rows with the same id share one header.
	 */
	long getHeaderId(int position);
}
