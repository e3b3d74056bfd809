package com.jalvonex.zbzfactory.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalroVia.bean.BaseBean;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.adapter.BannerAdapter;
import com.veldetia.support.lib.autoScrollViewpager.AdvertListBean;

import java.util.HashMap;

/**
 * One catalog of the news tab (argument "menu_id"): its news pages under the ads banner of
 * AdList/GetAds. The banner is hidden while there is no ad; refreshing the list reloads it too.
 */
public class NewsAdPagerFragment extends NewsPagerFragment {
    private static final int REQUEST_ADS = 101;

    private ViewPager bannerPager;

    @Override
    protected void initList() {
        // The banner heads the list, so it is added before the list gets its adapter.
        View bannerHeader = getActivity().getLayoutInflater().inflate(R.layout.main_banner_header, listView, false);
        bannerPager = (ViewPager) bannerHeader.findViewById(R.id.banner_pager);
        // The banner stays hidden until AdList/GetAds returns at least one ad, so a menu without
        // ads shows no empty header.
        bannerPager.setVisibility(View.GONE);
        // The header is added as not selectable, so a tap on the banner row never reaches the
        // list's item click.
        listView.addHeaderView(bannerHeader, null, false);
        super.initList();
    }

    @Override
    protected void reload(boolean isCache) {
        super.reload(isCache);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("menu_id", getArguments().getString("menu_id"));
        // Ads use the same cache flag as the news page, so a pull to refresh fetches both fresh.
        newsDao.requestAdvertList(REQUEST_ADS, params, isCache);
    }

    @Override
    public void onRequestResult(int requestCode, BaseBean result) {
        // Any other request code, such as the news page, goes to the parent's handling.
        if (requestCode != REQUEST_ADS) {
            super.onRequestResult(requestCode, result);
            return;
        }
        AdvertListBean advertListBean = (AdvertListBean) result;
        // A null reply, null data or an empty list hides the banner.
        if (advertListBean != null && advertListBean.getData() != null && !advertListBean.getData().isEmpty()) {
            bannerPager.setAdapter(new BannerAdapter(getActivity(), advertListBean.getData()));
            bannerPager.setVisibility(View.VISIBLE);
        } else {
            bannerPager.setVisibility(View.GONE);
        }
    }
}
