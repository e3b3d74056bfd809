/*
 * Shows another user's public profile and, when the remote setting "comment_switch" is "1", a
 * paged list of that user's replies. onCreate reads the user id from the launching intent and
 * sends the profile request (id 100). If the setting is on, it also sends the first reply page (id
 * 101). Both answers come back through onRequestResult, which branches on that id. Profile data
 * fills the header views once it arrives, and reply pages are added to the comments list that the
 * adapter also reads, with page tracking which page to ask for next. Pull-to-refresh, retry and
 * reload all restart from page 1.
 */
package com.jalvonex.zbzfactory.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalroVia.bean.BaseBean;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalroVia.ui.PullRefreshHelper;
import com.jalroVia.widget.OverScrollListView;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.adapter.UserCommentAdapter;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.bean.FactoryBaseUserBean;
import com.jalvonex.zbzfactory.bean.FactoryUserBean;
import com.jalvonex.zbzfactory.bean.UserCommentListBean;
import com.jalvonex.zbzfactory.network.UserInfoDao;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ui.activity.news.NewsDetailActivity;
import com.jalvonex.zbzfactory.ui.activity.news.ShowImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UserHomePageActivity extends FactoryBaseActivity implements
		View.OnClickListener, ResponseListener {

	/**
	 * Id of the user whose page is shown, taken from the ITEM_ID extra; it is sent as user_id for
	 * the profile and as other_user_id for replies.
	 */
	private String userId;
	private ImageView avatarImage;
	private ImageView sexIcon;
	private TextView nicknameText;
	private TextView ageText;
	private TextView signatureText;
	private LinearLayout sexWrap;

	private UserInfoDao apiRequest;
	/**
	 * Set only when response 100 carries user info; bindUserInfo reads it and so runs only after
	 * that.
	 */
	private FactoryBaseUserBean userInfo;

	/**
	 * Created only by setupCommentList, so it and commentList stay null when the comment setting
	 * is off; request 101 is only ever sent after that setup, so its callbacks find them set.
	 */
	private PullRefreshHelper listStateView;
	OverScrollListView commentList;

	private UserCommentAdapter commentAdapter;

	/**
	 * The adapter is built on this same list, so items added here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<UserCommentListBean.UserCommentItemBean> comments = new ArrayList<UserCommentListBean.UserCommentItemBean>();

	private Activity activity = this;

	/**
	 * Next reply page to request. Counting starts at 1, and onRequestResult advances it only after a
	 * non-empty page arrives.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_homepage_activity);

		// Without an intent, extras or an ITEM_ID string the activity keeps its bare layout: no
		// banner and no requests.
		if (getIntent() == null)
			return;
		if (getIntent().getExtras() == null)
			return;
		if (getIntent().getExtras().getString("ITEM_ID") == null)
			return;
		userId = getIntent().getExtras().getString("ITEM_ID");
		// The activity listens to both requests, so their results, starts and errors all arrive in
		// the three ResponseListener methods below.
		apiRequest = new UserInfoDao();
		apiRequest.setListener(this);

		setBanner("个人主页", this);
		loadUserInfo();

		// When this setting is anything but "1", the list widgets are never set up and no replies
		// are requested.
		if (UcmManager.getInstance().getConfig("comment_switch").equals("1"))
			setupCommentList();

	}

	/**
	 * Loads the user's information
	 */
	private void loadUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		// Request id 100 marks this as the profile call when onRequestResult switches on it.
		apiRequest.fetchUserCenter(100, params);
	}

	/**
	 * Comment list setup and loading
	 */
	private void setupCommentList() {
		commentList = (OverScrollListView) findViewById(R.id.list);
		listStateView = new PullRefreshHelper(this, commentList);
		listStateView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry starts over: it drops the shown items and asks for page 1 again.
				comments.clear();
				page = 1;
				loadComments(1, false);
			}
		});

		listStateView.setOnReloadClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comments.clear();
				page = 1;
				loadComments(1, false);
			}
		});

		commentList.setHost(this);
		commentList.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {
			@Override
			public void onRefresh(Object mTag) {
				// Pull-to-refresh keeps the current items on screen. onRequestResult clears them once
				// page 1 arrives with data.
				page = 1;
				loadComments(1, false);
			}

			@Override
			public void onRefreshCancel() {
			}
		});
		commentList.setLoadMoreEnabled(true);
		commentList
				.setOnLoadMoreListener(new OverScrollListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Asks for the counter's current value, which onRequestResult moved past
						// the last page received; after page 1 arrived it is 2.
						loadComments(page, false);
					}
				});

		commentAdapter = new UserCommentAdapter(activity, comments);
		commentList.setAdapter(commentAdapter);

		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserHomePageActivity.this,
						NewsDetailActivity.class);
				// List positions run one ahead of comments indices (position 1 is
				// comments.get(0)), so the tap subtracts one; the reply's object id opens the news
				// item it belongs to.
				intent.putExtra("ITEM_ID",
						comments.get(position - 1).getObject_id());
				ActivityUtil.startActivity(UserHomePageActivity.this, intent);
			}
		});

		// The first load passes isInit true; loads from refresh, retry, reload and load-more pass
		// false.
		loadComments(1, true);
	}

	private void loadComments(int page, boolean isInit) {

		HashMap<String, String> params = new HashMap<String, String>();
		// Asks for replies on item objects by the shown user; the page number goes as a decimal
		// string.
		params.put("object_type", "item");
		params.put("page", page + "");
		params.put("other_user_id", userId);

		// Id 101 routes the answer to the reply branches of onRequestResult, onRequestStart and
		// onRequestError.
		apiRequest.fetchUserReplies(101, params, isInit);
	}

	/**
	 * Binds the user information to the header views
	 */
	private void bindUserInfo() {
		avatarImage = (ImageView) findViewById(R.id.avatar);
		sexIcon = (ImageView) findViewById(R.id.sex);
		nicknameText = (TextView) findViewById(R.id.nickname);
		ageText = (TextView) findViewById(R.id.age);
		signatureText = (TextView) findViewById(R.id.signature);
		sexWrap = (LinearLayout) findViewById(R.id.sex_wrap);

		// With an empty avatar URL the image view keeps its layout default.
		if (!TextUtils.isEmpty(userInfo.getAvatar_small())) {
			ImageLoader.getInstance().displayImage(userInfo.getAvatar_small(),
					avatarImage);
		}

		avatarImage.setOnClickListener(this);
		nicknameText.setText(userInfo.getNickname());

		// Signatures of 20 or more characters show only their first 20, so a 25-character one is
		// cut after character 20; shorter or null ones go to setText unchanged.
		if(userInfo.getSignature()!=null && userInfo.getSignature().length() >= 20){
			signatureText.setText(userInfo.getSignature().subSequence(0, 20));
		}else{
			signatureText.setText(userInfo.getSignature());
		}
		// "1" shows the male icon and background, "0" the female ones, and any other value hides
		// the badge; getSex() must not return null here.
		if (userInfo.getSex().equals("1")) {
			sexWrap.setVisibility(View.VISIBLE);
			sexIcon.setVisibility(View.VISIBLE);
			sexIcon.setImageResource(R.drawable.male_white);
			sexWrap.setBackgroundResource(R.drawable.fan_sex_bg_m);
		} else if (userInfo.getSex().equals("0")) {
			sexWrap.setVisibility(View.VISIBLE);
			sexIcon.setVisibility(View.VISIBLE);
			sexIcon.setImageResource(R.drawable.female_white);
			sexWrap.setBackgroundResource(R.drawable.fan_sex_bg_w);
		} else {
			sexIcon.setVisibility(View.GONE);
			sexWrap.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(userInfo.getBirth())) {
			Date birth;
			try {
				birth = new SimpleDateFormat("yyyy-MM-dd").parse(userInfo
						.getBirth());
				// Whole years: one less until this year's birthday has come. A negative age or an
				// unparseable birth leaves the text as it was.
				Date now = new Date();
				// Worked example: a year gap of 34, with today in the birth month but on an
				// earlier day, gives 33.
				int age = now.getYear() - birth.getYear();
				if (now.getMonth() < birth.getMonth() || now.getMonth() == birth.getMonth() && now.getDate() < birth.getDate()) {
					age--;
				}
				if (age >= 0) {
					ageText.setText(String.valueOf(age));
				}
			} catch (ParseException e) {
			}
		} else {
			// An empty birth clears the age text.
			ageText.setText("");
		}
		// Replaces the listener set above: a tap opens the full-size avatar URL in the image
		// viewer, or does nothing when that URL is empty.
		avatarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(userInfo.getAvatar())) {
					Bundle bundle = new Bundle();
					bundle.putString("url", userInfo.getAvatar());
					ActivityUtil.startActivity(UserHomePageActivity.this,
							ShowImageActivity.class, bundle, -1);
				}
			}
		});

	}

	@Override
	public void onClick(View clickView) {
		// Only the banner back button is handled; setBanner was given this activity as its click
		// listener.
		if (clickView.getId() == R.id.banner_back) {
			ActivityUtil.finishActivity(this);
		}
	}

	@Override
	public void onRequestResult(int id, BaseBean result) {
		// A null result is dropped for both ids, leaving any list loading state as it was.
		if (result == null)
			return;
		switch (id) {
		case 100:
			FactoryUserBean tmpUser = (FactoryUserBean) result;
			// Header views are filled only when the response carries user_info; otherwise they
			// stay as laid out.
			if (tmpUser != null && tmpUser.getData() != null
					&& tmpUser.getData().getUser_info() != null) {
				userInfo = tmpUser.getData().getUser_info();
				bindUserInfo();
			}
			break;
		case 101:
			UserCommentListBean tmpComments = (UserCommentListBean) result;
			if (tmpComments != null && tmpComments.getData() != null
					&& tmpComments.getData().isEmpty()) {
				ToastUtil.showShort(this,
						getString(R.string.DATA_REACH_LAST));
				commentList.onRefreshComplete();
				commentList.onLoadMoreComplete();
				commentList.setNoMoreData();
				// Seen only while the list is empty: ends the loading state.
				listStateView.showEmpty();
			} else if (tmpComments != null && tmpComments.getData() != null) {
				// Page 1 replaces the list, which is how pull-to-refresh swaps old items for new
				// ones; later pages are added after them.
				if (page == 1) {
					comments.clear();
				}
				comments.addAll(tmpComments.getData());
				commentAdapter.notifyDataSetChanged();

				// A page shorter than 20 items is taken as the last. For example, pages of 20 and
				// then 7 items leave 27 shown, load-more off and page at 3.
				if (tmpComments.getData().size() < 20) {
					commentList.setNoMoreData();
				} else {
					commentList.setHasMoreData();
				}
				commentList.onLoadMoreComplete();
				commentList.onRefreshComplete();
				// Advanced after each non-empty page, so the next load-more asks for the page
				// after it.
				page++;
			} else {
				// A response without data ends both pull states and stops load-more; the empty
				// view shows only if nothing was loaded earlier.
				commentList.onRefreshComplete();
				commentList.onLoadMoreComplete();
				commentList.setNoMoreData();
				if (comments.size() == 0) {
					listStateView.showEmpty();
				}
			}
			break;
		}
	}

	@Override
	public void onRequestStart(int requestCode) {

		// Only the reply request drives the loading view; the profile request shows nothing while
		// it runs.
		switch (requestCode) {
		case 101:
			listStateView.showLoading();
			break;
		}
	}

	@Override
	public void onRequestError(VolleyError error, int requestCode) {
		// Only reply failures show the error view, whose retry reloads from page 1; a failed
		// profile request leaves the header as laid out.
		switch (requestCode) {
		case 101:
			listStateView.showError();
			break;
		}
	}

}
