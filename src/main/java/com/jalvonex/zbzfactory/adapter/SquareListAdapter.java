/*
 * Feeds a sticky-header grid with square items grouped under headers by parent id. The grid calls
 * getHeaderId per position to decide which header an item belongs to and getHeaderView for that
 * header's label, taken from the parent name of the item at that position. getView fills each cell
 * with the item's name, its update time and an image loaded through Universal Image Loader with
 * rounded corners.
 */
package com.jalvonex.zbzfactory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroVia.logging.DateUtils;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.bean.SquareListBean;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SquareListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {


    protected static final String TAG = SquareListAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    /**
     * The caller's list is stored as given, so changes to it show after notifyDataSetChanged.
     */
    private ArrayList<SquareListBean.SquareItemBean> items;

    /**
     * Built once and reused for every cell: memory and disk caching, EXIF orientation, RGB_565 at
     * 2 bytes per pixel instead of 4 for ARGB_8888, and a 10 px corner radius.
     */
    private DisplayImageOptions imageOptions;


    @Override
    public Object getItem(int i) {
        return getBean(i);
    }



    /**
     * The inflater is only assigned in bindData, so getView and getHeaderView rely on this
     * constructor having run it.
     */
    public SquareListAdapter(Context context, ArrayList<SquareListBean.SquareItemBean> items) {
        this.imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        this.bindData(context, items);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the grid ask isEnabled for each position instead of assuming every
        // item is enabled.
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getHeaderId(int i) {
        // parent_id must be a decimal string: "12" gives header id 12, while null, empty or
        // non-numeric text throws NumberFormatException while the grid is laid out.
        return Long.parseLong(getBean(i).getParent_id());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            // Passing parent with false applies the header's layout params without attaching it;
            // the grid attaches it itself.
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder = new HeaderHolder();
            // The header layout must contain a TextView with android.R.id.text1, or title is null
            // and setText throws.
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        SquareListBean.SquareItemBean bean = getBean(position);
        holder.title.setText(bean.getParent_name());
        return convertView;
    }

    public SquareListBean.SquareItemBean getBean(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SquareItemHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.square_list_item, parent, false);
            holder = new SquareItemHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);

            holder.lastTime = (TextView) convertView.findViewById(R.id.lasttime);

            convertView.setTag(holder);
        } else {
            holder = (SquareItemHolder) convertView.getTag();
        }
        SquareListBean.SquareItemBean bean = getBean(position);
        holder.name.setText(bean.getName());

        // An update_time of "0" means no time to show; INVISIBLE keeps the row's space so cells
        // stay aligned. A null update_time throws here.
        if (bean.getUpdate_time().equals("0")) {
            holder.lastTime.setVisibility(View.INVISIBLE);
        } else {
            holder.lastTime.setVisibility(View.VISIBLE);
            holder.lastTime.setText(DateUtils.formatDate(bean.getUpdate_time()));
        }

        // Clears the recycled view's bitmap and background so the previous item's image does not
        // show while the new one loads.
        holder.image.setImageBitmap(null);
        holder.image.setBackgroundDrawable(null);
        ImageLoader.getInstance().displayImage(
                bean.getImage_url(), holder.image, this.imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason
                            failReason) {}

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap
                        bitmap) {
                        // On success the bitmap is also set as a rounded background with radius 10
                        // and margin 0, matching the corners the displayer drew.
                        holder.image.setBackgroundDrawable(
                                new RoundedBitmapDisplayer.RoundedDrawable(bitmap, 10, 0));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                }
        );

        return convertView;
    }

    /**
     * Sets the list and inflater together; the Context is used only to obtain the inflater.
     */
    private void bindData(Context context, ArrayList<SquareListBean.SquareItemBean>
            items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    protected class SquareItemHolder {


        public ImageView image;
        public TextView name;
        public TextView lastTime;
    }

    protected class HeaderHolder {
        public TextView title;
    }
}
