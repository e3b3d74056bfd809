/*
 * Binds discovery cells, each showing an icon, a title and a "new" badge.
 * UcmManager.checkDiscovery decides the badge for each entry id. A tap clears the badge, records
 * the visit with updateDiscovery, then opens a news detail or a web page according to the entry's
 * goto_target and its JSON goto_param. The context must be an Activity, because it is cast both to
 * read the screen width and to start activities.
 */
package com.jalvonex.zbzfactory.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalroVia.adapter.BaseListAdapter;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.ViewUtils;
import com.jalroVia.network.JsonUtils;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.bean.DiscoveryListBean;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ui.activity.FactoryWebViewActivity;
import com.jalvonex.zbzfactory.ui.activity.news.NewsDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldetia.support.lib.autoScrollViewpager.AdvertListBean;

import java.util.ArrayList;

public class DiscoveryAdapter extends BaseListAdapter {
    /**
     * One instance is shared by every cell: width MATCH_PARENT, height screenWidth / 3. For
     * example, a 1080 px wide screen gives cells 360 px tall.
     */
    private LinearLayout.LayoutParams layoutParams;

    public DiscoveryAdapter(Context context, ArrayList dataList) {
        super(context, dataList);
        // This cast throws ClassCastException if the adapter is built with a context that is not
        // an Activity.
        int screenWidth = ViewUtils.getScreenWidthOrZero((Activity)context);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 3);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder viewHolder) {
        final DiscoveryListBean.DiscoveryItemBean item = (DiscoveryListBean.DiscoveryItemBean) data.get(position);
        final DiscoveryViewHolder holder = (DiscoveryViewHolder) viewHolder;
        // A cell with no title shows blank: its icon, title and badge are hidden, and a recycled
        // row's click listener is removed.
        if (TextUtils.isEmpty(item.getTitle())) {
            holder.icon.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.newTips.setVisibility(View.GONE);
            holder.container.setOnClickListener(null);
        } else {
            // The badge is set explicitly in both branches, because the cell may be recycled from
            // an entry with a different badge state.
            if (UcmManager.getInstance().checkDiscovery(item.getId())) {
                holder.newTips.setVisibility(View.VISIBLE);
            } else {
                holder.newTips.setVisibility(View.GONE);
            }


            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getPic_discovery(), holder.icon, AppConstants.defaultImageOptions);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.newTips.setVisibility(View.GONE);
                    UcmManager.getInstance().updateDiscovery(item.getId());
                    // If parsing goto_param yields null, the tap does nothing beyond clearing the
                    // badge and recording the visit.
                    AdvertListBean.AdvertParamBean param = (AdvertListBean.AdvertParamBean) JsonUtils.fromJson(item.getGoto_param(), AdvertListBean.AdvertParamBean.class);
                    if (param != null) {
                        // Only the targets "item" and "web" navigate. "item" passes the param's
                        // item id as ITEM_ID; "web" passes the entry title and the param's url.
                        // Any other target stays on this screen.
                        if ("item".equals(item.getGoto_target())) {
                            Intent intent = new Intent(context, NewsDetailActivity.class);
                            intent.putExtra("ITEM_ID", param.getItemid());
                            ActivityUtil.startActivity((Activity) context, intent);
                        } else if ("web".equals(item.getGoto_target())) {
                            Intent intent = new Intent(context, FactoryWebViewActivity.class);
                            intent.putExtra("PARAM_TITLE", item.getTitle());
                            intent.putExtra("PARAM_WEBURL", param.getUrl());
                            ActivityUtil.startActivity((Activity) context, intent);
                        }
                    }
                }
            });
        }

        // Applied on every bind, blank cells included, so every cell keeps the same height of one
        // third of the screen width.
        holder.container.setLayoutParams(layoutParams);
        return null;
    }

    @Override
    protected ViewHolder createHolder(View view) {
        DiscoveryViewHolder holder = new DiscoveryViewHolder();
        holder.newTips = (ImageView) view.findViewById(R.id.new_tips);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.title = (TextView) view.findViewById(R.id.name);
        holder.container = (RelativeLayout) view.findViewById(R.id.container);
        return holder;
    }

    @Override
    public View newView() {
        return inflater.inflate(R.layout.discovery_list_item, null);
    }

    public class DiscoveryViewHolder extends ViewHolder {
        ImageView newTips;
        ImageView icon;
        TextView title;
        RelativeLayout container;
    }
}
