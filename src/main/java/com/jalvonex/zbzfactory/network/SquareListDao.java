package com.jalvonex.zbzfactory.network;

import android.text.TextUtils;

import com.jalroVia.network.JsonUtils;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.dao.BaseDao;
import com.jalroVia.network.volley.n;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.bean.SquareListBean;

import java.util.Map;

public class SquareListDao extends BaseDao {
    /**
     * The square's grid menus, tagged "SquareTabFragment"; isCache is passed on unchanged.
     */
    public void fetchSquareList(final int requestCode, Map<String, String> params, boolean isCache) {
        params.put("api", ApiUrls.gridMenuPath);
        JsonUtils.requestCached(params, "SquareTabFragment", new n.b<String>() {
            @Override
            public void a(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    SquareListBean bean = parseJsonObject(response, SquareListBean.class);
                    mIRequestStatusListener.onRequestResult(requestCode, bean);
                }
            }

            @Override
            public void a() {
                mIRequestStatusListener.onRequestFinish(requestCode);
            }
        }, new n.a() {
            @Override
            public void a(VolleyError error) {
                mIRequestStatusListener.onRequestError(error, requestCode);
            }
        }, isCache);
    }
}
