/*
 * Adds a bottom-anchored comment dialog to community detail screens. onCreate first builds the
 * dialog, which also assigns commentLayout, then wires its views and creates a CommentDao that
 * reports to commentListener. Before submitComment runs, the send button checks five things in
 * order: network, login, non-blank text, a 10-second throttle and one-time acceptance of the
 * notice. On success the listener records the post time, calls the onCommentPosted hook, clears
 * the draft and reply target, and posts a DIALOG_DISMISS CommentMessage on EventBus. Closing the
 * dialog posts the same message type carrying the current draft. onEventMainThread takes
 * CHILD_TO_PARENT messages and writes their draft and hint back into the field.
 */
package com.jalvonex.zbzfactory.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalroVia.BaseApplication;
import com.jalroVia.UserManager;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.bean.Params;
import com.jalroVia.compoent.dialogs.DialogListener;
import com.jalroVia.compoent.dialogs.SimpleDialogFragment;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.AssetUtil;
import com.jalroVia.logging.LoadingDialog;
import com.jalroVia.logging.NetworkUtil;
import com.jalroVia.logging.ToastUtil;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.ResponseListener;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.bean.CommentMessage;
import com.jalvonex.zbzfactory.bean.DefaultBean;
import com.jalvonex.zbzfactory.network.CommentDao;
import com.jalvonex.zbzfactory.ui.activity.user.LoginActivity;
import com.jalvonex.zbzfactory.widget.CommentEditText;
import com.jalvonex.zbzfactory.widget.facewidget.CommentRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

public class CommentBaseActivity extends CommunityBaseDetailActivity implements DialogListener {

    /**
     * Request code given to the notice dialog. onPositive does not check it.
     */
    protected static final int NOTICE_DIALOG_REQUEST = 100;
    /**
     * Key passed to requestAddComment and matched in commentListener to tell comment results
     * apart.
     */
    protected static final int COMMENT_REQUEST = 200;
    /**
     * Static, so the 10-second throttle is shared by every instance in the process. Its start
     * value of 0 means the first send is never throttled.
     */
    public static long lastCommentTime = 0;
    protected LoadingDialog loadingHelper;
    protected Dialog commentDialog;
    protected LinearLayout commentLayout;
    protected CommentEditText commentEditText;
    protected CommentRelativeLayout faceLayout;
    protected Animation flashAnimation;
    protected CommentDao commentPostApi;
    /**
     * Sent as object_id in submitComment. It is not assigned in this class.
     */
    protected String objectId;
    protected String userId;
    protected String userToken;
    /**
     * Sent as to_comment_id. An empty string means a top-level comment, and resetReplyState
     * restores that state.
     */
    protected String toCommentId = "";
    protected PopupWindow popupWindow;
    // 回复的户用户id
    protected String replyUserId;
    // 回复的户用户昵称
    protected String replyToName;
    // 回复的用户的评论
    protected String replyToContent;
    protected String from = "";
    protected String commentId;
    /**
     * Receives every CommentDao result for this screen. loadingHelper must exist before any
     * request starts, because onRequestStart shows it without a null check.
     */
    protected ResponseListener commentListener = new ResponseListener() {
        @Override
        public void onRequestStart(int key) {
            loadingHelper.show();
        }

        @Override
        public void onRequestResult(int key, BaseBean result) {
            // A null result closes the spinner and the dialog with no toast, and keeps the draft
            // and reply target.
            if (result == null) {
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
                if (commentDialog != null) {
                    commentDialog.dismiss();
                }
            } else {
                switch (key) {
                    case COMMENT_REQUEST:
                        DefaultBean bean = (DefaultBean) result;
                        // Only a result flag of true counts as posted. Any other flag still closes
                        // the spinner and dialog below, but keeps the text and shows no message.
                        if (bean != null && bean.getData() != null && bean.getData().isResult()) {
                            lastCommentTime = Calendar.getInstance().getTimeInMillis();
                            // Whether the post was a reply or a plain comment depends on
                            // replyUserId, which subclasses set before opening the dialog.
                            if (!TextUtils.isEmpty(replyUserId)) {
                                // onCommentPosted receives the text before it is cleared a few
                                // lines below. Moving the clear above this line would pass an
                                // empty string.
                                onCommentPosted(commentEditText.getText().toString(), true);
                                ToastUtil.showShort(CommentBaseActivity.this, "回复成功");
                            } else {
                                onCommentPosted(commentEditText.getText().toString(), false);
                                ToastUtil.showShort(CommentBaseActivity.this, "评论成功");
                            }
                            commentEditText.setText("");
                            resetReplyState();
                            // Because the text was just cleared and resetReplyState put back the
                            // default hint, this message carries an empty draft. If the dialog is
                            // still showing, the dismiss below fires the dismiss listener, which
                            // posts a second DIALOG_DISMISS message.
                            CommentMessage.Builder builder = new CommentMessage.Builder(CommentMessage.MessageType.DIALOG_DISMISS);
                            builder.setHint((commentEditText.getHint() == null) ? "" : commentEditText.getHint().toString());
                            builder.setData(commentEditText.getText().toString());
                            EventBus.getDefault().post(builder.create());
                        }
                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                        }
                        if (commentDialog != null) {
                            commentDialog.dismiss();
                        }
                        break;
                }
            }
        }

        @Override
        public void onRequestError(VolleyError error, int key) {
            // On failure the dialog stays open with the draft intact, so tapping send again
            // retries after the throttle check.
            loadingHelper.dismiss();
            ToastUtil.showShort(CommentBaseActivity.this, "评论失败，请重试");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate must run first so the tool popup and its action listener exist
        // before the comment views are set up.
        super.onCreate(savedInstanceState);
        initCommentViews();
        commentPostApi = new CommentDao();
        commentPostApi.setListener(commentListener);
    }

    private void initCommentViews() {
        // Both values are read once at creation. The send button asks UserManager again on every
        // click, so logging in later still lets the user send.
        userId = UserManager.getUserId();
        userToken = UserManager.getToken();
        loadingHelper = new LoadingDialog(this);
        flashAnimation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);
        // Must come before the findViewById calls on commentLayout, because createCommentDialog is
        // what assigns that field.
        commentDialog = createCommentDialog();
        commentEditText = (CommentEditText) commentLayout.findViewById(R.id.comment);
        // A back press inside the edit text closes the dialog rather than the activity.
        commentEditText.setListener(new CommentEditText.BackPressListener() {
            @Override
            public void onBack() {
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
            }
        });
        faceLayout = (CommentRelativeLayout) commentLayout.findViewById(R.id.CommentRelativeLayout);
        commentLayout.findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
            }
        });

        commentLayout.findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failed checks return early in this order: network, then login, then empty text,
                // then the throttle.
                if (!NetworkUtil.isNetworkAvailable(CommentBaseActivity.this)) {
                    ToastUtil.showShort(CommentBaseActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
                    return;
                }
                if (UserManager.getUserId() == null || UserManager.getToken() == null) {
                    ActivityUtil.startActivity(CommentBaseActivity.this, LoginActivity.class);
                } else {
                    // Text made only of whitespace counts as empty after trim.
                    if (commentEditText.getText() == null || "".equals(commentEditText.getText().toString().trim())) {
                        ToastUtil.showShort(CommentBaseActivity.this, "请输入评论内容");
                    } else {
                        long timeInterval = Calendar.getInstance().getTimeInMillis() - lastCommentTime;
                        // Example: a comment posted at t = 50000 ms blocks sends until t = 60000.
                        // A tap at 59500 gives an interval of 9500 and shows the wait toast.
                        if (timeInterval >= 10000) {
                            // 隐藏键盘
                            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            // 评论免责声明
                            if (!getSharedPreferences("COMMENT_TAG", Context.MODE_PRIVATE).getBoolean("COMMENT_NOTICE",
                                    false)) {
                                showNoticeDialog();
                                return;
                            }
                            submitComment(commentEditText.getText().toString().trim());
                        } else {
                            ToastUtil.showShort(CommentBaseActivity.this, "请稍后再评论");
                        }
                        // The analytics event is logged for both throttled and submitted attempts,
                        // but not when network, login or the empty-text check fail.
                        MobclickAgent.onEvent(CommentBaseActivity.this, "发表评论");
                    }
                }
            }
        });

        // Each close hides the keyboard after a short delay. An empty draft drops the reply target
        // so the next open starts a plain comment, while a non-empty draft keeps it. The draft and
        // hint are then broadcast so other views can mirror them.
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideKeyboardDelayed(CommentBaseActivity.this);
                if (commentEditText != null
                        && TextUtils.isEmpty(commentEditText.getText().toString())) {
                    resetReplyState();
                }
                CommentMessage.Builder builder = new CommentMessage.Builder(CommentMessage.MessageType.DIALOG_DISMISS);
                builder.setData(commentEditText.getText().toString());
                builder.setHint((commentEditText.getHint() == null) ? "" : commentEditText.getHint().toString());
                EventBus.getDefault().post(builder.create());
            }
        });

    }

    /**
     * Returns the reply fields to empty strings rather than null, matching the empty checks in the
     * send and result paths, and restores the default hint.
     */
    protected void resetReplyState() {
        replyUserId = "";
        toCommentId = "";
        replyToName = "";
        replyToContent = "";
        commentEditText.setHint("请输入评论");
    }

    /**
     * As a side effect this assigns both commentLayout and commentDialog, and callers rely on
     * commentLayout being set when it returns.
     */
    protected Dialog createCommentDialog() {
        commentLayout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.global_comment_layout, null);
        commentDialog = new Dialog(this, R.style.custom_dialog);
        commentLayout.setMinimumWidth(10000);
        WindowManager.LayoutParams lp = commentDialog.getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        commentDialog.onWindowAttributesChanged(lp);
        // The keyboard starts hidden when the dialog opens, and the dialog window resizes when the
        // keyboard appears.
        commentDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentDialog.setCanceledOnTouchOutside(false);
        commentDialog.setCancelable(true);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.setContentView(commentLayout);
        return commentDialog;
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * 延迟隐藏软键盘
     */
    private void hideKeyboardDelayed(final Activity activity) {
        // After 100 ms it hides the keyboard using the focused view's token, or the comment
        // field's token when nothing in the activity has focus.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (activity.getCurrentFocus() == null) {
                    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                } else {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            }
        }, 100);
    }

    /**
     * toggleSoftInput flips the current state, so calling this while the keyboard is already up
     * hides it. The field gets focus after the same 100 ms delay.
     */
    protected void showKeyboard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) BaseApplication.appContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                commentEditText.requestFocus();
            }
        }, 100);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The result comes back through commentListener under COMMENT_REQUEST. object_type is always
     * "item", whatever objectType the parent class holds.
     */
    public void submitComment(String comment) {
        HashMap<String, String> params = new HashMap<String, String>();
        // toCommentId is empty for a plain comment (a null value would break the form encoding).
        params.put("object_id", objectId);
        params.put("object_type", "item");
        params.put("content", comment);
        params.put("to_comment_id", toCommentId);
        commentPostApi.requestAddComment(COMMENT_REQUEST, params);
    }

    protected void showNoticeDialog() {
        // The notice body is read from the bundled asset comment_notice.txt.
        String text = AssetUtil.readAsset(this, "comment_notice.txt");
        SimpleDialogFragment.SimpleDialogBuilder builder = (SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment
                .create(this, this.getSupportFragmentManager()).setTitle("掌百知评论须知").setMessage(text).setPositiveText("确定")
                .setRequestCode(NOTICE_DIALOG_REQUEST);
        // onPositive below stores COMMENT_NOTICE so the notice is shown only until confirmed.
        builder.show();
    }

    @Override
    public void onNegative(int requestCode, Params params) {
    }

    @Override
    public void onPositive(int requestCode, Params params) {
        // Written once and never cleared here, so the notice is skipped for all later sends.
        // commit writes synchronously before returning.
        getSharedPreferences("COMMENT_TAG", Context.MODE_PRIVATE).edit().putBoolean("COMMENT_NOTICE", true).commit();
    }

    @Override
    public void onNeutral(int requestCode, Params params) {
    }

    /**
     * Empty hook called only after a successful post. isReply is true when replyUserId was set.
     */
    protected void onCommentPosted(String comment, boolean isReply) {
    }

    /**
     * The view is hidden after a fixed 300 ms, whatever the length of flashAnimation.
     */
    protected void flashView(final View targetView) {
        targetView.setVisibility(View.VISIBLE);
        targetView.startAnimation(flashAnimation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                targetView.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * greenrobot EventBus calls this on the main thread for subscribers registered with it.
     * Messages of any type other than CHILD_TO_PARENT are ignored.
     */
    public void onEventMainThread(CommentMessage message) {
        switch (message.getMessageType()) {
            case CHILD_TO_PARENT:
                if (commentEditText != null) {
                    commentEditText.setText(message.getCommentData());
                    // Puts the cursor after the restored text so further typing appends to it.
                    commentEditText.setSelection(message.getCommentData().length());
                    commentEditText.setHint((message.getHint() == null) ? "" : message.getHint().toString());
                }
                break;
            default:
                break;
        }
    }
}
