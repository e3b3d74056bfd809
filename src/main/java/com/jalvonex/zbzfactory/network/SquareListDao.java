package com.jalvonex.zbzfactory.network;

import android.text.TextUtils;

import com.jalroVia.network.JsonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.dao.BaseDao;
import com.jalroVia.network.volley.RequestListener;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.bean.SquareListBean;

import java.util.Map;

public class SquareListDao extends BaseDao {
    /**
     * The square's grid menus, tagged "SquareTabFragment"; isCache is passed on unchanged.
     */
    public void fetchSquareList(final int requestCode, Map<String, String> params, boolean isCache) {
        params.put("api", ApiUrls.gridMenuPath);
        JsonUtils.requestCached(params, "SquareTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    SquareListBean bean = parseJsonObject(response, SquareListBean.class);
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
        }, isCache);
    }
}
