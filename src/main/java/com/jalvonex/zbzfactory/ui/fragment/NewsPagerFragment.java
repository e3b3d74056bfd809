package com.jalvonex.zbzfactory.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.jalroVia.ui.BaseFragment;
import com.jalroVia.ui.PullRefreshHelper;
import com.jalroVia.widget.OverScrollListView;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.adapter.NewsListAdapter;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.bean.NewsListBean;
import com.jalvonex.zbzfactory.network.ContentDao;
import com.jalvonex.zbzfactory.util.NewsNavigator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of news items of a menu (arguments "menu_id", and "order_type" new or hot when the
 * order is chosen), 20 items a page from ItemList/GetItems. Pull to refresh reloads the first
 * page, the end of the list loads the next one, and an opened item is marked read. The page
 * loads when it is first shown.
 */
public class NewsPagerFragment extends BaseFragment implements ResponseListener {
    protected static final int REQUEST_NEWS = 100;

    protected OverScrollListView listView;
    private PullRefreshHelper listHelper;
    private ArrayList<NewsListBean.NewsItemBean> newsItems = new ArrayList<NewsListBean.NewsItemBean>();
    private NewsListAdapter newsAdapter;
    protected ContentDao newsDao;
    /**
     * The next page to request; it advances only when a page arrives.
     */
    private int currentPage = 1;
    /**
     * Set once the first load starts, so the page does not reload each time it becomes visible
     * again.
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_default_fragment, container, false);
        listView = (OverScrollListView) rootView.findViewById(R.id.list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        newsDao = new ContentDao();
        newsDao.setListener(this);
        initList();
        // A page marked visible before its views existed starts its first load here.
        if (getUserVisibleHint()) {
            firstLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager marks its pages before their views exist; those load in onActivityCreated.
        if (isVisibleToUser && newsDao != null) {
            firstLoad();
        }
    }

    protected void initList() {
        listHelper = new PullRefreshHelper(getActivity(), listView);
        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listHelper.showLoading();
                // Retry restarts from page one and skips the cache.
                reload(false);
            }
        };
        listHelper.setOnRetryClickListener(retryListener);
        listHelper.setOnReloadClickListener(retryListener);
        listView.setHost(getActivity());
        listView.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {
            @Override
            public void onRefresh(Object tag) {
                reload(false);
            }

            @Override
            public void onRefreshCancel() {
            }
        });
        listView.setLoadMoreEnabled(true);
        listView.setOnLoadMoreListener(new OverScrollListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads currentPage, which already points one past the last page that arrived.
                loadNews(false);
            }
        });
        newsAdapter = new NewsListAdapter(getActivity(), newsItems);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows start after the list's headers; the footer has no item.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < newsItems.size()) {
                    openNewsItem(newsItems.get(index));
                }
            }
        });
    }

    private void firstLoad() {
        if (!loaded) {
            loaded = true;
            listHelper.showLoading();
            // Only the first load may take a cached reply; refresh, retry and later pages pass
            // false.
            reload(true);
        }
    }

    /**
     * Asks for the first page again; isCache serves a fresh cached reply.
     */
    protected void reload(boolean isCache) {
        // With the page back at 1, onRequestResult replaces the list instead of appending to it.
        currentPage = 1;
        loadNews(isCache);
    }

    private void loadNews(boolean isCache) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("menu_id", getArguments().getString("menu_id"));
        String orderType = getArguments().getString("order_type");
        if (!TextUtils.isEmpty(orderType)) {
            params.put("order_type", orderType);
        }
        // Pages count from 1. For example, after two pages have arrived this sends page 3.
        params.put("page", currentPage + "");
        newsDao.requestNews(REQUEST_NEWS, params, isCache);
    }

    private void openNewsItem(NewsListBean.NewsItemBean item) {
        NewsNavigator.openNewsItem(getActivity(), item);
        // The row is redrawn at once so the item shows as read.
        newsAdapter.markRead(item.getId());
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestStart(int requestCode) {
        // The full loading view only covers an empty list; items already on screen stay visible.
        if (requestCode == REQUEST_NEWS && newsItems.isEmpty()) {
            listHelper.showLoading();
        }
    }

    @Override
    public void onRequestResult(int requestCode, BaseBean result) {
        if (requestCode != REQUEST_NEWS) {
            return;
        }
        // Both indicators are ended because the reply does not say whether a refresh or a load
        // more asked for it.
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        NewsListBean newsListBean = (NewsListBean) result;
        if (newsListBean == null || newsListBean.getData() == null) {
            showLoadError();
            return;
        }
        // The first page replaces the list, and later pages append to it.
        if (currentPage == 1) {
            newsItems.clear();
        }
        newsItems.addAll(newsListBean.getData());
        newsAdapter.loadReadStatus(newsListBean.getData());
        newsAdapter.notifyDataSetChanged();
        // A short page is the last one.
        if (newsListBean.getData().size() < AppConstants.pageSize) {
            listView.setNoMoreData();
        } else {
            listView.setHasMoreData();
        }
        // The page advances only after a page is applied, so a failed request asks for the same
        // page on the next load more.
        currentPage++;
        if (newsItems.isEmpty()) {
            listHelper.showEmpty();
        } else {
            listHelper.showContent();
        }
    }

    @Override
    public void onRequestError(VolleyError error, int requestCode) {
        if (requestCode != REQUEST_NEWS) {
            return;
        }
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        showLoadError();
    }

    /**
     * An empty list shows the error view with its retry; a list with items keeps them.
     */
    private void showLoadError() {
        if (newsItems.isEmpty()) {
            listHelper.showError();
        } else {
            ToastUtil.showShort(getActivity(), getString(R.string.main_load_failed));
        }
    }
}
