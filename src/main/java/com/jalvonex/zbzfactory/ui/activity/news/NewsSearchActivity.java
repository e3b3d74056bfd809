/*
 * Searches news by keyword and shows the results as a paged list with pull-to-refresh and
 * load-more. A search starts from a keywords intent extra, the enter key or the search button.
 * Each of these empties newsList and requests page 1 through ContentDao with task id 100, and the
 * replies arrive through onRequestResult, onRequestStart and onRequestError. currentPage is the
 * next page to ask for: it is reset to 1 for a new search or refresh and raised after each
 * non-empty page, so load-more simply asks for currentPage. PullRefreshHelper switches between the
 * loading, content, empty and error views around the list.
 */
package com.jalvonex.zbzfactory.ui.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.jalroVia.PageStatistics;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalroVia.ui.PullRefreshHelper;
import com.jalroVia.widget.OverScrollListView;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.adapter.NewsListAdapter;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.bean.NewsListBean;
import com.jalvonex.zbzfactory.network.ContentDao;
import com.jalvonex.zbzfactory.util.NewsNavigator;
import com.jalvonex.zbzfactory.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻搜索
 */
public class NewsSearchActivity extends FactoryBaseActivity implements View.OnClickListener, ResponseListener {

	OverScrollListView listView;
	private ClearEditText searchEditText;
	private PullRefreshHelper loadingHelper;
	private ArrayList<NewsListBean.NewsItemBean> newsList = new ArrayList<NewsListBean.NewsItemBean>();
	private ContentDao newsRequest;
	private NewsListAdapter newsAdapter;
	/**
	 * The next page to request. It starts at 1 and grows by one for each page of results received.
	 */
	private int currentPage = 1;
	/**
	 * The search term last sent. loadPage reads it, so it must be set before any load.
	 */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_search_activity);
		newsRequest = new ContentDao();
		newsRequest.setListener(this);
		initListView();
		initSearchBox();
		Intent intent = getIntent();
		// With a keywords extra the search runs at once; otherwise focus goes to the empty box and
		// the keyboard is raised.
		if (intent!= null && intent.getExtras()!=null && !TextUtils.isEmpty(intent.getExtras().getString("keywords"))) {
			keyword = intent.getExtras().getString("keywords");
			search();
		} else {
			showKeyBoard(searchEditText);
		}
	}

	/**
	 * Used only for the intent keyword. It clears old results, mirrors the keyword in the box and
	 * loads page 1 with cache allowed, while currentPage is still at its initial 1.
	 */
	private void search() {
		newsList.clear();
		newsAdapter.notifyDataSetChanged();
		searchEditText.setText(keyword);
		loadPage(1, true);
	}

	private void initSearchBox() {
		searchEditText = (ClearEditText) findViewById(R.id.search_edittext);
		findViewById(R.id.banner_back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// if keyCode==66 enter 
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// one search a press: the key down is taken, the key up searches
					if (event.getAction() != KeyEvent.ACTION_UP) {
						return true;
					}
					// Empty or blank input only shows a toast, and the key still counts as
					// handled.
					if(TextUtils.isEmpty(searchEditText.getText().toString().trim())){
						ToastUtil.showShort(getTopActivity(), getResources().getString(R.string.no_search_key));
					}else{
						//清空之前的结果
						newsList.clear();
						newsAdapter.notifyDataSetChanged();
						keyword = searchEditText.getText().toString().trim();
						currentPage = 1;
						loadPage(1, true);
					}
				} else {
					return false;
				}
				return true;
			}
		});
	}

	private void initListView() {
		listView = (OverScrollListView) findViewById(R.id.list);
		loadingHelper = new PullRefreshHelper(this, listView);
		loadingHelper.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry after an error clears the list and reloads page 1 with fromCache false.
				newsList.clear();
				newsAdapter.notifyDataSetChanged();
				currentPage = 1;
				loadPage(currentPage, false);
			}
		});
		loadingHelper.setOnReloadClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike retry, reload does not notify the adapter before the request is sent.
				newsList.clear();
				currentPage = 1;
				loadPage(currentPage, false);
			}
		});
		listView.setOnRetryClickListener(this);
		listView.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {

			@Override
			public void onRefreshCancel() {
				
			}

			@Override
			public void onRefresh(Object type) {
				// Pull-to-refresh reloads page 1 without cache. The old rows stay until the reply
				// arrives, and onRequestResult then clears them because currentPage is 1.
				currentPage = 1;
				loadPage(currentPage, false);
			}
		});
		listView.setLoadMoreEnabled(true);
		listView.setOnLoadMoreListener(new OverScrollListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Load-more asks for currentPage, which onRequestResult has already advanced past
				// the last page received.
				loadPage(currentPage, false);
			}
		});
		newsAdapter = new NewsListAdapter(this, newsList);
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openNewsItem(position);
			}
		});

		// The list stays hidden until the first reply for task 100 makes it visible.
		listView.setVisibility(View.GONE);
	}
	
	/**
	 * Task id 100 routes the response to the matching case in onRequestResult. The page number is sent
	 * as a decimal string.
	 */
	public void loadPage(int page, boolean fromCache) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keywords", keyword);
		params.put("page", page + "");
		newsRequest.requestNewsSearch(100, params, fromCache);
	}

	private void openNewsItem(int position) {
		// The list position is one ahead of the newsList index, so position 1 opens newsList[0].
		NewsListBean.NewsItemBean newsBean = newsList.get(position - 1);
		if (newsBean != null) {
			NewsNavigator.openNewsItem(this, newsBean);
			newsAdapter.markRead(newsBean.getId());
			// The redraw that shows the item as read runs 500 ms after the news page has been
			// opened.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					newsAdapter.notifyDataSetChanged();
				}
			}, 500);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.trackPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStatistics.trackResume(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.banner_back) {
			com.jalroVia.logging.ActivityUtil.finishActivity(this);
		}else if(v.getId()==R.id.search){
			if(TextUtils.isEmpty(searchEditText.getText().toString().trim())){
				ToastUtil.showShort(getTopActivity(), getResources().getString(R.string.no_search_key));
			}else{
				//清空之前的结果
				newsList.clear();
				newsAdapter.notifyDataSetChanged();
				keyword = searchEditText.getText().toString().trim();
				currentPage = 1;
				loadPage(1, true);
			}
		}
	}

	@Override
	public void onRequestResult(int taskId, BaseBean bean) {
		// The loading view is swapped for content before the null check, so a null bean leaves the
		// list as it was.
		loadingHelper.showContent();
		if (bean == null)
			return;
		switch (taskId) {
			case 100:
				NewsListBean newsListBean = (NewsListBean) bean;
				listView.setVisibility(View.VISIBLE);
				// 数据加载完成
				if (newsListBean != null && newsListBean.getData() != null
						&& newsListBean.getData().isEmpty()) {
					// An empty data list ends paging: the refresh and load-more indicators stop,
					// no further pages are offered, and the empty view appears only if nothing was
					// loaded before.
					ToastUtil.showShort(this, getString(R.string.DATA_REACH_LAST));
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
					listView.setNoMoreData();
					if (newsList.size() == 0) {
						loadingHelper.showEmpty();
					}
					return;
				}
				if (newsListBean != null && newsListBean.getData() != null) {

					// Page 1 replaces the old rows. This matters for pull-to-refresh, where the
					// list was not cleared first.
					if (currentPage == 1) {
						newsList.clear();
					}
					newsList.addAll(newsListBean.getData());
					newsAdapter.notifyDataSetChanged();
					// A short page ends paging. If pageSize were 20, a reply of 12 items would set
					// no more data, while 20 items would leave load-more on.
					if (newsListBean.getData().size() < AppConstants.pageSize) {
						listView.setNoMoreData();
					} else {
						listView.setHasMoreData();
					}
					listView.onLoadMoreComplete();
					listView.onRefreshComplete();

					// Advanced only after data was added, so an error reply lets the same page be
					// asked for again.
					currentPage++;
					newsAdapter.loadReadStatus(newsListBean.getData());
				} else {
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
					listView.setNoMoreData();
					if (newsList.size() == 0) {
						loadingHelper.showEmpty();
					}
				}

			default:
				break;
		}
	}
	

	

	@Override
	public void onRequestStart(int taskId) {
		loadingHelper.showLoading();
	}

	@Override
	public void onRequestError(VolleyError e, int taskId) {
		// Errors only show the error view. currentPage and the list are left as they were, and
		// retry starts again from page 1.
		loadingHelper.showError();
	}
	/**
	 * Focus is requested at once, but the soft keyboard request is posted to run 100 ms later.
	 */
	public static void showKeyBoard(final View view) {
		view.requestFocus();
		view.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) view
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(view, 0);
			}
		}, 100);
	}


}
