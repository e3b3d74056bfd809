package com.jalvonex.zbzfactory.network;

import android.text.TextUtils;

import com.jalroVia.network.JsonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.RequestListener;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.bean.FactoryUserBean;
import com.jalvonex.zbzfactory.ui.activity.user.RegisterActivity;

import java.util.Map;

/**
 * Registration: the SMS code (SmsDao's) and the account. The account request uses
 * RegisterActivity.TAG and overwrites "api" in the caller's params.
 */
public class AccountDao extends SmsDao {
    /**
     * Registers through accountPath; the reply carries the new user with its token.
     */
    public void requestRegister(final int requestCode, Map<String, String> params) {
        params.put("api", ApiUrls.accountPath);
        JsonUtils.request(params, RegisterActivity.TAG, new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    FactoryUserBean bean = parseJsonObject(response, FactoryUserBean.class);
                    mIRequestStatusListener.onRequestResult(requestCode, bean);
                }
            }

            @Override
            public void onRequestStart() {
                mIRequestStatusListener.onRequestStart(requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onRequestError(error, requestCode);
            }
        });
    }
}
