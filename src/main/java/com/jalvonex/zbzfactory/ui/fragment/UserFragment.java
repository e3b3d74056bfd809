/*
 * Shows a user's profile center or, when no user is known, a logged-out page with login and
 * register entries, switching between the two with a ViewAnimator. The user id comes from the
 * user_id argument. With an id, the profile is fetched from UserInfoDao when the network is up, or
 * taken from UserSession when offline and logged in. Each fetched profile is saved to UserSession
 * and drawn by bindUserInfo, which also runs after a login returns result code 201. Clicks on the
 * profile's entries open replies, favourites, settings or the full-size avatar.
 */
package com.jalvonex.zbzfactory.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.jalroVia.UserManager;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.NetworkUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalroVia.ui.BaseFragment;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.bean.FactoryBaseUserBean;
import com.jalvonex.zbzfactory.bean.FactoryUserBean;
import com.jalvonex.zbzfactory.network.UserInfoDao;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ui.activity.SettingActivity;
import com.jalvonex.zbzfactory.ui.activity.news.ShowImageActivity;
import com.jalvonex.zbzfactory.ui.activity.user.LoginActivity;
import com.jalvonex.zbzfactory.ui.activity.user.RegisterActivity;
import com.jalvonex.zbzfactory.ui.activity.user.UserCommentActivity;
import com.jalvonex.zbzfactory.ui.activity.user.UserFavActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserFragment extends BaseFragment implements View.OnClickListener, ResponseListener {
    public static final String TAG = "UserFragment";
    private ViewAnimator contentAnimator;
    private ImageView avatarView;
    private ImageView sexView;
    private TextView nicknameView;
    private TextView ageView;
    private TextView signatureView;
    private LinearLayout sexWrap;
    /**
     * userBean is the profile currently shown; bindUserInfo does nothing while it is null.
     */
    private FactoryBaseUserBean userBean;
    private TextView attentionView;
    private boolean firstLoad = true;
    private UserInfoDao userPresenter;
    /**
     * userId starts from the user_id argument and is replaced by the session's id after a login
     * result.
     */
    private String userId;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_fragment, container, false);
        contentAnimator = (ViewAnimator) rootView.findViewById(R.id.animator_container);
        attentionView = (TextView) rootView.findViewById(R.id.attention_operate);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userPresenter = new UserInfoDao();
        userPresenter.setListener(this);
        bindClickListeners();
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.login).setOnClickListener(this);
        rootView.findViewById(R.id.register).setOnClickListener(this);
        rootView.findViewById(R.id.setting).setOnClickListener(this);
        // With a user id, the profile page is shown first and filled from the network, or offline
        // from the session's stored user when logged in; offline and logged out, it stays
        // unfilled. Without an id, a logged-out user gets the logged-out page with the attention
        // button hidden, and a logged-in user matches neither branch.
        if (!TextUtils.isEmpty(userId)) {
            showContentPage(0);
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                loadUserInfo();
            } else if (UserManager.isLogin()) {
                userBean = UserSession.getCurrentUser();
                bindUserInfo();
            }
        } else if (!UserManager.isLogin()) {
            attentionView.setVisibility(View.GONE);
            showContentPage(1);
        }
    }

    /**
     * show noLogin or login page
     *
     * @param page int 0 show the login page;1 show the noLogin page
     */
    private void showContentPage(final int page) {
        contentAnimator.setDisplayedChild(page);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // userId stays null without arguments, which sends bindClickListeners down the no-id
            // branch.
            userId = bundle.getString("user_id");
        }
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo() {
        // Skipped when the fragment is not added or no profile is loaded. Listeners and view
        // lookups are redone on each call, so repeated binds just overwrite them.
        if (isAdded() && userBean != null) {
            rootView.findViewById(R.id.homepage_fan_layout).setOnClickListener(this);
            rootView.findViewById(R.id.homepage_attention_layout).setOnClickListener(this);
            rootView.findViewById(R.id.user_topic).setOnClickListener(this);
            rootView.findViewById(R.id.user_reply).setOnClickListener(this);
            rootView.findViewById(R.id.my_fav).setOnClickListener(this);
            attentionView.setOnClickListener(this);
            avatarView = (ImageView) rootView.findViewById(R.id.avatar);
            sexView = (ImageView) rootView.findViewById(R.id.sex);
            nicknameView = (TextView) rootView.findViewById(R.id.nickname);
            ageView = (TextView) rootView.findViewById(R.id.age);
            signatureView = (TextView) rootView.findViewById(R.id.signature);
            sexWrap = (LinearLayout) rootView.findViewById(R.id.sex_wrap);
            if (!TextUtils.isEmpty(userBean.getAvatar_small())) {
                // The small avatar is shown here, and tapping it opens the full avatar URL
                // instead.
                ImageLoader.getInstance().displayImage(userBean.getAvatar_small(), avatarView);
            }
            avatarView.setOnClickListener(this);
            nicknameView.setText(userBean.getNickname());
            // Signatures of 20 or more characters are cut to the first 20, so one of 25 characters
            // shows characters 0 to 19; shorter ones show in full.
            if (userBean.getSignature() != null && userBean.getSignature().length() >= 20) {
                signatureView.setText(userBean.getSignature().subSequence(0, 20));
            } else {
                signatureView.setText(userBean.getSignature());
            }

            // 性别颜色背景, 1 男-0 女
            if (userBean.getSex().equals("1")) {
                sexWrap.setVisibility(View.VISIBLE);
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(R.drawable.male_white);
                sexWrap.setBackgroundResource(R.drawable.fan_sex_bg_m);
            } else if (userBean.getSex().equals("0")) {
                sexWrap.setVisibility(View.VISIBLE);
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(R.drawable.female_white);
                sexWrap.setBackgroundResource(R.drawable.fan_sex_bg_w);
            } else {
                sexView.setVisibility(View.GONE);
                sexWrap.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(userBean.getBirth())) {
                Date date;
                try {
                    // A birth value that does not parse as yyyy-MM-dd throws ParseException, which
                    // is swallowed, so the age view keeps what it showed before.
                    date = (new SimpleDateFormat("yyyy-MM-dd")).parse(userBean.getBirth());
                    // Whole years: one less until this year's birthday has come. A negative result
                    // is not shown.
                    Date now = new Date();
                    // Example: the years differ by 24 and the birth month is later than the
                    // current month, so age becomes 23; in the same month with the birth day
                    // already reached, it stays 24.
                    int age = now.getYear() - date.getYear();
                    if (now.getMonth() < date.getMonth() || now.getMonth() == date.getMonth() && now.getDate() < date.getDate()) {
                        age--;
                    }
                    if (age >= 0) {
                        ageView.setText(String.valueOf(age));
                    }
                } catch (ParseException e) {
                    // ignore
                }
            } else {
                // An empty birth value clears the age.
                ageView.setText("");
            }
            // The reply entry appears only when the config comment_switch is "1". Its tip badge
            // shows when checkUserComment returns true; INVISIBLE keeps the badge's space in the
            // layout.
            if (UcmManager.getInstance().getConfig("comment_switch").equals("1")) {
                rootView.findViewById(R.id.user_reply).setVisibility(View.VISIBLE);
                if (UcmManager.getInstance().checkUserComment()) {
                    rootView.findViewById(R.id.comment_tips).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.comment_tips).setVisibility(View.INVISIBLE);
                }
            } else {
                rootView.findViewById(R.id.user_reply).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 201 means a login finished: the session now holds the user, so its id and profile are
        // shown on the profile page. 202 switches to the logged-out page, and 300 fetches the
        // profile again for the current userId.
        if (resultCode == 201) {
            userId = UserSession.getUserId();
            userBean = UserSession.getCurrentUser();
            showContentPage(0);
            bindUserInfo();
        } else if (resultCode == 202) {
            showContentPage(1);
        } else if (resultCode == 300) {
            // RefreshUserCenter
            loadUserInfo();
        }

    }

    @Override
    public void onClick(final View v) {
        Intent intent;
        final Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.login:
                MobclickAgent.onEvent(getActivity(), "userCenter_login");
                intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                // LoginActivity gets from=201 and request code 101; register also uses 101 and
                // settings 102. onActivityResult branches on result codes, not on these request
                // codes.
                intent.putExtra("from", 201);
                ActivityUtil.startActivityForResult(getActivity(), intent, 101);
                break;
            case R.id.register:
                MobclickAgent.onEvent(getActivity(), "userCenter_register");
                // 注册
                intent = new Intent();
                intent.setClass(getActivity(), RegisterActivity.class);
                ActivityUtil.startActivityForResult(getActivity(), intent, 101);
                break;
            case R.id.user_reply:
                // 话题回复
                UcmManager.getInstance().updateUserLocal("USER_COMMENT_TAG");
                rootView.findViewById(R.id.comment_tips).setVisibility(View.INVISIBLE);
                MobclickAgent.onEvent(getActivity(), "userCenter_reply");
                bundle.putString("user_id", userId);
                ActivityUtil.startActivity(getActivity(), UserCommentActivity.class, bundle);
                break;
            case R.id.my_fav:
                MobclickAgent.onEvent(getActivity(), "userCenter_fav");
                // Favourites need a login, so a logged-out tap opens LoginActivity without asking
                // for a result.
                if (!UserManager.isLogin()) {
                    ActivityUtil.startActivity(getActivity(), LoginActivity.class);
                } else {
                    bundle.putString("type", "fav");
                    bundle.putString("user_id", userId);
                    ActivityUtil.startActivity(getActivity(), UserFavActivity.class, bundle);
                }
                break;
            case R.id.avatar:
                // The full-size avatar, not the small one, opens in ShowImageActivity, and only
                // when its URL is non-empty.
                if (!TextUtils.isEmpty(userBean.getAvatar())) {
                    final Bundle imgBundle = new Bundle();
                    imgBundle.putString("url", userBean.getAvatar());
                    ActivityUtil.startActivity(getActivity(), ShowImageActivity.class, imgBundle, -1);
                }
                break;
            case R.id.banner_back:
                ActivityUtil.finishActivity(getActivity());
                break;
            case R.id.setting:
                MobclickAgent.onEvent(getActivity(), "setting");
                intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                ActivityUtil.startActivityForResult(getActivity(), intent, 102);
                break;
            default:
                break;
        }
    }

    private void loadUserInfo() {

        Map<String, String> parameters = new HashMap<String, String>();
        // Request id 103 is the only id onRequestResult handles.
        parameters.put("user_id", userId);
        userPresenter.fetchUserCenter(103, parameters);

    }

    @Override
    public void onRequestResult(final int requestId, final BaseBean result) {
        FactoryUserBean userInfoBean;
        // A null result is ignored, and the page keeps its current state.
        if (result != null) {
            switch (requestId) {
                case 103:
                    userInfoBean = (FactoryUserBean) result;
                    // When the response lacks user_info, the session's stored user is shown
                    // instead, so the last saved profile stays visible if there is one.
                    if (userInfoBean != null && userInfoBean.getData() != null && userInfoBean.getData().getUser_info() != null) {
                        userBean = userInfoBean.getData().getUser_info();
                        // The fetched profile is saved to UserSession before binding; the offline
                        // path and the 201 path read it from there later.
                        UserSession.saveUser(userBean);
                        bindUserInfo();
                    } else {
                        userBean = UserSession.getCurrentUser();
                        bindUserInfo();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestStart(final int requestId) {

    }

    @Override
    public void onRequestError(final VolleyError error, final int requestId) {

    }

}
