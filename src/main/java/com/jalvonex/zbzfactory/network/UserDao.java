/*
 * Requests the account endpoint and parses the reply into FactoryUserBean, whose data holds a
 * result flag and the user profile. It writes "api" into the caller's map and sends the request
 * without caching under "LOGIN_TAG". It forwards start, result and error to
 * mIRequestStatusListener with requestCode, and reports an empty body as a null result.
 */
package com.jalvonex.zbzfactory.network;

import android.text.TextUtils;

import com.jalroVia.network.JsonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.dao.BaseDao;
import com.jalroVia.network.volley.RequestListener;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.bean.FactoryUserBean;

import java.util.Map;

public class UserDao extends BaseDao {
    public void requestUser(final int requestCode, Map<String, String> params) {
        params.put("api", ApiUrls.accountPath);
        // SmsDao.requestDefault hits the same accountPath api but is tagged RegisterActivity.TAG
        // and parses only a DefaultBean.
        JsonUtils.request(params, "LOGIN_TAG", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    // Even a non-null FactoryUserBean may carry data whose result is false or
                    // whose user_info is null, so callers check those too.
                    FactoryUserBean factoryUserBean = parseJsonObject(response, FactoryUserBean.class);
                    mIRequestStatusListener.onRequestResult(requestCode, factoryUserBean);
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
