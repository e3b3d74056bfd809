package com.jalvonex.zbzfactory.widget.facewidget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的翻页, 每页一个表情格子.
 */
public class FacePagerAdapter extends PagerAdapter {
    /**
     * The list is held as given, not copied; after changing it, call notifyDataSetChanged so the
     * pager picks up the new count.
     */
    private List<View> pages;

    public FacePagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is the key object, which is what isViewFromObject compares;
        // destroyItem takes it out again, so it has no parent when it is added back.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
