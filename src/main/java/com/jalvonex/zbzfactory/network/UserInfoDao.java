package com.jalvonex.zbzfactory.network;

import android.text.TextUtils;

import com.jalroVia.network.JsonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.dao.BaseDao;
import com.jalroVia.network.volley.RequestListener;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.bean.FactoryUserBean;
import com.jalvonex.zbzfactory.bean.UserCommentListBean;

import java.io.File;
import java.util.Map;

/**
 * A user's profile and comments. Each request overwrites "api" in the caller's params, which
 * must be non-null and mutable.
 */
public class UserInfoDao extends BaseDao {
    /**
     * The profile of params' user_id (User/GetInfo).
     */
    public void fetchUserCenter(final int requestCode, Map<String, String> params) {
        params.put("api", ApiUrls.userInfoPath);
        JsonUtils.request(params, "UserCenter", new RequestListener<String>() {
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

    /**
     * Updates the profile (User/SetInfo); the reply carries the stored user.
     */
    public void updateUserInfo(final int requestCode, Map<String, String> params, String tag) {
        params.put("api", ApiUrls.setUserInfoPath);
        JsonUtils.request(params, tag, new RequestListener<String>() {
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

    /**
     * Sends the avatar file as the multipart part "avatar", with params as text parts, to
     * User/SetInfo; the reply carries the user with the new avatar URLs.
     */
    public void uploadUserAvatar(final int requestCode, File avatar, Map<String, String> params, String tag) {
        params.put("api", ApiUrls.setUserInfoPath);
        JsonUtils.upload(params, "avatar", avatar, tag, new RequestListener<String>() {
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

    /**
     * A page of another user's comments (Comment/GetOthersComments); isCache is passed on unchanged.
     */
    public void fetchUserReplies(final int requestCode, Map<String, String> params, boolean isCache) {
        params.put("api", ApiUrls.othersCommentsPath);
        JsonUtils.requestCached(params, "UserHomePageActivity", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    UserCommentListBean bean = parseJsonObject(response, UserCommentListBean.class);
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
