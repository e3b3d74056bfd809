/*
 * Supplies advert images to an auto-scrolling pager. Each page is a bare ImageView that loads the
 * advert picture through ImageLoader and opens the advert's target when tapped. In loop mode the
 * pager sees a huge page count, and every position is folded back onto the real list. So after
 * setItems, callers must call notifyDataSetChanged, which refreshes the cached size used for that
 * folding.
 */
package com.jalvonex.zbzfactory.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.b.AdvertClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldetia.support.lib.autoScrollViewpager.AdvertListBean.AdvertItemBean;
import com.veldetia.support.lib.autoScrollViewpager.RecyclingPagerAdapter;

import java.util.List;

public class BannerAdapter extends RecyclingPagerAdapter {
    private Context context;
    private List<AdvertItemBean> items;
    /**
     * Size of the list as of construction or the last notifyDataSetChanged; setItems alone does
     * not change it.
     */
    private int realCount;
    private boolean loop;

    public BannerAdapter(Context context, List<AdvertItemBean> items){
        this.context = context;
        this.items = items;
        this.realCount = this.items.size();
        this.loop = false;
    }

    public void setItems(List<AdvertItemBean> items){
        this.items = items;
    }

    private int getOffset(int position){
        if(position > 0) return 2500;
        else return 0;
    }

    private int getScreenWidth(){
        int screenWidth = 0;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
        return screenWidth;
    }

    @Override
    public int getCount() {
        // In loop mode the pager is told there are Integer.MAX_VALUE pages, so swiping does not
        // reach an end.
        return this.loop ? Integer.MAX_VALUE : this.items.size();
    }

    @Override
    public void notifyDataSetChanged() {
        this.realCount = items.size();
        super.notifyDataSetChanged();
    }

    private int getRealPosition(int position){
        // With realCount 3, page 7 maps to item 7 % 3 = 1. With loop off, the position is used
        // unchanged.
        return this.loop ? position % this.realCount : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        BannerViewHolder holder;
        if (view == null) {
            holder = new BannerViewHolder();
            holder.image = new ImageView(this.context);
            view = holder.image;
            view.setTag(holder);
        } else {
            holder = (BannerViewHolder) view.getTag();
        }

        try {
            // Any exception while binding is swallowed and the view is returned without further
            // setup. This includes the ArithmeticException from this modulo when the list is
            // empty.
            final AdvertItemBean item = this.items.get(position % this.items.size());
            // The placeholder background and the cleared bitmap stop a recycled page from showing
            // the previous advert while the new image loads.
            holder.image.setBackgroundResource(R.drawable.max_global_default_failed);
            holder.image.setImageBitmap(null);

            ImageLoader.getInstance().displayImage(items.get(this.getRealPosition(position)).getPic_ad(), holder.image, AppConstants.defaultImageOptions);
            holder.image.setOnClickListener(new AdvertClickListener(context,item.getTitle(),item.getGoto_target(),item.getGoto_param()));
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (Exception e) {
        }

        return view;
    }

    public boolean isLoop() {
        return loop;
    }

    public BannerAdapter setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    private class BannerViewHolder {
        ImageView image;
    }

}
