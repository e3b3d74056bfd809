/*
 * Sends the registration-flow requests without caching, tagging them all with
 * RegisterActivity.TAG. Two methods ask for an SMS code via smsCodePath and parse an SmsBean. The
 * third sends accountPath and parses a DefaultBean. Each writes "api" into the caller's map,
 * overwriting any earlier value. Each reports start, result or error to mIRequestStatusListener
 * with the caller's requestCode. An empty body becomes a null result.
 */
package com.jalvonex.zbzfactory.network;

import android.text.TextUtils;

import com.jalroVia.network.JsonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.dao.BaseDao;
import com.jalroVia.network.volley.RequestListener;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.bean.DefaultBean;
import com.jalvonex.zbzfactory.bean.SmsBean;
import com.jalvonex.zbzfactory.ui.activity.user.RegisterActivity;

import java.util.Map;

public class SmsDao extends BaseDao {
    /**
     * The request carries only what params holds plus the api entry. It sends the same api and
     * parses the same SmsBean as requestSmsCode.
     */
    public void requestSmsWithPhone(final int requestCode, Map<String, String> params, String cellPhoneNum) {
        params.put("api", ApiUrls.smsCodePath);
        // The tag is the constant from RegisterActivity, not a literal like the other DAOs use, so
        // all three calls here share it.
        JsonUtils.request(params, RegisterActivity.TAG, new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    // The listener receives an SmsBean, or null for an empty body, and must check
                    // which before reading it.
                    SmsBean bean = parseJsonObject(response, SmsBean.class);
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

    public void requestSmsCode(final int requestCode, Map<String, String> params) {
        // smsCodePath is the same api used by requestSmsWithPhone, so the two differ only in their
        // signature.
        params.put("api", ApiUrls.smsCodePath);
        JsonUtils.request(params, RegisterActivity.TAG, new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    SmsBean bean = parseJsonObject(response, SmsBean.class);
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

    public void requestDefault(final int requestCode, Map<String, String> params) {
        // It sends the same accountPath api as UserDao.requestUser but parses only a DefaultBean,
        // so no user profile is returned from this call.
        params.put("api", ApiUrls.accountPath);
        JsonUtils.request(params, RegisterActivity.TAG, new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    DefaultBean defaultBean = parseJsonObject(response, DefaultBean.class);
                    // This success path and the null path both end in onRequestResult; only
                    // onErrorResponse reports a network failure.
                    mIRequestStatusListener.onRequestResult(requestCode, defaultBean);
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
