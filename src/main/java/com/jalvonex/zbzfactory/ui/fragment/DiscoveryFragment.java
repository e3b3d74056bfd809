package com.jalvonex.zbzfactory.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.network.volley.ResponseListener;
import com.jalroVia.ui.BaseFragment;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.adapter.BannerAdapter;
import com.jalvonex.zbzfactory.adapter.DiscoveryAdapter;
import com.jalvonex.zbzfactory.bean.DiscoveryListBean;
import com.jalvonex.zbzfactory.network.DiscoveryDao;
import com.jalvonex.zbzfactory.ucm.UcmTipsBean;
import com.jalvonex.zbzfactory.ui.activity.MainActivity;
import com.veldetia.support.lib.autoScrollViewpager.AdvertListBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Discovery tab: the ads banner over the discovery cells of DiscoveryList/GetDiscoveries. A cell
 * opens its item or web page (DiscoveryAdapter), a banner picture its ad's target. The main
 * screen's overlay follows the discovery request.
 */
public class DiscoveryFragment extends BaseFragment implements ResponseListener {
    private static final int REQUEST_ADS = 100;
    private static final int REQUEST_DISCOVERY = 101;

    private ViewPager bannerPager;
    private DiscoveryAdapter discoveryAdapter;
    private ArrayList<DiscoveryListBean.DiscoveryItemBean> discoveryItems = new ArrayList<DiscoveryListBean.DiscoveryItemBean>();
    private DiscoveryDao discoveryDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.discovery_fragment, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.discovery_list);
        View bannerHeader = inflater.inflate(R.layout.main_banner_header, listView, false);
        bannerPager = (ViewPager) bannerHeader.findViewById(R.id.banner_pager);
        bannerPager.setVisibility(View.GONE);
        listView.addHeaderView(bannerHeader, null, false);
        discoveryAdapter = new DiscoveryAdapter(getActivity(), discoveryItems);
        listView.setAdapter(discoveryAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        discoveryDao = new DiscoveryDao();
        discoveryDao.setListener(this);
        load(true);
    }

    private void load(boolean isCache) {
        discoveryDao.requestAdverts(REQUEST_ADS, new HashMap<String, String>(), isCache);
        discoveryDao.requestDiscovery(REQUEST_DISCOVERY, new HashMap<String, String>(), isCache);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Reload trigger: the main screen's error view posts this class's simple name.
     */
    public void onEventMainThread(String tag) {
        if (tag.equals(this.getClass().getSimpleName())) {
            load(false);
        }
    }

    /**
     * New discovery times from UcmManager: the cells' "new" marks are bound again.
     */
    public void onEventMainThread(UcmTipsBean ucmTipsBean) {
        discoveryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestStart(int requestCode) {
        if (requestCode == REQUEST_DISCOVERY) {
            ((MainActivity) getActivity()).showLoading();
        }
    }

    @Override
    public void onRequestResult(int requestCode, BaseBean result) {
        switch (requestCode) {
            case REQUEST_ADS:
                AdvertListBean advertListBean = (AdvertListBean) result;
                if (advertListBean != null && advertListBean.getData() != null && !advertListBean.getData().isEmpty()) {
                    bannerPager.setAdapter(new BannerAdapter(getActivity(), advertListBean.getData()));
                    bannerPager.setVisibility(View.VISIBLE);
                } else {
                    bannerPager.setVisibility(View.GONE);
                }
                break;
            case REQUEST_DISCOVERY:
                DiscoveryListBean discoveryListBean = (DiscoveryListBean) result;
                if (discoveryListBean != null && discoveryListBean.getData() != null && !discoveryListBean.getData().isEmpty()) {
                    discoveryItems.clear();
                    discoveryItems.addAll(discoveryListBean.getData());
                    discoveryAdapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).clearState();
                } else {
                    ((MainActivity) getActivity()).showError();
                }
                break;
        }
    }

    @Override
    public void onRequestError(VolleyError error, int requestCode) {
        if (requestCode == REQUEST_DISCOVERY) {
            ((MainActivity) getActivity()).showError();
        }
    }
}
