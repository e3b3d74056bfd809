/*
 * Base for community detail screens. It inflates a tool popup with comment, up, copy and report
 * entries that subclasses can wire. It offers count formatting capped at "999+" and a
 * login-and-network check. performAction sends an action such as good, bad, fav or defav to
 * CommentDao.requestStatus under key 100. The listener calls the onActionSucceeded hook when the
 * result flag is true, shows an "already supported" toast otherwise, and ignores request errors.
 */
package com.jalvonex.zbzfactory.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalroVia.UserManager;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.NetworkUtil;
import com.jalroVia.logging.ToastUtil;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.ResponseListener;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.bean.DefaultBean;
import com.jalvonex.zbzfactory.network.CommentDao;
import com.jalvonex.zbzfactory.ui.activity.user.LoginActivity;

import java.util.HashMap;

public class CommunityBaseDetailActivity extends FactoryBaseActivity {

    /**
     * These constants are meant to be passed as the action argument of performAction.
     */
    public static final String ACTION_GOOD = "good";
    public static final String ACTION_BAD = "bad";
    public static final String ACTION_FAV = "fav";
    public static final String ACTION_DEFAV = "defav";
    protected PopupWindow toolPopup;
    protected LinearLayout commentToolLayout, upLayout, copyLayout, reportLayout;
    protected Animation applaudAnimation;
    protected String objectType = "";
    private CommentDao commentApi;
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };
    private ResponseListener actionListener = new ResponseListener() {
        @Override
        public void onRequestStart(int key) {
        }

        @Override
        public void onRequestResult(int key, BaseBean result) {
            // A null result is dropped without any message to the user.
            if (result != null) {
                switch (key) {
                    // 100 is the key performAction passes to requestStatus.
                    case 100:
                        DefaultBean bean = (DefaultBean) result;
                        // Any response with a false or missing result flag is reported to the user
                        // as having already supported the comment.
                        if (bean != null && bean.getData() != null && bean.getData().isResult()) {
                            onActionSucceeded();
                        } else {
                            ToastUtil.showShort(CommunityBaseDetailActivity.this, "您已经支持过该评论咯");
                        }
                        break;
                }
            }
        }

        // Network errors give no feedback.
        @Override
        public void onRequestError(VolleyError error, int key) {
        }
    };

    /**
     * 1000 gives "999+", 999 gives "999", and negative values are returned unchanged.
     */
    protected String formatCount(int count) {
        return count > 999 ? "999+" : String.valueOf(count);
    }

    /**
     * Input that does not parse, including null or "999+", gives an empty string instead of
     * throwing.
     */
    protected String formatCountText(String countText) {
        String formatted = "";
        try {
            int count = Integer.parseInt(countText);
            formatted = count > 999 ? "999+" : String.valueOf(count);
        } catch (Exception e) {
        }
        return formatted;
    }

    /**
     * "998" plus 1 gives "999", and "999" plus 1 gives "999+". Once a count is shown as "999+",
     * passing that text back in gives "" because it no longer parses.
     */
    protected String addToCount(String countText, int toAdd) {
        String formatted = "";
        try {
            int count = Integer.parseInt(countText) + toAdd;
            formatted = count > 999 ? "999+" : String.valueOf(count);
        } catch (Exception e) {
        }
        return formatted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applaudAnimation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);
        initToolPopup();
        commentApi = new CommentDao();
        commentApi.setListener(actionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initToolPopup() {
        View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.global_comment_tool_poup, null);
        // The fourth argument makes the popup focusable from the start. On older Android versions
        // a PopupWindow dismisses on outside touches only when it has a background drawable, which
        // is why one is set below.
        toolPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        toolPopup.setFocusable(true);
        toolPopup.setOutsideTouchable(true);
        toolPopup.setBackgroundDrawable(new BitmapDrawable());
        commentToolLayout = (LinearLayout) popupView.findViewById(R.id.layout_tool_comment);
        upLayout = (LinearLayout) popupView.findViewById(R.id.layout_tool_up);
        copyLayout = (LinearLayout) popupView.findViewById(R.id.layout_tool_copy);
        reportLayout = (LinearLayout) popupView.findViewById(R.id.layout_tool_report);
    }

    /**
     * 判断是否登录与网络连接
     */
    protected boolean checkLoginAndNetwork() {
        boolean isReady = false;
        if (!UserManager.isLogin()) {
            ActivityUtil.startActivity(this, LoginActivity.class);
        } else {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.showShort(this, getString(R.string.NETWORK_NOT_CONNECTED));
            } else {
                isReady = true;
            }
        }
        return isReady;
    }

    /**
     * Nothing in this method checks login or network first, so callers should use
     * checkLoginAndNetwork. The result arrives in actionListener under key 100.
     */
    public void performAction(String action, String targetId, String targetType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("object_id", targetId);
        params.put("object_type", targetType);
        commentApi.requestStatus(100, params);
    }

    /**
     * Empty hook for subclasses, called only when the action's result flag is true.
     */
    protected void onActionSucceeded() {
    }
}
