package com.veldetia.support.lib.autoScrollViewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * A PagerAdapter whose pages are plain views, given by getView like a list adapter's rows. A page
 * that leaves the pager is kept and handed back to getView as convertView for the next page.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    /**
     * Holds removed pages until reuse; it grows by one for each page destroyed and not yet taken
     * back.
     */
    private LinkedList<View> scrapViews = new LinkedList<View>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll gives null when nothing is kept, so getView must build a view for a null
        // convertView, and a reused view must be fully rebound because it may have shown any other
        // page.
        View view = getView(position, scrapViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // It is kept only after removal, so a reused view never still has a parent.
        scrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
