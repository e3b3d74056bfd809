/*
 * Collects registration details, requests an SMS code for the typed phone number and submits the
 * registration through one AccountDao, whose replies come back to this activity as its
 * ResponseListener. A click on the send-code view checks the phone, fires the request and starts a
 * countdown; its tick and finish callbacks disable and then re-enable that view. A register click
 * first copies the field texts into instance fields through checkInput and only then builds the
 * request, so submitRegister relies on that call order. On a successful register reply the
 * returned user info is saved and the activity finishes with result code 201. onResume also closes
 * the screen whenever UserManager reports a login.
 */
package com.jalvonex.zbzfactory.ui.activity.user;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalroVia.PageStatistics;
import com.jalroVia.UserManager;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.config.ApiParams;
import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.CommonUtils;
import com.jalroVia.logging.LoadingDialog;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalroVia.ui.WebViewActivity;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.bean.FactoryUserBean;
import com.jalvonex.zbzfactory.network.AccountDao;
import com.jalvonex.zbzfactory.widget.CodeCountDownTimer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration screen: the user gets an SMS code, then submits nickname, sex, phone, password and
 * code. Request ids 100 (send code) and 101 (register) must match the cases in onRequestResult.
 */
public class RegisterActivity extends FactoryBaseActivity implements
		View.OnClickListener, ResponseListener {
    private AccountDao registerApi;
    /** 组件 */
    EditText usernameInput;
    EditText passwordInput;
    public RadioGroup genderGroup;
    private EditText vertifyCodeInput;
    private TextView sendMsgView;
    private LoadingDialog loader;
    private EditText phoneInput;
    /**
     * Set from the device number at start-up, overwritten on each send-code click, and read again
     * in checkInput.
     */
    private String phone;
    private String nickname;
    /**
     * Stays null until a gender radio button is checked; checkInput rejects the form while it is
     * empty.
     */
    private String sex;
    private String password;
    private Button registerButton;

    /**
     * Filled only by checkInput from the code field and sent as reg_code.
     */
    private String regCode;
    private CodeCountDownTimer countdownTimer;

	public static String TAG = "RegisterActivity";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
        MobclickAgent.onEvent(this,"register");
		setContentView(R.layout.user_register_activity);
		setBanner(getString(R.string.register), this);
		// The listener is attached before initViews runs, so every reply from this object is
		// routed to onRequestResult.
		registerApi = new AccountDao();
		registerApi.setListener(this);

		initViews();
	}
	private void initViews() {
		loader = new LoadingDialog(this);
		usernameInput = (EditText) this.findViewById(R.id.usernameInput);
        phoneInput = (EditText) this
                .findViewById(R.id.phone_num);
        vertifyCodeInput = (EditText) this
                .findViewById(R.id.vertifi_code);
		passwordInput = (EditText) this.findViewById(R.id.passwordInput);
        genderGroup = (RadioGroup) findViewById(R.id.RadioGroup);
        genderGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Female maps to "0" and male to "1"; any other checked id leaves sex
                        // unchanged.
                        if (checkedId == R.id.female_radio) {
                            sex = "0";
                        } else if (checkedId == R.id.male_radio) {
                            sex = "1";
                        }
            }
        });
        sendMsgView = (TextView) this.findViewById(R.id.send_msg);
        // Prefills both the phone field and the phone field value from the device number, but only
        // when CommonUtils returns a non-empty one.
        if (!TextUtils.isEmpty(CommonUtils.getPhoneNumber(this))) {
            phoneInput.setText(CommonUtils.getPhoneNumber(this));
            phone = CommonUtils.getPhoneNumber(this);
        }
		usernameInput.addTextChangedListener(new TextWatcher()
        {

			@Override
            public void onTextChanged(CharSequence s, int start, int before,
					int count) {
                String str = usernameInput.getText().toString();
                String removeWhitespace = CommonUtils.removeWhitespace(str);
                // Rewrites the text only when stripping whitespace changed it. setText fires this
                // watcher again, and on that pass the two strings match, so the recursion stops.
                // Example: "a b" becomes "ab", and the second call sees "ab" twice and does
                // nothing.
                if (!removeWhitespace.equals(str)) {
                    usernameInput.setText(removeWhitespace);
                }
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
            {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}

		});
        TextView showAgreement = (TextView) findViewById(R.id.show_agreement);
        showAgreement.setOnClickListener(this);
        findViewById(R.id.registerBtn).setOnClickListener(this);
        sendMsgView.setOnClickListener(this);
        //验证码60s倒计时
        countdownTimer = CodeCountDownTimer.getInstance(60000, 1000);
        countdownTimer
                .setListener(new CodeCountDownTimer.CountDownListener() {
                    @Override
                    public void onTimerTick(long millisUntilFinished) {
                        sendMsgView.setClickable(false);
                        // millisUntilFinished / 1000 is integer division, so 45900 ms shows as
                        // 45s.
                        sendMsgView.setText("("
                                + getString(R.string.resend_code)
                                + millisUntilFinished / 1000 + "s)");
                        sendMsgView
                                .setBackgroundResource(R.drawable.btn_gray_d);

			}

			@Override
                    public void onTimerFinish() {
                        // Restores the label, clickability and normal background so a new code can
                        // be requested.
                        sendMsgView.setText(getString(R.string.get_vertify_code));
                        sendMsgView.setClickable(true);
                        sendMsgView
                                .setBackgroundResource(R.drawable.btn_common_selector);

			}
        });
    }

	@Override
	public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.registerBtn) {
            MobclickAgent.onEvent(this, "register_register");
            if (checkInput()) {
                submitRegister();
            }
        } else if (id == R.id.show_agreement) {
            Bundle bundle = new Bundle();
            // The agreement URL is apiPrefix, then the agreement_url string, then packageName,
            // joined with no separator.
            bundle.putString("PARAM_WEBURL", ApiParams.apiPrefix
                    + getString(R.string.agreement_url) + AppConfig.packageName);
            bundle.putString("PARAM_TITLE",
                    getString(R.string.agreement));
            ActivityUtil.startActivity(this, WebViewActivity.class, bundle);
        } else if (id == R.id.send_msg) {
            MobclickAgent.onEvent(this, "register_getVerify");
            // Re-reads the field here because the user may have edited it after start-up.
            phone = phoneInput.getText().toString();
            if (CommonUtils.isMobileNumber(phone)) {
                sendVerifyCode(phone);
                // The countdown starts as soon as the request is sent, whatever its outcome, so
                // the view stays unclickable for the whole period.
                countdownTimer.start();
            } else {
                ToastUtil.showShort(getApplicationContext(),
                        getString(R.string.phone_error));
            }
        } else if (id == R.id.banner_back) {
            finish();
        }
    }

    private void sendVerifyCode(String phoneNum) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("phone", phoneNum);
        param.put("action", "send");
        param.put("type", "reg");
        // Sends the phone with action send and type reg; request id 100 routes the reply to the
        // first case of onRequestResult.
        registerApi.requestSmsCode(100,
                param);
    }

    private void submitRegister() {
		// Sends the values cached by checkInput, so this must run after checkInput returns true.
		// That also means sex is non-empty here, because checkInput rejects an empty sex.
		Map<String, String> param = new HashMap<String, String>();
		param.put("password", password);
        param.put("nickname", nickname);
        param.put("sex", sex);
        param.put("phone", phone);
        param.put("reg_code", regCode);
		param.put("action", "reg");
        registerApi.requestRegister(101, param);
	}

    private boolean checkInput() {
		// Reads every field into the instance fields first, then checks in order: nickname, sex,
		// phone, password length. Each branch stops at the first failure and reports it with a
		// toast or a field error. Example: a valid nickname and sex with phone "123" puts an error
		// on the phone field and returns false without checking the password.
		boolean isOK = true;
		password = passwordInput.getText().toString();
        nickname = usernameInput.getText().toString();
        phone = phoneInput.getText().toString();
        regCode = vertifyCodeInput.getText().toString();
        if (CommonUtils.checkNickname(usernameInput)) {
            if (TextUtils.isEmpty(sex)) {
                ToastUtil
                        .showShort(getApplicationContext(), "性别没选哦");
				isOK = false;
			} else {
                if (!CommonUtils.isMobileNumber(phone)) {
                    phoneInput.setError("请输入有效手机号");
                    isOK = false;
                } else if (password.length() < 6) {
                    passwordInput.setError("请输入6~20位密码，数字或字母");
					isOK = false;
				}
			}
		} else {
			isOK = false;
		}
		return isOK;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStatistics.trackResume(this);
		// Closes the screen as soon as a user is logged in, for example on returning from another
		// screen.
		if (UserManager.isLogin()) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.trackPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so its callbacks stop updating this activity's views after it is
		// destroyed.
		countdownTimer.cancel();
	}

	@Override
	public void onRequestResult(int which, BaseBean result) {
        // A null result is ignored for both request ids.
        if (result != null) {
            switch (which)
            {
                case 100:
                    if (result == null || result.getError() == null) {
                        ToastUtil.showShort(getApplicationContext(),
                                getString(R.string.get_code_failed));
                    } else {
                        if (result.getCode().equals("200")) {
                            ToastUtil.showShort(
                                    getApplicationContext(),
                                    getString(R.string.get_code_success));
                    }
                }
                    break;
                case 101:
            
                    try {
                        // The cast assumes the register reply is a FactoryUserBean; any exception
                        // in this block is caught below and leaves the screen open.
                        FactoryUserBean registerBean = (FactoryUserBean) result;
                        if ((registerBean.getData() != null)
                                && (registerBean.getCode().equals("200"))) {
						UserSession
                                    .saveUser(registerBean.getData().getUser_info());
                            ToastUtil.showShort(getApplicationContext(),
                                    "注册成功！");
						Bundle args = new Bundle();
                            // The caller receives result code 201 with the user_id and token that
                            // UserManager reports after the save.
                            args.putString("user_id",
                                    UserManager.getUserId());
                            args.putString("token",
                                    UserManager.getToken());
                            ActivityUtil.finishWithResult(this,
                                    201,
                                    args);
					}
                    } catch (Exception e) {
                    }
                    break;
            }
        }
	}

	/**
	 * The start and error callbacks do nothing, so a failed request shows no message on this
	 * screen.
	 */
	@Override
	public void onRequestStart(int which) {
	}

	@Override
	public void onRequestError(VolleyError e, int which) {

	}

}
