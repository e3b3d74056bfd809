/*
 * Binds news rows: up to three thumbnails, author, title, description, publish date, and like and
 * comment counts. Read state is kept in an in-memory map filled from StatusStore. loadReadStatus
 * bulk-loads it for a batch of items, and markRead writes to the store and the map together. This
 * lets each bind choose the title colour without querying the store per row.
 */
package com.jalvonex.zbzfactory.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroVia.adapter.BaseListAdapter;
import com.jalroVia.logging.DateUtils;
import com.jalroVia.cache.StatusStore;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.bean.NewsListBean.NewsItemBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsListAdapter extends BaseListAdapter {
    /**
     * Keyed by item id. Entries are only added or overwritten, never removed, so they build up
     * across calls to loadReadStatus.
     */
    private HashMap<String, Boolean> readStatus = new HashMap<String, Boolean>();

    public NewsListAdapter(Context context, ArrayList dataList) {
        super(context, dataList);
    }

    public void loadReadStatus(List<NewsItemBean> items) {
        List<String> ids = new ArrayList<String>();
        for (NewsItemBean item : items) {
            ids.add(item.getId());
        }

        // The map StatusStore returns for these ids is merged in. Ids already present keep their
        // entry unless the store returns them again.
        readStatus.putAll(StatusStore.queryReadStates(context, ids));
    }

    public void markRead(String itemId) {
        StatusStore.markRead(context, itemId);
        // Updating the map as well as the store lets the next bind show the read colour without
        // reloading.
        readStatus.put(itemId, true);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder viewHolder) {
        final NewsItemBean item = (NewsItemBean) data.get(position);
        // 手动处理有3张图片
        NewsViewHolder holder = (NewsViewHolder) viewHolder;
        // All three images are hidden first, so a recycled row does not keep thumbnails from a row
        // with more pictures. Then one view is shown per URL, up to three, and any further URLs
        // are ignored.
        holder.image1.setVisibility(View.GONE);
        holder.image2.setVisibility(View.GONE);
        holder.image3.setVisibility(View.GONE);
        if (item != null && item.getPics_url() != null && item.getPics_url().size() > 0) {
            if (item.getPics_url().size() >= 1) {
                holder.image1.setVisibility(View.VISIBLE);
                holder.image1.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(item.getPics_url().get(0), holder.image1, AppConstants.getImageOptions(context));
            }
            if (item.getPics_url().size() >= 2) {
                holder.image2.setVisibility(View.VISIBLE);
                holder.image2.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(item.getPics_url().get(1), holder.image2, AppConstants.getImageOptions(context));
            }
            if (item.getPics_url().size() >= 3) {
                holder.image3.setVisibility(View.VISIBLE);
                holder.image3.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(item.getPics_url().get(2), holder.image3, AppConstants.getImageOptions(context));
            }
        }
        holder.author.setText(item.getAuthor());
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDesc());
        // The date follows the author with a " | " separator.
        holder.time.setText(" | " + DateUtils.formatDate(item.getPublish()));

        final TypedArray ta = context.obtainStyledAttributes(null, R.styleable.BaseColorTheme);
        // The read colour is chosen when the id is present as a key, whatever Boolean is stored
        // for it.
        if (readStatus.containsKey(item.getId())) {
            final int readColor = ta.getColor(R.styleable.BaseColorTheme_t_1, R.color.t_1);
            holder.title.setTextColor(readColor);
        } else {
            final int unreadColor = ta.getColor(R.styleable.BaseColorTheme_t_3, R.color.t_3);
            holder.title.setTextColor(unreadColor);
        }
        ta.recycle();

        // Both counts default to 0 and are parsed in one try block, so if the like count fails to
        // parse, the comment count also stays 0. For example, good "12" with comment "x" shows "赞
        // 12" and hides the comment count, while good "x" hides both.
        int upInt = 0;
        int commentInt = 0;
        try {
            upInt = Integer.valueOf(item.getGood());
            commentInt = Integer.valueOf(item.getComment());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A count is shown only when it parses to a value above zero. Zero, a negative value or a
        // parse failure hides its view.
        if (upInt > 0) {
            holder.upCount.setVisibility(View.VISIBLE);
            holder.upCount.setText("赞 " + item.getGood());
        } else {
            holder.upCount.setVisibility(View.GONE);
        }
        if (commentInt > 0) {
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentCount.setText("评论 " + item.getComment());
        } else {
            holder.commentCount.setVisibility(View.GONE);
        }

        return null;
    }

    @Override
    protected ViewHolder createHolder(View view) {
        NewsViewHolder viewHolder = new NewsViewHolder();
        viewHolder.image1 = (ImageView) view.findViewById(R.id.news_image_one);
        viewHolder.image2 = (ImageView) view.findViewById(R.id.news_image_two);
        viewHolder.image3 = (ImageView) view.findViewById(R.id.news_image_three);
        viewHolder.author = (TextView) view.findViewById(R.id.author);
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.desc = (TextView) view.findViewById(R.id.content);
        viewHolder.time = (TextView) view.findViewById(R.id.time);
        viewHolder.upCount = (TextView) view.findViewById(R.id.up_count);
        viewHolder.commentCount = (TextView) view.findViewById(R.id.comment_count);
        return viewHolder;
    }

    @Override
    public View newView() {
        return inflater.inflate(R.layout.news_listview_item, null);
    }

    public class NewsViewHolder extends ViewHolder {
        ImageView image1;
        ImageView image2;
        ImageView image3;
        TextView author;
        TextView title;
        TextView desc;
        TextView time;
        TextView upCount;
        TextView commentCount;
    }
}
