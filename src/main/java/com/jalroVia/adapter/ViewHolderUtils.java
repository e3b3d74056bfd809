/*
 * Caches a row's child views in a SparseArray stored as the row view's tag, so findViewById runs
 * once per id per row view. findCachedViewWithWidth does the same and also sets the child's layout
 * width, but only on that first lookup.
 */
package com.jalroVia.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolderUtils {
	public static <T extends View> T findCachedView(View convertView, int id) {
        // The tag must be absent or a SparseArray; any other tag object makes this cast throw
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            // An id not found in the row caches null, and because get returns null for it too, the
            // search repeats on every call.
            viewHolder.put(id, childView);
        }
        return (T)childView;
    }
	
	public static <T extends View> T findCachedViewWithWidth(View convertView, int id, int width) {
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            // A width of zero or less leaves the layout untouched; later calls hit the cache and
            // skip this block, so the width is applied once.
            if (width > 0) {
            	ViewGroup.LayoutParams params = childView.getLayoutParams(); 
            	params.width = width;
            	childView.setLayoutParams(params);
            }
            viewHolder.put(id, childView);
        }
        return (T)childView;
    }
}
