package com.jalvonex.zbzfactory.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.jalroVia.UserManager;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.jalroVia.ui.BaseFragment;
import com.jalroVia.ui.PullRefreshHelper;
import com.jalroVia.widget.OverScrollListView;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.adapter.ReplyCommentAdapter;
import com.jalvonex.zbzfactory.b.ProfileClickListener;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.bean.UserCommentListBean;
import com.jalvonex.zbzfactory.network.CommentDao;
import com.jalvonex.zbzfactory.ui.activity.news.NewsDetailActivity;
import com.jalvonex.zbzfactory.ui.activity.user.UserCommentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * 我的评论的一页: "from" 为 reply 时列出评论我的 (Comment/GetToMyComments), 为 comment 时列出我的评论
 * (Comment/GetMyComments). 点评论我的那条就回复它 (事件交给 UserCommentActivity 打开评论框), 点标题打开文章.
 */
public class UserReplyFragment extends BaseFragment implements ResponseListener,
        ReplyCommentAdapter.ReplyActionListener {

    private OverScrollListView listView;
    private PullRefreshHelper listHelper;
    private ArrayList<UserCommentListBean.UserCommentItemBean> items = new ArrayList<UserCommentListBean.UserCommentItemBean>();
    private ReplyCommentAdapter adapter;
    private CommentDao commentDao;
    private String from;
    // 分页游标: 已载入的最后一条评论的 id, "0" 是第一页
    private String lastId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_reply_fragment, container, false);
        listView = (OverScrollListView) rootView.findViewById(R.id.list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        from = getArguments().getString("from");
        commentDao = new CommentDao();
        commentDao.setListener(this);
        listHelper = new PullRefreshHelper(getActivity(), listView);
        View.OnClickListener reload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the items first lets onRequestStart show the loading view again while
                // the first page is fetched.
                items.clear();
                lastId = "0";
                loadPage(false);
            }
        };
        listHelper.setOnRetryClickListener(reload);
        listHelper.setOnReloadClickListener(reload);
        listView.setHost(getActivity());
        listView.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {
            @Override
            public void onRefresh(Object tag) {
                // Refresh keeps the old items on screen until the new first page replaces them in
                // onRequestResult.
                lastId = "0";
                loadPage(false);
            }

            @Override
            public void onRefreshCancel() {
            }
        });
        listView.setLoadMoreEnabled(true);
        listView.setOnLoadMoreListener(new OverScrollListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(false);
            }
        });
        adapter = new ReplyCommentAdapter(getActivity(), items, UserManager.getUserId(), this, from);
        listView.setAdapter(adapter);
        // Only this first load passes true. Refresh, retry and load more pass false.
        loadPage(true);
    }

    private void loadPage(boolean showLoading) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("object_type", "item");
        params.put("from_id", lastId);
        // There is one kind of request here, so the code is fixed. A "from" of reply lists
        // comments to me, and any other value lists my own comments.
        commentDao.requestUserComments(100, UserCommentActivity.FROM_REPLY.equals(from)
                ? ApiUrls.toMyCommentsPath : ApiUrls.myCommentsPath, params, showLoading);
    }

    @Override
    public void onRequestResult(int requestCode, BaseBean result) {
        UserCommentListBean bean = (UserCommentListBean) result;
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        if (bean != null && bean.getData() != null && !bean.getData().isEmpty()) {
            // A cursor of "0" marks the first page, which replaces the list.
            if ("0".equals(lastId)) {
                items.clear();
            }
            items.addAll(bean.getData());
            adapter.notifyDataSetChanged();
            // 不满 20 条就是最后一页
            if (bean.getData().size() < AppConstants.commentPageSize) {
                listView.setNoMoreData();
            } else {
                listView.setHasMoreData();
            }
            // The cursor becomes the id of the last loaded item. For example, after 20 items the
            // next request starts from the 20th item's id.
            lastId = items.get(items.size() - 1).getId();
            listHelper.showContent();
        } else {
            // An empty or missing page ends load more.
            listView.setNoMoreData();
            if (items.size() == 0) {
                listHelper.showEmpty();
            } else if (bean != null && bean.getData() != null) {
                ToastUtil.showShort(getActivity(), getString(R.string.DATA_REACH_LAST));
            }
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        // The loading view covers only an empty list.
        if (items.size() == 0) {
            listHelper.showLoading();
        }
    }

    @Override
    public void onRequestError(VolleyError error, int requestCode) {
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        // Unlike a reply with no data, an error always switches to the error view with its retry.
        listHelper.showError();
    }

    @Override
    public void onProfileClick(int position) {
        new ProfileClickListener(getActivity(), items.get(position).getUser_id()).onClick(listView);
    }

    @Override
    public void onFlagClick(int position, boolean flagged) {
    }

    @Override
    public void onTitleClick(int position) {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("ITEM_ID", items.get(position).getObject_id());
        startActivity(intent);
    }

    @Override
    public void onContentClick(int position) {
        // A tap on the comment text acts like its reply button.
        onReplyClick(position);
    }

    @Override
    public void onReplyClick(int position) {
        // 只回复别人给我的评论; UserCommentActivity.onEventMainThread 接着打开评论框
        if (UserCommentActivity.FROM_REPLY.equals(from)) {
            EventBus.getDefault().post(items.get(position));
        }
    }
}
