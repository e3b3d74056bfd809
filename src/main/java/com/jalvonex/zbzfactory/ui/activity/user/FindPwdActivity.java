/*
 * Lets a user prove control of a phone number before a password reset. The send button validates
 * the number, posts a code request and starts a 60-second resend countdown. The next button posts
 * the typed code for checking. Both replies return to onRequestResult, which switches on the
 * request code. A failed send resets the countdown button; a passing check hands the phone and
 * code to ResetPwdActivity and closes this screen. An SMS content observer is registered in
 * onCreate and removed in onDestroy, so it lives exactly as long as the activity.
 */
package com.jalvonex.zbzfactory.ui.activity.user;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalroVia.PageStatistics;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.CommonUtils;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.logging.ViewUtils;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.bean.SmsBean;
import com.jalvonex.zbzfactory.network.SmsDao;
import com.jalvonex.zbzfactory.widget.CodeCountDownTimer;
import com.jalvonex.zbzfactory.widget.SmsCodeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Password-reset step that proves ownership of a phone number by SMS code. Request code 100 sends
 * a code and 101 checks it; both replies come back through onRequestResult.
 */
public class FindPwdActivity extends FactoryBaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Prefilled from the stored number in initViews, then overwritten from the input on each
     * button click; checkSmsCode and the success branch both read it.
     */
    private String phone;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView nextBtn;
    private TextView sendMsgBtn;
    private CodeCountDownTimer countDown;
    /**
     * Taken from the "from" intent extra; any non-empty value relabels the button and title for
     * phone binding.
     */
    private String from;
    //短信内容监听者
    private SmsCodeObserver smsObserver;
    /**
     * Public and static, so every instance shares one value; only the send request carries it.
     */
    public static String requestTag = "GetVertifyCodeActivity";
    //输入的验证码
    private String code;
    /**
     * One SmsDao serves both the send and the check; its replies reach this activity because
     * onCreate sets it as the listener.
     */
    private SmsDao request;

    /**
     * Given to the SmsCodeObserver; handleMessage only prints a line, so messages it receives
     * change no state here.
     */
    public Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("smsHandler .....");
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_find_pwd_activity);
        setBanner(getString(R.string.forget_pwd), this);
        //初始化短信监听
        smsObserver = new SmsCodeObserver(this,
                smsHandler);
        request = new SmsDao();
        request.setListener(this);
        // from must be read before initViews runs, because initViews uses it to choose the button
        // label and title.
        if (getIntent() != null && getIntent().getExtras() != null) {
            from = getIntent().getExtras().getString("from");
        }
        // Passing true also reports changes under descendant URIs of smsUri; the matching
        // unregister is in onDestroy.
        getContentResolver().registerContentObserver(SmsCodeObserver.smsUri,
                true, smsObserver);
        initViews();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.phone_num);
        // Only a non-empty stored number prefills both the field and phone; otherwise both stay
        // unset until a click reads the input.
        if (!TextUtils.isEmpty(CommonUtils.getPhoneNumber(this))) {
            phoneInput.setText(CommonUtils.getPhoneNumber(this));
            phone = CommonUtils.getPhoneNumber(this);
        }
        codeInput = (EditText) findViewById(R.id.vertifi_code);
        nextBtn = (TextView) findViewById(R.id.next);
        if (!TextUtils.isEmpty(from)) {//主要针对登录绑定手机功能
            nextBtn.setText(getString(R.string.bind));
            setTitle(getString(R.string.bind_phone));
        }
        sendMsgBtn = (TextView) findViewById(R.id.send_msg);
        // Counts 60000 ms in 1000 ms ticks; with 42500 ms left the label shows 42s, because the
        // long division truncates.
        countDown = CodeCountDownTimer.getInstance(60000, 1000);
        countDown.setListener(new CodeCountDownTimer.CountDownListener() {
            @Override
            public void onTimerTick(long millisUntilFinished) {
                // Clickability is cleared on every tick, so the send button stays disabled for the
                // whole countdown.
                sendMsgBtn.setClickable(false);
                sendMsgBtn.setText("(" + getString(R.string.resend_code) + millisUntilFinished / 1000 + "s)");
                sendMsgBtn.setBackgroundResource(R.drawable.btn_gray_d);
            }

            @Override
            public void onTimerFinish() {
                // Restores the same look that the failed-send path in onRequestResult sets by
                // hand.
                sendMsgBtn.setText(getString(R.string.get_vertify_code));
                sendMsgBtn.setClickable(true);
                sendMsgBtn.setBackgroundResource(R.drawable.btn_common_selector);
            }

        });
        sendMsgBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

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
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from writing to this destroyed activity's button.
        getContentResolver().unregisterContentObserver(smsObserver);
        countDown.cancel();
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard of the code field whenever the screen closes, including right after a
        // successful check.
        ViewUtils.hideKeyboard(codeInput, this);
    }

    /**
     * Sends action "send" with type "reset_pass"; unlike the check request, this one also passes
     * requestTag.
     */
    private void sendSmsCode(String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("action", "send");
        params.put("type", "reset_pass");
        request.requestSmsWithPhone(100, params, requestTag);
    }

    /**
     * Stores the typed code in a field so the success branch can forward the same value. An empty
     * code shows a toast and sends nothing. phone must already hold a validated number, which
     * onClick ensures.
     */
    private void checkSmsCode() {
        code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(getApplicationContext(), getString(R.string.code_empty));
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("action", "check");
        params.put("type", "reset_pass");
        params.put("check_code", code);
        request.requestSmsCode(101, params);
    }

    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestResult(int requestCode, BaseBean result) {
        // A null reply is ignored, so a countdown started by the send click keeps running.
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case 100:
                // For the send reply, a non-null error object with code "200" counts as success
                // and keeps the countdown running. Any other code cancels it and re-enables the
                // button silently. Only the null-error path also shows the failure toast.
                if (result != null && result.getError() != null) {
                    if(result.getCode().equals("200")) {
                        ToastUtil.showShort(getApplicationContext(), getString(R.string.get_code_success));
                        return;
                    }
                    countDown.cancel();
                    sendMsgBtn.setText(getString(R.string.get_vertify_code));
                    sendMsgBtn.setClickable(true);
                    sendMsgBtn.setBackgroundResource(R.drawable.btn_common_selector);
                    return;
                }
                countDown.cancel();
                sendMsgBtn.setText(getString(R.string.get_vertify_code));
                sendMsgBtn.setClickable(true);
                sendMsgBtn.setBackgroundResource(R.drawable.btn_common_selector);
                ToastUtil.showShort(getApplicationContext(), getString(R.string.get_code_failed));
                break;
            case 101:
                try {
                    // The check reply is cast to SmsBean; a failed cast falls into the empty catch
                    // and nothing is shown.
                    SmsBean bean = (SmsBean) result;
                    if (bean == null || bean.getData() == null) {
                        ToastUtil.showShort(getApplicationContext(), getString(R.string.unknow_error));
                        return;
                    }
                    // A true isResult means the code matched. Phone and code go to
                    // ResetPwdActivity, then finish closes this screen so Back does not return to
                    // it.
                    if (bean.getData().isResult()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", phone);
                        bundle.putString("code", code);
                        ActivityUtil.startActivity(this, ResetPwdActivity.class, bundle);
                        ToastUtil.showShort(getApplicationContext(), "验证成功");
                        finish();
                    } else {
                        ToastUtil.showShort(getApplicationContext(), getString(R.string.code_error));
                    }
                }catch (Exception e){

                }
                break;
            default:
                break;
        }
    }

    /**
     * Network errors are dropped; a countdown started by the send click still runs to its end.
     */
    @Override
    public void onRequestError(VolleyError volleyError, int requestCode) {
    }

    /**
     * Both buttons reread the phone field and check it with isMobileNumber before any request, so
     * an edited number is the one sent and checked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.banner_back) {
            finish();
        } else if (v.getId() == R.id.send_msg) {
            phone = phoneInput.getText().toString();
            if (CommonUtils.isMobileNumber(phone)) {
                sendSmsCode(phone);
                // Starts before the reply arrives; a failed reply in onRequestResult cancels it.
                countDown.start();
            } else {
                ToastUtil.showShort(getApplicationContext(), getString(R.string.phone_error));
            }
        } else if (v.getId() == R.id.next) {
            phone = phoneInput.getText().toString();
            if (CommonUtils.isMobileNumber(phone)) {
                checkSmsCode();
            } else {
                ToastUtil.showShort(getApplicationContext(), getString(R.string.phone_error));
            }
        }

    }
}
