/*
 * Lists the user's favourite news items in a pull-to-refresh, load-more list, paging through
 * ContentDao. As a pager page it delays setup: onActivityCreated prepares the list and sends the
 * first request only for position 0 or an already visible page, and setUserVisibleHint does so for
 * the others when they become visible. currentPage drives both the requests and the handling of
 * results: page 1 results replace favItems, later pages append, and each non-empty page moves the
 * counter forward. PullRefreshHelper draws the loading, empty and error states over the list.
 */
package com.jalvonex.zbzfactory.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalroVia.bean.BaseBean;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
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
import java.util.Map;

public class UserFavFragment extends BaseFragment implements ResponseListener {

    OverScrollListView listView;
    private PullRefreshHelper listHelper;
    private ArrayList<NewsListBean.NewsItemBean> favItems = new ArrayList<NewsListBean.NewsItemBean>();
    private ContentDao favPresenter;
    private NewsListAdapter favAdapter;
    /**
     * currentPage is the page the next request asks for. It starts at 1, grows by one after each
     * non-empty result, and goes back to 1 on pull-to-refresh.
     */
    private int currentPage = 1;
    /**
     * position is this page's index from the pos argument, or 0 when that argument is absent.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_default_fragment, container, false);
        listView = (OverScrollListView)rootView.findViewById(R.id.list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        favPresenter = new ContentDao();
        favPresenter.setListener(this);
        // Only the page at position 0, or one already reported visible, sets up and loads right
        // away. The others do so when setUserVisibleHint reports them visible.
        if(position == 0 || getUserVisibleHint()){
         initList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a pos argument, position stays 0, so the fragment sets itself up at once in
        // onActivityCreated.
        if(getArguments() != null && getArguments().containsKey("pos")){
        position = getArguments().getInt("pos");
        }
    }

    /**
     * init the listView's data
     */
    private void initList(){
        listHelper = new PullRefreshHelper(getActivity(), listView);
        listHelper.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks again for currentPage, which was not advanced after the failed
                // request.
                loadFavPage(currentPage, false);
            }
        });
        listView.setHost(getActivity());
        listView.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {
            @Override
            public void onRefreshCancel() {

            }

            @Override
            public void onRefresh(Object requester) {
                // Refresh resets to page 1. onRequestResult clears favItems only when currentPage is 1,
                // so this reset makes a refresh replace the list instead of appending to it.
                currentPage = 1;
                loadFavPage(currentPage, false);
            }
        });
        listView.setLoadMoreEnabled(true);
        listView.setOnLoadMoreListener(new OverScrollListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more requests currentPage, which already points past the last page
                // received.
                loadFavPage(currentPage, false);
            }
        });
        favAdapter = new NewsListAdapter(getActivity(), favItems);
        listView.setAdapter(favAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFavItem(position);
            }
        });
        // The initial request asks for currentPage, which is 1 unless earlier results advanced it.
        loadFavPage(currentPage, false);
    }

    private void openFavItem(int position) {
        // The click position is shifted down by one before indexing favItems, so position 1 opens
        // the first item.
        NewsListBean.NewsItemBean bean = favItems.get(position - 1);
        if (bean != null) {
            NewsNavigator.openNewsItem(getActivity(), bean);
            // The item is marked read right away; the adapter is refreshed 500 ms later through
            // the list view's message queue.
            favAdapter.markRead(bean.getId());
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    favAdapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }

    public void loadFavPage(final int pageNum, boolean loadingAnimation) {
        Map<String, String> parameters = new HashMap<String, String>();
        // Favourites of type item are requested, and page is sent as a decimal string, so page 3
        // becomes "3".
        parameters.put("object_type", "item");
        parameters.put("action", "fav");
        parameters.put("page", pageNum + "");
        favPresenter.requestNewsPage(100, parameters, loadingAnimation);
    }

    @Override
    public void onRequestResult(int requestId, BaseBean result) {
        switch (requestId) {
            case 100:
                NewsListBean newsListBean = (NewsListBean)result;
                // An empty page means there is nothing more. On page 1 the list is cleared so no
                // stale items stay, and in every case the last-data toast appears and both
                // indicators stop. currentPage is not advanced, so another load-more asks for the
                // same page.
                if (newsListBean != null && newsListBean.getData() != null && newsListBean.getData().isEmpty()) {
                    if (currentPage == 1) {
                        favItems.clear();
                        favAdapter.notifyDataSetChanged();
                    }
                    ToastUtil.showShort(getActivity(), getString(R.string.DATA_REACH_LAST));
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                    // Seen only while the list is empty: ends the loading state.
                    listHelper.showEmpty();
                } else if (newsListBean != null && newsListBean.getData() != null) {
                    if (currentPage == 1) {
                        favItems.clear();
                    }
                    favItems.addAll(newsListBean.getData());
                    favAdapter.loadReadStatus(newsListBean.getData());
                    favAdapter.notifyDataSetChanged();
                    // A page shorter than AppConstants.pageSize is taken as the last one and turns
                    // load-more off; a full page keeps it on.
                    if (newsListBean.getData().size() < AppConstants.pageSize) {
                        listView.setNoMoreData();
                    } else {
                        listView.setHasMoreData();
                    }
                    listView.onLoadMoreComplete();
                    listView.onRefreshComplete();
                    currentPage++;
                } else {
                    // A missing bean or data list only stops the indicators and shows the empty
                    // state; favItems and currentPage stay as they were.
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                    listHelper.showEmpty();
                }
                break;
        }

    }

    @Override
    public void onRequestStart(int requestId) {
        // listHelper draws the request start and error states; initList creates it before sending
        // any request.
        listHelper.showLoading();

    }

    @Override
    public void onRequestError(VolleyError error, int requestId) {
        listHelper.showError();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // When the page becomes visible after its view and presenter exist and before its
            // list was set up, the list is set up and the first page is requested.
            if(favPresenter != null && listHelper == null){
                initList();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
