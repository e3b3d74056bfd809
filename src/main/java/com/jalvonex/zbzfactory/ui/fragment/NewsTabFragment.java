/*
 * Shows news categories as swipeable tabs. Once the activity is created, it looks up the pager and
 * tab indicator, then asks ContentDao for the catalog list with itself as the listener. Each
 * returned category becomes a NewsAdPagerFragment page titled with the category name. Loading,
 * error and cleared states are shown through the host, which is cast to MainActivity. While
 * started, the fragment is registered on the default EventBus, and a String event equal to its
 * simple class name reloads the catalog without the loading animation.
 */
package com.jalvonex.zbzfactory.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalroVia.bean.BaseBean;
import de.greenrobot.event.EventBus;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalroVia.ui.BaseFragment;
import com.jalroVia.widget.TabPagerAdapter;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.bean.CataListBean;
import com.jalvonex.zbzfactory.network.ContentDao;
import com.jalvonex.zbzfactory.ui.activity.MainActivity;
import com.jalvonex.zbzfactory.ui.activity.news.NewsSearchActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsTabFragment extends BaseFragment implements View.OnClickListener,ResponseListener {
    public static final String TAG = "NewsTabFragment";
    /**
     * pager and indicator are set by initViews and filled only after a catalog result with data
     * arrives.
     */
    ViewPager pager;
    TabPageIndicator indicator;

    private TabPagerAdapter pagerAdapter;
    /**
     * fragments, titles and cataItems run in parallel, so index i of each belongs to the same
     * category; all three are rebuilt together on every successful catalog result.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<CataListBean.CataItemBean> cataItems = new ArrayList<CataListBean.CataItemBean>();
    private ContentDao listPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with the StyledIndicators theme, so the views inflated from
        // news_tab_fragment, the tab indicator among them, take their style from that theme
        // instead of the activity's.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StyledIndicators));
        rootView = localInflater.inflate(R.layout.news_tab_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up before the request is sent, because onRequestResult writes to pager and
        // indicator.
        initViews();
        listPresenter = new ContentDao();
        listPresenter.setListener(this);
        // Request id 100 is the only id onRequestResult handles. The last argument turns on the loading
        // animation for this first load.
        listPresenter.requestCatalogs(100, new HashMap<String, String>(), true);
    }

    void initViews(){
        pager = (ViewPager)rootView.findViewById(R.id.pager);
        indicator = (TabPageIndicator)rootView.findViewById(R.id.indicator);
        rootView.findViewById(R.id.news_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_search:
                ActivityUtil.startActivity(getActivity(), NewsSearchActivity.class);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestResult(int requestId, BaseBean result) {
        // A null result hides the host's loading view and shows its error state.
        if (result == null) {
            ((MainActivity) getActivity()).loadingView.setVisibility(View.GONE);
            ((MainActivity) getActivity()).showError();
        }
        switch (requestId) {
            case 100:
                CataListBean cataBean = (CataListBean)result;
                if (cataBean != null && cataBean.getData() != null && !cataBean.getData().isEmpty()) {
                    // A reload replaces the pages of the earlier load.
                    cataItems.clear();
                    fragments.clear();
                    titles.clear();
                    cataItems.addAll(cataBean.getData());
                    for (int i = 0; i < cataItems.size(); i++) {
                        NewsAdPagerFragment fragment = new NewsAdPagerFragment();
                        Bundle bundle = new Bundle();
                        // Each page gets its category through menu_id and its index through pos;
                        // with three categories the pages get pos 0, 1 and 2.
                        bundle.putString("menu_id", cataItems.get(i).getId());
                        bundle.putInt("pos", i);
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        titles.add(cataItems.get(i).getName());
                    }
                    pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
                    pager.setAdapter(pagerAdapter);
                    // The off-screen limit equals the category count, so the pager keeps every
                    // page alive instead of recreating it after it is swiped away.
                    pager.setOffscreenPageLimit(cataItems.size());
                    indicator.setViewPager(pager);
                    pagerAdapter.notifyDataSetChanged();
                    // The tab strip is made visible only for two or more categories; a single
                    // category shows just its page.
                    if (cataItems.size() > 1) {
                        indicator.setVisibility(View.VISIBLE);
                    }
                    pager.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).clearState();
                } else {
                    ((MainActivity) getActivity()).showError();
                }
            break;
        }
    }

    /**
     * When the DAO reports that a request has started, the host's loading state is shown.
     */
    @Override
    public void onRequestStart(int requestId) {
        ((MainActivity) getActivity()).showLoading();

    }

    @Override
    public void onRequestError(VolleyError error, int requestId) {
        ((MainActivity)getActivity()).showError();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows onStart and onStop, so reload events arrive only while the fragment
        // is started. The isRegistered checks stop a repeat onStart from registering twice and
        // stop onStop from unregistering when not registered.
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
     * Every String posted on the bus arrives here on the main thread. Only the tag
     * NewsTabFragment, the simple class name, starts a reload; it passes false to skip the loading
     * animation and replaces the pages if it succeeds.
     */
    public void onEventMainThread(String tag) {
        if (tag.equals(this.getClass().getSimpleName())) {
            listPresenter.requestCatalogs(100, new HashMap<String, String>(), false);
        }
    }

}
