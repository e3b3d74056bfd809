/*
 * Shows a paged list of comments for one object and lets the user post, reply to, like and copy
 * them. The object comes from the intent's ITEM_ID and ITEM_TYPE extras. onCreate wires a
 * CommentDao whose callbacks arrive in onRequestStart, onRequestResult and onRequestError, then
 * builds the views; initListView sends the first request. Paging uses lastCommentId as the from_id
 * cursor: "0" asks for the first page and makes the result replace the list rather than extend it.
 * Tapping a row, or a quoted reply through messageHandler, opens the shared tool popup with its
 * actions rebound to that item. Draft text and hint travel to and from the comment dialog over
 * EventBus while the activity is between onStart and onStop.
 */
package com.jalvonex.zbzfactory.ui.activity.news;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvenix.support.lib.slidr.SlidrHelper;
import com.jalroVia.UserManager;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.PageStatistics;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.NetworkUtil;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.logging.ViewUtils;
import com.jalroVia.cache.ApiCache;
import com.jalroVia.network.JsonUtils;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.ResponseListener;
import com.jalroVia.ui.PullRefreshHelper;
import com.jalroVia.widget.OverScrollListView;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.b.AdController;
import com.jalvonex.zbzfactory.adapter.CommentAdapter;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.bean.CommentListBean;
import com.jalvonex.zbzfactory.bean.CommentMessage;
import com.jalvonex.zbzfactory.network.CommentDao;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ui.activity.CommentBaseActivity;
import com.jalvonex.zbzfactory.ui.activity.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class CommentListActivity extends CommentBaseActivity implements
        ResponseListener {

    /**
     * Row positions reported by this list are treated as one higher than indexes into comments;
     * the popup code reads comments.get(position - 1).
     */
    private OverScrollListView commentList;

    /**
     * The same list object is handed to CommentAdapter, so adding to or clearing it changes what
     * the adapter shows once notifyDataSetChanged runs.
     */
    private ArrayList<CommentListBean.CommentItemBean> comments = new ArrayList<>();

    /**
     * Holds ids liked during this activity's life only. Together with the server's liked flag it
     * blocks a second like request for the same comment.
     */
    private Set<String> likedCommentIds = new HashSet<String>();// 已经赞过的评论

    /**
     * Paging cursor sent as from_id. "0" means the first page; onRequestResult then clears
     * comments before adding the page. After each non-empty page it holds the id of the last
     * loaded comment.
     */
    private String lastCommentId = "0";

    private CommentAdapter adapter;

    private PullRefreshHelper refreshHelper;

    /**
     * Its listener is this activity, so every request it makes reports back through
     * onRequestStart, onRequestResult and onRequestError.
     */
    private CommentDao commentLoader;
    /**
     * Input in the bottom toolbar. Touching it opens the comment dialog instead; on DIALOG_DISMISS
     * the dialog's draft and hint are copied back into it.
     */
    private EditText commentEdit;
    /**
     * Reassigned each time a popup opens, so a later like tap updates the icon in the currently
     * shown popup.
     */
    private ImageView toolUpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SlidrHelper.attach(this);
        setContentView(R.layout.comment_list_activity);
        // Extras must be present. ITEM_ID and ITEM_TYPE become object_id and object_type in every
        // list request and in the cache key built in onCommentPosted.
        Bundle bundle = getIntent().getExtras();
        objectId = bundle.getString("ITEM_ID");
        objectType = bundle.getString("ITEM_TYPE");
        commentId = bundle.getString("comment_id");
        from = bundle.getString("from");
        // The listener must be set before initViews, because initViews reaches initListView, which
        // sends the first request straight away.
        commentLoader = new CommentDao();
        commentLoader.setListener(this);
        initViews();
    }

    /**
     * Binds the toolbar's input, face button and send button. The first two only open the dialog;
     * sending runs from the toolbar button.
     */
    private void initCommentViews() {
        View fakeCommentLayout = findViewById(R.id.commment_toolbar);
        commentEdit = (EditText) fakeCommentLayout.findViewById(R.id.comment);
        // Returns false so the EditText still handles the touch itself after the dialog has been
        // opened.
        commentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The dialog check keeps repeated touches from reopening it and reposting the
                // draft while it is already up.
                if (!commentDialog.isShowing()) {
                    // 弹出评论框
                    commentDialog.show();
                    showKeyboard();
                    // Posts the current hint and draft text on the default EventBus as a
                    // CHILD_TO_PARENT message. An empty string stands in for a missing hint.
                    CommentMessage.Builder commentBuilder = new CommentMessage.Builder(CommentMessage.MessageType.CHILD_TO_PARENT);
                    commentBuilder.setHint(commentEdit.getHint() == null ? "" : commentEdit.getHint().toString());
                    commentBuilder.setData(commentEdit.getText().toString());
                    EventBus.getDefault().post(commentBuilder.create());
                }
                return false;
            }
        });
        // Does the same as touching the input: it opens the dialog and posts the current hint and
        // draft.
        ImageButton faceButton = (ImageButton) fakeCommentLayout.findViewById(R.id.btn_face);
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!commentDialog.isShowing()) {
                    commentDialog.show();
                    showKeyboard();
                    CommentMessage.Builder commentBuilder = new CommentMessage.Builder(CommentMessage.MessageType.CHILD_TO_PARENT);
                    commentBuilder.setHint(commentEdit.getHint() == null ? "" : commentEdit.getHint().toString());
                    commentBuilder.setData(commentEdit.getText().toString());
                    EventBus.getDefault().post(commentBuilder.create());
                }
            }
        });

        View sendButton = fakeCommentLayout.findViewById(R.id.send_comment);
        // Checks run in a fixed order: network, login, non-empty trimmed text, the 10 second
        // throttle, then the one-time notice flag. Only when all pass is the comment submitted.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 无网络时提示
                if (!NetworkUtil.isNetworkAvailable(CommentListActivity.this)) {
                    ToastUtil.showShort(CommentListActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
                    return;
                }
                // Re-read on every tap so that a login made after the activity opened takes effect
                // without recreating it.
                userId = UserManager.getUserId();
                userToken = UserManager.getToken();
                if (userId != null && userToken != null) {
                    if (commentEdit.getText() != null && !"".equals(commentEdit.getText().toString().trim())) {
                        //如果此次评论的时间与上次评论的时间大于10秒，允许提交评论，否则为重复
                        if (Calendar.getInstance().getTimeInMillis() - lastCommentTime >= 10000L) {
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(
                                            CommentListActivity.this.getCurrentFocus()
                                                    .getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                            // Until COMMENT_NOTICE is true in the COMMENT_TAG preferences, the
                            // notice dialog is shown and the method returns. The typed text stays
                            // in the input and nothing is sent.
                            if (!getSharedPreferences("COMMENT_TAG",
                                    Context.MODE_PRIVATE).getBoolean(
                                    "COMMENT_NOTICE", false)) {
                                showNoticeDialog();
                                return;
                            }
                            // The input is cleared only after submitComment has been called with
                            // the trimmed text.
                            submitComment(commentEdit.getText().toString().trim());
                            commentEdit.setText("");
                        } else {
                            ToastUtil.showShort(CommentListActivity.this, "请稍后再评论");
                        }
                        // The analytics event is logged for any non-empty text, including sends
                        // refused by the throttle or held back by the notice dialog.
                        MobclickAgent.onEvent(CommentListActivity.this, "发表评论");
                    } else {
                        ToastUtil.showShort(CommentListActivity.this, "请输入评论内容");
                    }
                } else {
                    ActivityUtil.startActivity(CommentListActivity.this, LoginActivity.class);
                }
            }
        });
    }

    private void initViews() {
        TextView bannerTitle = (TextView) findViewById(R.id.banner_title);
        bannerTitle.setText("评论");
        RelativeLayout adView = (RelativeLayout) findViewById(R.id.ad_layout);
        // The banner is shown only when the "ad_switch" config value equals "1".
        if (UcmManager.getInstance().getConfig("ad_switch").equals("1") == true) {
            AdController.getInstance().showBanner(this, adView);
        }//判断是否显示广告

        commentList = (OverScrollListView) findViewById(R.id.comment_list);
        initListView();
        findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after initListView, so the list and adapter exist before the toolbar listeners can
        // be used.
        initCommentViews();
    }

    private void initListView() {
        // The helper switches the list between loading, error and empty states; the request
        // callbacks below drive it.
        refreshHelper = new PullRefreshHelper(this, commentList);
        // Reload and retry both clear the list and reset the cursor, then request the first page
        // without the loading indicator.
        refreshHelper.setOnReloadClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                comments.clear();
                lastCommentId = "0";
                requestComments(lastCommentId, false);
            }

        });

        refreshHelper.setOnRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                comments.clear();
                lastCommentId = "0";
                requestComments(lastCommentId, false);
            }
        });

        commentList.setHost(this);
        commentList
                .setOnRefreshListener(new OverScrollListView.OnRefreshListener() {

                    @Override
                    public void onRefresh(Object tag) {
                        // Pull-to-refresh resets the cursor but keeps the old rows on screen. They
                        // are replaced when the result arrives, because the cursor is then "0".
                        lastCommentId = "0";
                        requestComments(lastCommentId, false);
                    }

                    @Override
                    public void onRefreshCancel() {

                    }
                });

        commentList.setLoadMoreEnabled(true);
        // Load-more sends the current cursor, so it continues after the last comment already
        // loaded.
        commentList.setOnLoadMoreListener(new OverScrollListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                requestComments(lastCommentId, false);
            }
        });

        // Any open popup is dismissed first, then the popup is reopened for the tapped row.
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                toolPopup.dismiss();
                showCommentTools(view, position);
            }
        });

        // Any change in scroll state dismisses the popup so it does not stay on screen once its
        // row has moved.
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                toolPopup.dismiss();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Returns false so the list still scrolls and handles clicks after dismissing the popup.
        commentList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toolPopup.dismiss();
                return false;
            }
        });

        // The adapter gets the shared comments list and messageHandler. Rows can send message 100
        // (like) and 101 (reply tools) back to the activity.
        adapter = new CommentAdapter(CommentListActivity.this, comments,
                messageHandler);
        commentList.setAdapter(adapter);

        // Only this first load asks for the loading indicator; later requests pass false.
        requestComments(lastCommentId, true);

    }

    private void requestComments(String lastId, Boolean showLoading) {
        // Builds object_id, object_type and from_id, then hands the showLoading flag through to
        // the dao.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("object_id", objectId);
        params.put("object_type", objectType);
        params.put("from_id", lastId);
        // Request code 100 is what onRequestResult switches on; a different code would be ignored
        // there.
        commentLoader.requestCommentList(100, params, showLoading);
    }

    /**
     * Places the popup over a top-level comment row and rebinds its reply, like and copy actions
     * to that comment. The shared popup views keep whichever listeners were set last.
     */
    protected void showCommentTools(final View view, final int position) {
        if (position - 1 < comments.size()) {
            // xOffset is a quarter of the row width. yOffset is passed negated to showAsDropDown,
            // which lifts the popup up from the row's bottom edge.
            int xOffset = view.getWidth() / 4;
            int yOffset;
            // Rows at the first or last visible position are scrolled with setSelection before the
            // popup is placed.
            if (commentList.getFirstVisiblePosition() == position) {
                commentList.setSelection(position);
            } else if (position == commentList.getLastVisiblePosition()) {
                commentList.setSelection(commentList.getFirstVisiblePosition() + 1);
            }
            final CommentListBean.CommentItemBean item = comments.get(position - 1);
            int contentHeight=0;
            // With a quoted reply, the offset targets the area above the reply box. Example:
            // height 300, reply 100, 10 dp = 30 px gives (300-100-30)/2 + 100 + 30 + 120 = 335.
            if (item.getTo_comment() != null) {
                View content = view.findViewById(R.id.replay_content);
                contentHeight=content.getHeight();

                yOffset = (view.getHeight()-contentHeight-ViewUtils.dpToPxFloatFirst(10.0F, CommentListActivity.this))/ 2
                        + contentHeight + ViewUtils.dpToPxFloatFirst(10.0F, CommentListActivity.this)+120;

            } else {
                // Without a quote, a 300 px row gives 150 + 120 = 270, so the popup's top sits 270
                // px above the row's bottom edge.
                yOffset = view.getHeight() / 2+120;
            }
            toolUpView = (ImageView) upLayout.findViewById(R.id.imageButton_tool_up);

            // The like icon shows pressed if the comment was liked here or the server reported
            // liked == 1.
            if (!likedCommentIds.contains(item.getId()) && !(item.getLiked() == 1)) {
                toolUpView.setImageResource(R.drawable.tool_up_d);
            } else {
                toolUpView.setImageResource(R.drawable.tool_up_p);
            }

            toolPopup.showAsDropDown(view, xOffset, -yOffset);
            // Each listener captures this row's item, so every popup open must rebind them.
            commentToolLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The no-network toast does not stop the flow; a logged-in user still gets the
                    // reply dialog.
                    if (!NetworkUtil.isNetworkAvailable(CommentListActivity.this)) {
                        ToastUtil.showShort(CommentListActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
                    }
                    if (UserManager.isLogin()) {
                        // These fields belong to the base class; onCommentPosted later reads
                        // replyToName and replyToContent to build the quoted reply.
                        replyUserId = item.getUser_id();
                        toCommentId = item.getId();
                        replyToName = item.getNickname();
                        replyToContent = item.getContent();
                        commentEdit.setHint("回复:" + replyToName);

                        commentDialog.show();
                        showKeyboard();
                        CommentMessage.Builder commentBuilder = new CommentMessage.Builder(CommentMessage.MessageType.CHILD_TO_PARENT);
                        commentBuilder.setHint(commentEdit.getHint() == null ? "" : commentEdit.getHint().toString());
                        commentBuilder.setData(commentEdit.getText().toString());
                        EventBus.getDefault().post(commentBuilder.create());
                    } else {
                        ActivityUtil.startActivity(CommentListActivity.this, LoginActivity.class);
                    }
                    toolPopup.dismiss();
                }
            });

            // Like rules: a user cannot like their own comment, a comment liked here is refused,
            // and otherwise a user id and passing checkLoginAndNetwork are needed.
            upLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserManager.isLogin() && UserManager.getUserId().equals(item.getUser_id())) {
                        ToastUtil.showShort(CommentListActivity.this, "把顶留给别人吧！");
                    } else if (likedCommentIds.contains(item.getId())) {
                        ToastUtil.showShort(CommentListActivity.this, "你已经支持过该评论了！");
                    } else if (UserManager.getUserId() != null) {
                        if(checkLoginAndNetwork()){
                            if (adapter != null && adapter.getCommentList() != null) {
                                // The count rises only when the adapter item has liked == 0.
                                // "good" is parsed as an int, so "4" becomes "5".
                                if (adapter.getCommentList().get(position - 1)
                                        .getLiked() == 0) {
                                    String goodCount = adapter.getCommentList().get(position-1).getGood();
                                    adapter.getCommentList().get(position-1)
                                            .setGood((Integer.parseInt(goodCount) + 1) + "");
                                    adapter.getCommentList().get(position-1)
                                            .setLiked(1);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            toolUpView.setImageResource(R.drawable.tool_up_p);
                            // The like request and the local record run even when the count was
                            // not changed above.
                            performAction("good", item.getId(), "comment");

                            // Recording the id sends later taps on this comment to the "already
                            // supported" toast.
                            likedCommentIds.add(item.getId());
                        }
                    } else if(!UserManager.isLogin()){
                        ActivityUtil.startActivity(CommentListActivity.this, LoginActivity.class);
                        toolPopup.dismiss();
                    }

                }
            });
            copyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On Honeycomb and above the text goes through ClipData; older versions use
                    // the text-only clipboard service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("label", item.getContent());
                        clipboardManager.setPrimaryClip(clipData);
                    } else {
                        android.text.ClipboardManager textClipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        textClipboard.setText(item.getContent());
                    }
                    ToastUtil.showShort(CommentListActivity.this, "复制成功");
                    toolPopup.dismiss();
                }
            });

        }

    }

    /**
     * Does the same as showCommentTools, but for the quoted parent comment inside a row, anchored
     * to that row's reply box.
     */
    protected void showReplyTools(View view, int position) {
        if (position - 1 < comments.size()) {

            // Example: width 400 and a density of 2 (63 dp = 126 px, 53 dp = 106 px) give 526 / 4
            // = 131, minus 106 = 25 px.
            int xOffset = (view.getWidth() + ViewUtils.dpToPxFloatFirst(63.0f, this)) / 4 - ViewUtils.dpToPxFloatFirst(53.0f, this);

            // yOffset has the same value in every branch; the branches differ only in how the list
            // is scrolled.
            int yOffset;
            if (commentList.getFirstVisiblePosition() == position) {
                yOffset = -(view.getHeight()/2 + 120);
                commentList.setSelection(position);
            } else if (position == commentList.getLastVisiblePosition()) {
                yOffset = -(view.getHeight()/2 + 120);
                commentList.setSelection(commentList.getFirstVisiblePosition() + 1);
            }else {
                yOffset = -(view.getHeight()/2+120);
            }
            Log.e("comment", "xOffset :" + xOffset + " yOffset : " + yOffset + " width : " + view.getWidth() + " height : " + view.getHeight());
            final CommentListBean.ReplyBean reply = comments.get(position - 1)
                    .getTo_comment();

            // If the row has no quoted comment, nothing is shown.
            if (reply != null) {
                toolUpView = (ImageView) upLayout.findViewById(R.id.imageButton_tool_up);

                if (!likedCommentIds.contains(reply.getId()) && !(reply.getLiked() == 1)) {
                    toolUpView.setImageResource(R.drawable.tool_up_d);
                } else {
                    toolUpView.setImageResource(R.drawable.tool_up_p);
                }

                toolPopup.showAsDropDown(view, xOffset, yOffset);
                // The reply target is the quoted comment, so a reply posted from here quotes the
                // parent rather than the row.
                commentToolLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NetworkUtil.isNetworkAvailable(CommentListActivity.this)) {
                            ToastUtil.showShort(CommentListActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
                        }
                        if (UserManager.isLogin()) {
                            replyUserId = reply.getUser_id();
                            toCommentId = reply.getId();
                            replyToName = reply.getNickname();
                            replyToContent = reply.getContent();
                            commentEdit.setHint("回复:" + replyToName);

                            commentDialog.show();
                            showKeyboard();

                            CommentMessage.Builder commentBuilder = new CommentMessage.Builder(CommentMessage.MessageType.CHILD_TO_PARENT);
                            commentBuilder.setHint(commentEdit.getHint() == null ? "" : commentEdit.getHint().toString());
                            commentBuilder.setData(commentEdit.getText().toString());
                            EventBus.getDefault().post(commentBuilder.create());
                        } else {
                            ActivityUtil.startActivity(CommentListActivity.this, LoginActivity.class);
                        }
                        toolPopup.dismiss();
                    }
                });

                upLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UserManager.isLogin() && UserManager.getUserId().equals(reply.getUser_id())) {
                            ToastUtil.showShort(CommentListActivity.this, "把顶留给别人吧！");
                        } else if (likedCommentIds.contains(reply.getId())) {
                            ToastUtil.showShort(CommentListActivity.this, "你已经支持过该评论了！");
                        } else if (UserManager.getUserId() != null) {
                            if(checkLoginAndNetwork()){
                                // For a quoted comment only the liked flag is set; its count is
                                // not changed and notifyDataSetChanged is not called.
                                if (adapter != null && adapter.getCommentList() != null) {
                                    if (adapter.getCommentList().get(position - 1)
                                            .getTo_comment() != null) {
                                        adapter.getCommentList().get(position - 1)
                                                .getTo_comment().setLiked(1);
                                    }
                                }
                                toolUpView.setImageResource(R.drawable.tool_up_p);
                                performAction("good", reply.getId(), "comment");

                                likedCommentIds.add(reply.getId());
                            }

                        } else if(!UserManager.isLogin()){
                            ActivityUtil.startActivity(CommentListActivity.this, LoginActivity.class);
                            toolPopup.dismiss();
                        }

                    }
                });
                // Copies the quoted comment's text, choosing the clipboard API by SDK level as in
                // showCommentTools.
                copyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ClipData clipData = ClipData.newPlainText("label", reply.getContent());
                            clipboardManager.setPrimaryClip(clipData);
                        } else {
                            android.text.ClipboardManager textClipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            textClipboard.setText(reply.getContent());
                        }
                        ToastUtil.showShort(CommentListActivity.this, "复制成功");
                        toolPopup.dismiss();
                    }
                });

            }

        }
    }



    /**
     * Shows a just-posted comment at once and adds it to the cached first page, without waiting
     * for a reload.
     */
    @Override
    protected void onCommentPosted(String content, boolean isReply) {
        if (content != null) {
            CommentListBean.CommentItemBean message = new CommentListBean.CommentItemBean();
            // The id stays empty because the server's id is not known here; the comment sits at
            // the front of the list.
            message.setId("");
            message.setUser_id(UserManager.getUserId());
            message.setContent(content);
            message.setNickname(UserManager.getUser()
                    .getNickname());
            message.setAvatar_small(UserManager.getUser()
                    .getAvatar_small());
            long currentTimeMillis = System.currentTimeMillis();
            // Stored in seconds. For example, 1,700,000,000,123 ms becomes "1700000000".
            message.setCreated(currentTimeMillis / 1000 + "");
            // The quote is attached only for replies that have both a name and content recorded
            // from the popup.
            if (isReply && replyToName != null && replyToContent != null) {
                CommentListBean.ReplyBean replyBean = new CommentListBean.ReplyBean();
                replyBean.setContent(replyToContent);
                replyBean.setNickname(replyToName);
                message.setTo_comment(replyBean);
            }
            message.setGood("0");

            // When an adapter exists the comment goes to index 0; otherwise it is appended and a
            // new adapter is created.
            if (adapter != null) {
                adapter.getCommentList().add(0, message);
                adapter.notifyDataSetChanged();
            } else {
                comments.add(message);
                adapter = new CommentAdapter(CommentListActivity.this,
                        comments, messageHandler);
                commentList.setAdapter(adapter);
            }
            // The cache key is the JSON of the first-page parameters plus the API path. The cached
            // page gets the new comment at its front, or a one-item page is written when there is
            // nothing usable.
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("object_id", objectId);
                params.put("object_type", objectType);
                params.put("from_id", "0");
                params.put("api", ApiUrls.objectCommentsPath);
                String cacheKey = JsonUtils.toJson(params);
                String data = ApiCache.getCache(cacheKey, CommentListActivity.this);
                if (!TextUtils.isEmpty(data)) {
                    CommentListBean listBean = JSON.parseObject(data, CommentListBean.class);
                    if (listBean != null && listBean.getData() != null) {
                        listBean.getData().add(0, message);
                        ApiCache.putCache(cacheKey, JSON.toJSONString(listBean), CommentListActivity.this);
                    } else {
                        CommentListBean toCacheData = new CommentListBean();
                        ArrayList<CommentListBean.CommentItemBean> comments = new ArrayList<CommentListBean.CommentItemBean>();
                        comments.add(message);
                        toCacheData.setData(comments);
                        ApiCache.putCache(cacheKey, JSON.toJSONString(toCacheData), CommentListActivity.this);
                    }
                } else {
                    CommentListBean toCacheData = new CommentListBean();
                    ArrayList<CommentListBean.CommentItemBean> comments = new ArrayList<CommentListBean.CommentItemBean>();
                    comments.add(message);
                    toCacheData.setData(comments);
                    ApiCache.putCache(cacheKey, JSON.toJSONString(toCacheData), CommentListActivity.this);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only request code 100 is handled, and a null bean is ignored, so loading and refresh
     * indicators stay as they are in that case.
     */
    @Override
    public void onRequestResult(int requestCode, BaseBean bean) {
        if (bean != null) {
            switch (requestCode) {
                case 100:
                    CommentListBean commentListBean = (CommentListBean) bean;
                    // An empty page ends paging and stops both indicators.
                    if (commentListBean != null && commentListBean.getData() != null && commentListBean.getData().isEmpty()) {
                        ToastUtil.showShort(CommentListActivity.this, getString(R.string.DATA_REACH_LAST));
                        commentList.onRefreshComplete();
                        commentList.onLoadMoreComplete();
                        commentList.setNoMoreData();
                        // Seen only while the list is empty: ends the loading state.
                        refreshHelper.showEmpty();
                    } else if (commentListBean != null
                            && commentListBean.getData() != null) {
                        // A "0" cursor means this is a first page, so it replaces what was shown,
                        // including any comment added by onCommentPosted.
                        if (lastCommentId.equals("0")) {
                            comments.clear();
                        }
                        comments.addAll(commentListBean.getData());
                        adapter.notifyDataSetChanged();
                        // A page shorter than AppConstants.commentPageSize is taken as the last
                        // one and turns load-more off.
                        if (commentListBean.getData().size() < AppConstants.commentPageSize) {
                            commentList.setNoMoreData();
                        } else {
                            commentList.setHasMoreData();
                        }
                        // The id of the last loaded comment becomes from_id for the next page.
                        // Comments added locally by onCommentPosted sit at the front, so they never
                        // become the cursor.
                        lastCommentId = comments.get(comments.size() - 1)
                                .getId();
                        commentList.onLoadMoreComplete();
                        commentList.onRefreshComplete();
                    } else {
                        commentList.onRefreshComplete();
                        commentList.onLoadMoreComplete();
                        commentList.setNoMoreData();
                        if (comments.size() == 0) {
                            refreshHelper.showEmpty();
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Runs for every request the dao starts, including pull-to-refresh and load-more.
     */
    @Override
    public void onRequestStart(int requestCode) {
        refreshHelper.showLoading();
    }

    /**
     * Shows the error state; its retry listener restarts from the first page.
     */
    @Override
    public void onRequestError(VolleyError error, int requestCode) {
        refreshHelper.showError();
    }

    /**
     * Receives row actions from the adapter. arg1 is a direct index into comments, with no minus
     * one, unlike the popup positions.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 点赞
                case 100:
                    final int pos = msg.arg1;
                    CommentListBean.CommentItemBean message = comments.get(msg.arg1);
                    if(UserManager.isLogin() && UserManager.getUserId().equals(message.getUser_id())){
                        ToastUtil.showShort(CommentListActivity.this, "把顶留给别人吧！");
                    } else if (likedCommentIds.contains(message.getId())) {
                        ToastUtil.showShort(CommentListActivity.this, "你已经支持过该评论了！");
                    }else if (UserManager.getUserId() != null) {
                        if(checkLoginAndNetwork()){
                            if (adapter != null && adapter.getCommentList() != null) {
                                // Unlike the popup path, this increments without checking liked ==
                                // 0. The like is still blocked only by likedCommentIds.
                                String goodCount = adapter.getCommentList().get(pos).getGood();
                                adapter.getCommentList().get(pos)
                                        .setGood((Integer.parseInt(goodCount) + 1) + "");
                                adapter.getCommentList().get(pos)
                                        .setLiked(1);
                                adapter.notifyDataSetChanged();
                                // Both writes use goodCount + 1 from the same earlier read, so if the
                                // adapter's list holds the same item objects as comments, the
                                // count still rises by one, not two.
                                comments.get(pos).setGood(
                                        String.valueOf(Integer.parseInt(goodCount) + 1));
                            }
                            // The like request and the local record happen after
                            // checkLoginAndNetwork passes, even if the adapter was missing.
                            performAction("good", message.getId(), "comment");
                            likedCommentIds.add(message.getId());
                        }

                    } else if(!UserManager.isLogin()){
                        ActivityUtil.startActivity(CommentListActivity.this, LoginActivity.class);
                    }

                    break;
                // 显示被回复评论的工具栏
                case 101:
                    int contentPos = msg.arg1;
                    // Adding one turns the data index into a list position. A null row view, for
                    // example one scrolled off screen, means no popup.
                    View contentView = ViewUtils.getListItemView(contentPos + 1, commentList);
                    if (contentView != null) {
                        View contentLayout = contentView.findViewById(R.id.replay_content);
                        showReplyTools(contentLayout, contentPos + 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatistics.trackPause(this);
    }

    /**
     * Registers so the dialog's DIALOG_DISMISS messages reach onEventMainThread. The check avoids
     * EventBus's exception on registering twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters before super.onStop, so no dialog messages are delivered while the activity is
     * stopped.
     */
    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Hides the keyboard left open by the comment input when the activity closes.
     */
    @Override
    public void finish() {
        super.finish();
        ViewUtils.hideKeyboard(commentEdit,this);
    }

    /**
     * The base class handles the message first. Only DIALOG_DISMISS is handled here: it copies the
     * dialog's draft and hint into the toolbar input and puts the cursor at the end.
     */
    @Override
    public void onEventMainThread(CommentMessage message) {
        super.onEventMainThread(message);
        switch (message.getMessageType()) {
            case DIALOG_DISMISS:
                if (commentEdit != null) {
                    commentEdit.setText(message.getCommentData());
                    commentEdit.setSelection(message.getCommentData().length());
                    commentEdit.setHint(message.getHint() == null ? "" : message.getHint().toString());
                }
                break;
        }
    }


}
