/*
 * Signs a user in with phone and password. The login button stays inactive until both fields have
 * text. A tap checks the network, hides the keyboard and posts the credentials. A reply with code
 * "200" and data saves the user through UserSession, asks UcmManager to sync notifications, and
 * finishes with the caller's result code plus user id, token and topic id. The screen also opens
 * FindPwdActivity and, for a result, RegisterActivity. A register result of 201 closes this screen
 * with 201 and the current id and token.
 */
package com.jalvonex.zbzfactory.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalroVia.PageStatistics;
import com.jalroVia.UserManager;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.LoadingDialog;
import com.jalroVia.logging.NetworkUtil;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.bean.FactoryUserBean;
import com.jalvonex.zbzfactory.network.UserDao;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends FactoryBaseActivity implements View.OnClickListener, ResponseListener {


    EditText passwordInput;
    EditText accountInput;
    TextView loginBtn;
    Button registerBtn;
    public static final String LOGIN_TAG = "LOGIN_TAG";
    /**
     * Only dismissed in this class, through dismissLoading, which guards against null.
     */
    private LoadingDialog loadingDialog;
    private UserDao loginRequest;
    /**
     * Holds the last login reply after the cast in onRequestResult.
     */
    private FactoryUserBean userBean = null;
    /**
     * Passed to finishWithResult after login as the result code; 0 when no extra is
     * given.
     */
    private int from = 0;
    /**
     * Passed back unchanged to the caller by goToMain; it becomes null when the intent has no
     * "topicid" extra.
     */
    private String topicId = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);
        initViews();
    }

    void initViews() {
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        accountInput = (EditText) findViewById(R.id.accountInput);
        loginBtn = (TextView) findViewById(R.id.loginBtn);
        registerBtn = (Button) findViewById(R.id.operate);
        // One watcher serves both fields and tests both texts, so an edit in either one refreshes
        // the button.
        accountInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        loginBtn.setOnClickListener(this);
        // setOnClickListener makes the view clickable; it stays dead until both fields have text.
        loginBtn.setClickable(false);
        findViewById(R.id.login_find_password).setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        // Logs a "login" analytics event every time the views are built.
        MobclickAgent.onEvent(this, "login");
        setBanner(getString(R.string.login), this);
        registerBtn.setText("注册");
        loginRequest = new UserDao();
        loginRequest.setListener(this);
        if (getIntent() != null) {
            from = getIntent().getIntExtra("from", 0);
            topicId = getIntent().getStringExtra("topicid");
        }
        loadingDialog = new LoadingDialog(this);

    }

    /**
     * An empty field gets an inline error and stops the submit; the account text is sent under the
     * key "phone".
     */
    private void submitLogin() {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            accountInput.setError("请输入帐号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError("请输入密码");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", account);
        params.put("password", password);
        params.put("action", "login");
        // Code 100 routes the reply to the matching case in onRequestResult.
        loginRequest.requestUser(100, params);
    }

    private void goToMain() {

        // Runs only after UserSession.saveUser in the success branch, so the user is already
        // stored when the sync starts.
        UcmManager.getInstance().syncNotify();


        Bundle bundle = new Bundle();
        // Id and token are read back from UserManager rather than from the reply bean.
        bundle.putString("user_id", UserManager.getUserId());
        bundle.putString("token", UserManager.getToken());
        bundle.putString("topicid", topicId);
        // The result code is the "from" extra, so each caller chooses the code that marks a login
        // from here.
        ActivityUtil.finishWithResult(this, from, bundle);
    }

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

    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestResult(int requestCode, BaseBean result) {
        // A null reply only closes the dialog and leaves the screen as it is.
        if (result == null) {
            dismissLoading();
            return;
        }
        switch (requestCode) {
            case 100:
                try {
                    userBean = (FactoryUserBean) result;
                    // Only a reply with data and code "200" signs in. Any other reply, or a failed
                    // cast, leaves the screen unchanged and shows no message.
                    if (userBean == null || userBean.getData() == null || !userBean.getCode().equals("200")) {

                    } else {
                        UserSession.saveUser(userBean.getData().getUser_info());
                        goToMain();
                    }
                } catch (Exception e) {

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestError(VolleyError volleyError, int requestCode) {
        dismissLoading();
    }

    /**
     * Switches the button between inactive, with the white selector background, and active, with
     * the theme colour bt_1. If the theme lacks bt_1, the active state falls back to R.color.bt_1.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (TextUtils.isEmpty(accountInput.getText())
                    || TextUtils.isEmpty(passwordInput.getText())) {
                loginBtn.setClickable(false);
                loginBtn.setBackgroundResource(R.drawable.btn_white_selector);
                loginBtn.setTextColor(getResources().getColor(R.color.white));
            } else {
                loginBtn.setClickable(true);
                // Reads the bt_1 attribute from the current theme; the TypedArray is recycled
                // right after its colour is taken.
                TypedArray typedArray = obtainStyledAttributes(new int[]{
                        R.attr.bt_1});
                loginBtn.setBackgroundColor(typedArray.getColor(0, getResources().getColor(R.color.bt_1)));
                typedArray.recycle();
                loginBtn.setTextColor(LoginActivity.this.getResources().getColor(R.color.white));
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 201 from registration counts as signed in, so this screen closes with 201 and sends no
        // login request. The request code is not checked.
        if (resultCode == 201) {//注册成功，自动进行登录
            Bundle bundle = new Bundle();
            bundle.putString("user_id", UserManager.getUserId());
            bundle.putString("token", UserManager.getToken());
            ActivityUtil.finishWithResult(this, 201, bundle);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                // With no network, a toast is shown and nothing is sent.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showShort(this, getString(R.string.NETWORK_NOT_CONNECTED));
                } else {
                    // peekDecorView returns null before the window has a view; hiding the keyboard
                    // is then skipped.
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    submitLogin();
                }
                break;
            case R.id.login_find_password://找回密码
                ActivityUtil.startActivity(this, FindPwdActivity.class);
                MobclickAgent.onEvent(this, "FindPwdActivity");
                break;
            case R.id.operate://注册
                Intent intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                // Started from getTopActivity with request code 101; onActivityResult here acts
                // only on result code 201.
                ActivityUtil.startActivityForResult(getTopActivity(), intent, 101);
                break;
            case R.id.banner_back:
                this.finish();
                break;
            default:
                break;
        }

    }


}
