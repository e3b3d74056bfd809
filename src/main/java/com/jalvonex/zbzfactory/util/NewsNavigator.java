package com.jalvonex.zbzfactory.util;

import android.app.Activity;
import android.content.Intent;

import com.jalroVia.logging.ActivityUtil;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.bean.NewsListBean;
import com.jalvonex.zbzfactory.ui.activity.news.NewsDetailActivity;

/**
 * Opens a news item from any list of items.
 */
public class NewsNavigator {
    public static void openNewsItem(Activity activity, NewsListBean.NewsItemBean item) {
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        // The detail screen gets only the item id, under AppConstants.itemIdExtra.
        intent.putExtra(AppConstants.itemIdExtra, item.getId());
        ActivityUtil.startActivity(activity, intent);
    }
}
