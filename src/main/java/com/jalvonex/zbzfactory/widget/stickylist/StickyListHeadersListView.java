package com.jalvonex.zbzfactory.widget.stickylist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a StickySectionAdapter: each section's header is shown above its first row,
 * and the header of the top row stays pinned at the top of the list (pushed up by the next
 * section's header). Positions are the adapter's own, so item clicks and setSelection work as
 * in a plain ListView.
 */
public class StickyListHeadersListView extends ListView {

	private StickySectionAdapter sectionAdapter;
	private View stickyHeader;
	private int stickyPosition = -1;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only a StickySectionAdapter is accepted; any other adapter fails this cast. The list
		// then holds the wrapper, whose positions match the given adapter's one to one.
		sectionAdapter = (StickySectionAdapter) adapter;
		super.setAdapter(new SectionAdapter(sectionAdapter));
	}

	/**
	 * Rows of one section must sit next to each other: the same header id at two separate runs
	 * gives two headers.
	 */
	private boolean startsSection(int position) {
		return position == 0
				|| sectionAdapter.getHeaderId(position) != sectionAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows are drawn first so the pinned header paints over them.
		super.dispatchDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The pinned header is rebuilt only when the top row or the width changes, and the old one
		// is handed back as convertView.
		if (stickyHeader == null || stickyPosition != first || stickyHeader.getWidth() != width) {
			stickyHeader = sectionAdapter.getHeaderView(first, stickyHeader, this);
			stickyPosition = first;
			// The header gets the exact content width and whatever height it wants.
			stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
		}
		// The next section's header pushes the pinned one up.
		int offset = 0;
		int headerHeight = stickyHeader.getMeasuredHeight();
		// Child 0 is the top row, whose header is the pinned one. Example: header height 40, no
		// padding, the next section's row at top 25 gives offset -15, so the pinned header is
		// drawn 15 pixels higher.
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child must be a SectionRow built by SectionAdapter.
			if (((SectionRow) child).header.getVisibility() == VISIBLE) {
				if (child.getTop() < getPaddingTop() + headerHeight) {
					offset = child.getTop() - getPaddingTop() - headerHeight;
				}
				break;
			}
			// A row already below the pinned header ends the search: no later header can touch it.
			if (child.getTop() >= getPaddingTop() + headerHeight) {
				break;
			}
		}
		int save = canvas.save();
		// The clip starts below the top padding, so the part of the header that is pushed up is
		// hidden.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		stickyHeader.draw(canvas);
		canvas.restoreToCount(save);
	}

	/**
	 * A row: the section header (shown on a section's first row only) above the item.
	 */
	private static class SectionRow extends LinearLayout {
		View header;
		View item;

		SectionRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void bind(View header, View item) {
			// Views are swapped only when the adapter returned a different one; a reused view
			// stays in place, with the header kept at index 0 above the item.
			if (this.header != header) {
				if (this.header != null) {
					removeView(this.header);
				}
				this.header = header;
				addView(header, 0);
			}
			if (this.item != item) {
				if (this.item != null) {
					removeView(this.item);
				}
				this.item = item;
				addView(item);
			}
		}
	}

	/**
	 * Wraps the section adapter's rows into SectionRows.
	 */
	private class SectionAdapter extends BaseAdapter {
		private final StickySectionAdapter adapter;

		SectionAdapter(StickySectionAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView
					: new SectionRow(parent.getContext());
			// The row's previous views go back as convertView, and the row is their parent.
			View item = adapter.getView(position, row.item, row);
			View header = adapter.getHeaderView(position, row.header, row);
			row.bind(header, item);
			// Every row holds a header; GONE hides it and takes no space.
			header.setVisibility(startsSection(position) ? VISIBLE : GONE);
			return row;
		}
	}
}
