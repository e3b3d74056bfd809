/*
 * Loads the two data sets for the discovery screen, ads and discovery items, through
 * JsonUtils.requestCached under the tag "DiscoveryFragment". Each method writes "api" into the
 * caller's map and passes isCache through unchanged. It forwards start, result and error to
 * mIRequestStatusListener with the caller's requestCode. An empty body becomes a null result;
 * otherwise the body is parsed into AdvertListBean or DiscoveryListBean.
 */
package com.jalvonex.zbzfactory.network;

import android.text.TextUtils;

import com.jalroVia.network.JsonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.dao.BaseDao;
import com.jalroVia.network.volley.RequestListener;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.bean.DiscoveryListBean;
import com.veldetia.support.lib.autoScrollViewpager.AdvertListBean;

import java.util.Map;

public class DiscoveryDao extends BaseDao {
    /**
     * Apart from the tag, it behaves exactly like ContentDao.requestAdvertList: same api, same
     * bean, same null handling.
     */
    public void requestAdverts(final int requestCode, Map<String, String> params, Boolean isCache) {
        params.put("api", ApiUrls.adsPath);
        JsonUtils.requestCached(params, "DiscoveryFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    // AdvertListBean comes from the autoScrollViewpager support library rather
                    // than this app's bean package.
                    AdvertListBean advertListBean = parseJsonObject(response, AdvertListBean.class);
                    mIRequestStatusListener.onRequestResult(requestCode, advertListBean);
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
        }, isCache);
    }

    public void requestDiscovery(final int requestCode, Map<String, String> params, Boolean isCache) {
        // discoveriesPath responses are parsed into DiscoveryListBean, whose items carry the
        // title, picture and goto fields.
        params.put("api", ApiUrls.discoveriesPath);
        JsonUtils.requestCached(params, "DiscoveryFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    // A null result here means an empty body, not a failed request; failures
                    // arrive through onRequestError.
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    DiscoveryListBean discoveryBean = parseJsonObject(response, DiscoveryListBean.class);
                    mIRequestStatusListener.onRequestResult(requestCode, discoveryBean);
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
        }, isCache);
    }
}
