/*
 * Sets a new password for a phone number whose reset code arrives in the intent extras "phone" and
 * "code". The user types the password twice, can toggle both fields between masked and visible,
 * and submits. checkInput validates the input and stores the password, then submitResetPwd sends
 * phone, code and password through an SmsDao with request id 100. The reply reaches
 * onRequestResult, which closes the screen only when the returned data reports success; a null
 * result or a request error shows a failure toast.
 */
package com.jalvonex.zbzfactory.ui.activity.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroVia.PageStatistics;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.LoadingDialog;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.bean.DefaultBean;
import com.jalvonex.zbzfactory.network.SmsDao;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends FactoryBaseActivity implements View.OnClickListener,ResponseListener {

    public static String TAG = "ResetPwdActivity";

    private EditText passwordInput;
    private EditText passwordAgainInput;
    private SmsDao resetPwdApi;
    private LoadingDialog loader;
    /**
     * Starts empty and is overwritten by checkInput before each submit.
     */
    private String password = "";
    private ImageView showPasswordCheck;
    /**
     * resetCode and phone both come from the intent extras and stay null when the activity starts
     * without extras.
     */
    private String resetCode;
    private String phone;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.user_reset_pwd_activity);

        setBanner(getString(R.string.reset_pwd) , this);
        resetPwdApi = new SmsDao();
        resetPwdApi.setListener(this);

        // Without extras, the phone label keeps its layout text and phone and code stay null.
        if(getIntent() != null && getIntent().getExtras() != null){
            phone=getIntent().getExtras().getString("phone");
            resetCode=getIntent().getExtras().getString("code");
            TextView phoneTxt=(TextView)findViewById(R.id.phone_num);
            phoneTxt.setText("当前手机号码：" + phone);
        }

        // Tapping the root layout hides the soft keyboard.
        this.findViewById(R.id.parent).setOnClickListener(this);
        this.findViewById(R.id.submitBtn).setOnClickListener(this);
        passwordInput = (EditText) this.findViewById(R.id.password_new);
        passwordAgainInput = (EditText) this.findViewById(R.id.password_new_again);
        showPasswordCheck = (ImageView) findViewById(R.id.show_password_check);
        showPasswordCheck.setOnClickListener(this);
        findViewById(R.id.show_password_layout).setOnClickListener(this);
    }

    private void hideKeyboard() {
        // Hides the keyboard using the window token of whichever view currently holds focus.
        InputMethodManager inputMgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void togglePasswordVisibility(){
        // The first field's input type serves as the shared state. If it is not the
        // visible-password variation, both fields become visible; otherwise both go back to masked
        // text. After each change the cursor is moved to the end of the typed text, and the check
        // icon mirrors the visible state.
        if (passwordInput.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordInput.setSelection(passwordInput.getText().length());
            passwordAgainInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordAgainInput.setSelection(passwordAgainInput.getText().length());
            showPasswordCheck.setImageResource(R.drawable.icon_check);
            return;
        }
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setSelection(passwordInput.getText().length());
        passwordAgainInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordAgainInput.setSelection(passwordAgainInput.getText().length());
        showPasswordCheck.setImageResource(R.drawable.icon_uncheck);
    }

    public void submitResetPwd() {
        // Request id 100 matches the only handled case in onRequestResult.
        Map<String, String> param = new HashMap<String, String>();
        param.put("phone", phone);
        param.put("action", "reset_pass");
        param.put("reset_pass_code", resetCode);
        param.put("password", password);
        resetPwdApi.requestDefault(100, param);
    }

    private boolean checkInput() {
        // Both checks always run, so a short, mismatched pair marks both fields at once. Example:
        // "abc" and "abd" fail the length test and the equality test.
        boolean isOK = true;
        this.password = passwordInput.getText().toString();
        String passwordAgain = passwordAgainInput.getText().toString();
        if (password.length() < 6) {
            this.passwordInput.setError("密码长度小于6");
            isOK = false;
        }
        if (!password.equals(passwordAgain)) {
            this.passwordAgainInput.setError("两次输入的密码不同");
            isOK = false;
        }
        return isOK;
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
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestResult(int which, BaseBean result) {
        if(result == null){
            ToastUtil.showShort(getApplicationContext(), getString(R.string.reset_pwd_failed));
        } else{
            switch(which){
                case 100:
                    // Success requires non-null data whose isResult() is true; any other reply
                    // leaves the screen open with no message.
                    DefaultBean resetBean=(DefaultBean)result;
                    if(resetBean!=null && resetBean.getData()!=null && resetBean.getData().isResult()){
                        ToastUtil.showShort(getApplicationContext(), getString(R.string.reset_pwd_success));
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestStart(int which) {}

    @Override
    public void onRequestError(VolleyError e, int which) {
        ToastUtil.showShort(getApplicationContext(), getString(R.string.reset_pwd_failed));
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.banner_back){
            ActivityUtil.finishActivity(this);
        }else if (v.getId() == R.id.show_password_layout|| v.getId() == R.id.show_password_check) {
            togglePasswordVisibility();
		}else if (v.getId()==R.id.submitBtn){
            if(checkInput()){
                submitResetPwd();
            }
        }else if(v.getId() == R.id.parent){
            hideKeyboard();
        }
    }
}
