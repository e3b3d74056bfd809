/*
 * Sends comment-related requests and reports each outcome to the mIRequestStatusListener inherited
 * from BaseDao. Each method first writes the "api" entry into the caller's map, then hands it to
 * JsonUtils.request, or to requestCached when the method takes isCache. Start, result and error
 * events are all passed on with the caller's requestCode, so one listener can tell concurrent
 * calls apart. An empty body is reported as a null result, not as an error. Any other body is
 * parsed with parseJsonObject into the bean class that belongs to that endpoint.
 */
package com.jalvonex.zbzfactory.network;

import android.text.TextUtils;

import com.jalroVia.network.JsonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.dao.BaseDao;
import com.jalroVia.network.volley.RequestListener;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.bean.CommentListBean;
import com.jalvonex.zbzfactory.bean.DefaultBean;
import com.jalvonex.zbzfactory.bean.UserCommentListBean;

import java.util.Map;

public class CommentDao extends BaseDao {
    /**
     * params must be a non-null, mutable map. The put adds or overwrites "api" in the caller's own
     * map, and the caller sees that change after the call.
     */
    public void requestAddComment(final int requestCode,Map<String,String>params) {
        params.put("api", ApiUrls.addCommentPath);
        JsonUtils.request(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    // An empty body still goes through onRequestResult, so the listener must
                    // null-check the result before using it as a DefaultBean.
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    DefaultBean bean = parseJsonObject(response, DefaultBean.class);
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
                // Network failures skip onRequestResult completely; the listener only receives the
                // VolleyError together with requestCode.
                mIRequestStatusListener.onRequestError(error, requestCode);
            }
        });
    }

    /**
     * Same flow as requestAddComment but goes through requestCached, passing isCache on unchanged.
     */
    public void requestCommentList(final int requestCode, Map<String,String>params, boolean isCache) {
        params.put("api", ApiUrls.objectCommentsPath);
        JsonUtils.requestCached(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    // Parsed as CommentListBean, unlike the DefaultBean used by the add and status
                    // calls.
                    CommentListBean bean = parseJsonObject(response, CommentListBean.class);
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

    public void requestStatus(final int requestCode,Map<String,String>params) {
        // Uses the same addActionPath api and DefaultBean parsing as
        // ContentDao.requestActionStatus, so the two send equivalent requests apart from their
        // tag.
        params.put("api", ApiUrls.addActionPath);
        JsonUtils.request(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    DefaultBean bean = parseJsonObject(response, DefaultBean.class);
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
     * The current user's comments or the replies to them: api is ApiUrls.myCommentsPath or
     * ApiUrls.toMyCommentsPath. Cached like requestCommentList.
     */
    public void requestUserComments(final int requestCode, String api, Map<String,String>params, boolean isCache) {
        // Whatever api the caller passes overwrites any "api" already in params. It is the only
        // method here that does not fix the endpoint itself.
        params.put("api", api);
        // It is tagged "UserReplyFragment", while every other method in this class uses
        // "NewsTabFragment".
        JsonUtils.requestCached(params, "UserReplyFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    // The body is parsed as UserCommentListBean whichever of the two api paths was
                    // requested.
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
