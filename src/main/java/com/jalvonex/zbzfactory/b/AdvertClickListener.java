package com.jalvonex.zbzfactory.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.network.JsonUtils;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.ui.activity.FactoryWebViewActivity;
import com.jalvonex.zbzfactory.ui.activity.news.NewsDetailActivity;
import com.veldetia.support.lib.autoScrollViewpager.AdvertListBean;

/**
 * Opens the target of a banner: goto_target "item" opens the news item named by goto_param's
 * itemid, "web" opens goto_param's url. Any other target, or a goto_param that does not parse,
 * opens nothing.
 */
public class AdvertClickListener implements View.OnClickListener {
    private Context context;
    private String title;
    private String gotoTarget;
    private String gotoParam;

    public AdvertClickListener(Context context, String title, String gotoTarget, String gotoParam) {
        this.context = context;
        this.title = title;
        this.gotoTarget = gotoTarget;
        this.gotoParam = gotoParam;
    }

    @Override
    public void onClick(View v) {
        // goto_param is JSON. When it does not parse, the result is null and nothing opens,
        // whatever the target.
        AdvertListBean.AdvertParamBean param = (AdvertListBean.AdvertParamBean) JsonUtils.fromJson(gotoParam, AdvertListBean.AdvertParamBean.class);
        if (param == null) {
            return;
        }
        // Targets are compared exactly; any other value falls through and opens nothing.
        if ("item".equals(gotoTarget)) {
            Intent intent = new Intent(context, NewsDetailActivity.class);
            intent.putExtra(AppConstants.itemIdExtra, param.getItemid());
            // context must be an Activity, or this cast fails.
            ActivityUtil.startActivity((Activity) context, intent);
        } else if ("web".equals(gotoTarget)) {
            Intent intent = new Intent(context, FactoryWebViewActivity.class);
            // The banner's title becomes the web page's title.
            intent.putExtra("PARAM_TITLE", title);
            intent.putExtra("PARAM_WEBURL", param.getUrl());
            ActivityUtil.startActivity((Activity) context, intent);
        }
    }
}
