/*
 * Binds square rows showing a name, a last update time and a rounded image. Images load through
 * ImageLoader with one fixed set of options. When a load finishes, the bitmap is also set as a
 * rounded background drawable on the same image view.
 */
package com.jalvonex.zbzfactory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroVia.adapter.BaseListAdapter;
import com.jalroVia.logging.DateUtils;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.bean.SquareListBean.SquareItemBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SquareAdapter extends BaseListAdapter {
    /**
     * Shared by all rows. It caches in memory and on disk, applies EXIF orientation, decodes as
     * RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), and rounds corners with a radius of
     * 10 pixels.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(10)).build();

    public SquareAdapter(Context context, ArrayList dataList) {
        super(context, dataList);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent,
                            ViewHolder viewHolder) {
        final SquareItemBean square = (SquareItemBean) this.data.get(position);
        final SquareViewHolder holder = (SquareViewHolder) viewHolder;
        holder.name.setText(square.getName());
        // An update_time of "0" hides the time. INVISIBLE rather than GONE keeps the space, so the
        // row layout does not shift.
        if (square.getUpdate_time().equals("0")) {
            holder.lastTime.setVisibility(View.INVISIBLE);
        } else {
            holder.lastTime.setVisibility(View.VISIBLE);
            holder.lastTime.setText(DateUtils.formatDate(square.getUpdate_time()));
        }
        // Image and background are cleared so a recycled row does not show the previous image
        // while loading.
        holder.image.setImageBitmap(null);
        holder.image.setBackgroundDrawable(null);
        // Only the completion callback does any work. Cancel, failure and start leave the view as
        // cleared above, so a failed load shows no image.
        ImageLoader.getInstance().displayImage(square.getImage_url(), holder.image, this.options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded bitmap is wrapped in a rounded drawable with corner radius 10
                        // and margin 0, the same radius the displayer uses.
                        holder.image.setBackgroundDrawable(new RoundedBitmapDisplayer.RoundedDrawable(
                                loadedImage, 10, 0));
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
        return null;
    }

    @Override
    protected ViewHolder createHolder(View view) {
        SquareViewHolder viewHolder = new SquareViewHolder();
        viewHolder.image = (ImageView) view.findViewById(R.id.img);
        viewHolder.name = (TextView) view
                .findViewById(R.id.name);
        viewHolder.lastTime = (TextView) view
                .findViewById(R.id.lasttime);
        return viewHolder;
    }

    @Override
    public View newView() {
        return inflater.inflate(R.layout.square_list_item, null);
    }

    public class SquareViewHolder extends ViewHolder {
        ImageView image;
        TextView name;
        TextView lastTime;
    }
}
