/*
 * Shows the about screen. For a logged-in user it fills in the nickname and a line counting the
 * days the app has been in use, with the day number drawn in a second theme colour. A logged-out
 * user sees neither view. onResume hides any open soft keyboard. Clicks on the duty view open
 * WebViewActivity on the disclaimer page, and clicks on banner_back finish the activity. setBanner
 * receives this activity as its second argument.
 */
package com.jalvonex.zbzfactory.ui.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalroVia.UserManager;
import com.jalroVia.config.ApiParams;
import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.NetworkUtil;
import com.jalroVia.ui.WebViewActivity;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.base.UserSession;

/**
 * 关于我们
 */
public class AboutUsActivity extends FactoryBaseActivity implements View.OnClickListener {

    private TextView nicknameView;
    private TextView useTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zbzfactory_about_us_activity);
        setBanner(this.getString(R.string.about), this);
        initViews();
    }

    private void initViews() {
        this.nicknameView = (TextView) findViewById(R.id.nickname);
        this.useTimeView = (TextView) findViewById(R.id.use_time);
        if (UserSession.isLogin()) {
            // Adds one so the day of registration counts as day one: 0 registered days shows 1,
            // and 11 shows 12.
            Long time = UserSession.getRegisteredDays() + 1L;
            // With a null attribute set, the colours are read from the current theme's
            // BaseColorTheme values. The colour resources t_1 and t_7 are the fallback when the
            // theme leaves an attribute unset.
            TypedArray typedArray = this.obtainStyledAttributes(null, R.styleable.BaseColorTheme);
            int textColor = typedArray.getColor(R.styleable.BaseColorTheme_t_1, getResources().getColor(R.color.t_1));
            int dayCountColor = typedArray.getColor(R.styleable.BaseColorTheme_t_7, getResources().getColor(R.color.t_7));
            // The TypedArray must be recycled once both colours are read, and before anything else
            // uses it.
            typedArray.recycle();
            String text = "掌百知已经陪伴您" + time + "天了";
            SpannableString spannableString = new SpannableString(text);
            // There are three colour spans: the prefix and the trailing suffix in textColor, and
            // the day count in dayCountColor. With time 12 the ranges are [0,8), [8,10) and [10,12).
            spannableString.setSpan(new ForegroundColorSpan(textColor), 0, "掌百知已经陪伴您".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The end index comes from the prefix plus the number, so a day count with more digits
            // widens only this middle span.
            spannableString.setSpan(new ForegroundColorSpan(dayCountColor), "掌百知已经陪伴您".length(), ("掌百知已经陪伴您" + time).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(textColor), ("掌百知已经陪伴您" + time).length(), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.useTimeView.setText(spannableString);
            // This relies on getUser() returning a user whenever UserSession reports a
            // login.
            this.nicknameView.setText(UserManager.getUser().getNickname());
        } else {
            // Both views are hidden rather than cleared, so no empty placeholder line remains for
            // a guest.
            this.nicknameView.setVisibility(View.GONE);
            this.useTimeView.setVisibility(View.GONE);
        }
        // Runs in both branches, so the disclaimer link works whether or not the user is logged
        // in.
        findViewById(R.id.duty).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the focus and its window token are checked, because hideSoftInputFromWindow needs a
        // real token and getCurrentFocus may return null.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 隐藏键盘
        hideSoftInput();
        if (v.getId() == R.id.duty) {
            Bundle extras = new Bundle();
            // The URL is built from three parts in order: the API prefix, the duty_url string
            // resource and the app package name.
            extras.putString("PARAM_WEBURL", ApiParams.apiPrefix + getString(R.string.duty_url) + AppConfig.packageName);
            extras.putString("PARAM_TITLE", getString(R.string.duty));
            ActivityUtil.startActivity(this, WebViewActivity.class, extras);
        } else if (v.getId() == R.id.banner_back) {
            // Reached when banner_back is clicked, presumably because setBanner registered this
            // activity as its listener.
            ActivityUtil.finishActivity(this);
        }
    }
}
