/*
 * Sends the content requests: category menu, item lists, search, ads, and adding, removing or
 * listing user actions on items. Every method sets "api" in the caller's map and calls JsonUtils,
 * then forwards start, result and error to mIRequestStatusListener with the caller's requestCode.
 * Reads go through requestCached with the caller's isCache. The add and delete action calls use
 * the uncached request. An empty body is reported as a null result; other bodies are parsed into
 * the bean for that endpoint. Three methods return NewsListBean and differ only in api:
 * requestNews, requestNewsPage and requestNewsSearch.
 */
package com.jalvonex.zbzfactory.network;

import android.text.TextUtils;

import com.jalroVia.network.JsonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalroVia.network.volley.dao.BaseDao;
import com.jalroVia.network.volley.RequestListener;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.bean.CataListBean;
import com.jalvonex.zbzfactory.bean.DefaultBean;
import com.jalvonex.zbzfactory.bean.NewsListBean;
import com.jalvonex.zbzfactory.bean.UserDegreeBean;
import com.veldetia.support.lib.autoScrollViewpager.AdvertListBean;

import java.util.Map;

public class ContentDao extends BaseDao {
    /**
     * isCache here is a boxed Boolean, while CommentDao passes a primitive; either way it reaches
     * requestCached unchanged.
     */
    public void requestCatalogs(final int requestCode, Map<String, String> params, Boolean isCache) {
        params.put("api", ApiUrls.navMenuPath);
        JsonUtils.requestCached(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    // The menu response is parsed as CataListBean; an empty body yields null
                    // instead.
                    CataListBean catalogs = parseJsonObject(response, CataListBean.class);
                    mIRequestStatusListener.onRequestResult(requestCode, catalogs);
                }
            }

            // This override only forwards requestCode to onRequestStart and passes no response
            // data.
            @Override
            public void onRequestStart() {
                mIRequestStatusListener.onRequestStart(requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures never reach onRequestResult, so a listener waiting for a result must
                // also handle onRequestError for the same requestCode.
                mIRequestStatusListener.onRequestError(error, requestCode);
            }
        }, isCache);
    }

    public void requestNews(final int requestCode, Map<String, String> params, Boolean isCache) {
        // itemListPath fills the same NewsListBean shape as the search and my-actions lists, so
        // one list consumer can handle all three.
        params.put("api", ApiUrls.itemListPath);
        JsonUtils.requestCached(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    NewsListBean newsListBean = parseJsonObject(response, NewsListBean.class);
                    mIRequestStatusListener.onRequestResult(requestCode, newsListBean);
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

    /**
     * 获取用户的点赞状态
     */
    public void requestUserDegree(final int requestCode, Map<String, String> params, Boolean isCache) {
        params.put("api", ApiUrls.itemActionsPath);
        JsonUtils.requestCached(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    // The body is parsed as UserDegreeBean, the only call in this class that uses
                    // it.
                    UserDegreeBean userDegreeBean = parseJsonObject(response, UserDegreeBean.class);
                    mIRequestStatusListener.onRequestResult(requestCode, userDegreeBean);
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

    /**
     * 可用于点赞，关注，收藏，喜欢
     */
    public void requestActionStatus(final int requestCode, Map<String, String> params) {
        // It is not cached, so every call reaches the server. It is paired with
        // requestOperationStatus, which sends deleteActionPath with otherwise identical handling,
        // so which api is set decides whether an action is added or removed.
        params.put("api", ApiUrls.addActionPath);
        JsonUtils.request(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    // The listener gets a DefaultBean, or null for an empty body, and must inspect
                    // it to learn whether the action succeeded.
                    DefaultBean defaultBean = parseJsonObject(response, DefaultBean.class);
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

    /**
     * 可用于点赞，关注，收藏，喜欢
     */
    public void requestOperationStatus(final int requestCode, Map<String, String> params) {
        // Uses deleteActionPath; the parameters come entirely from the caller.
        params.put("api", ApiUrls.deleteActionPath);
        JsonUtils.request(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    DefaultBean defaultBean = parseJsonObject(response, DefaultBean.class);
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

    /**
     * 可用于点赞，关注，收藏，喜欢
     */
    public void requestNewsPage(final int requestCode, Map<String, String> params, Boolean isCache) {
        // Despite sharing the Javadoc of the action calls, this one reads rather than writes: it
        // fetches myActionObjectsPath through the cache and parses a NewsListBean.
        params.put("api", ApiUrls.myActionObjectsPath);
        JsonUtils.requestCached(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    NewsListBean newsListBean = parseJsonObject(response, NewsListBean.class);
                    mIRequestStatusListener.onRequestResult(requestCode, newsListBean);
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

    /**
     * 搜索的时候获取到list
     */
    public void requestNewsSearch(final int requestCode, Map<String, String> params, Boolean isCache) {
        // The search terms must already be in params; only "api" is added here.
        params.put("api", ApiUrls.searchPath);
        JsonUtils.requestCached(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
                    NewsListBean newsListBean = parseJsonObject(response, NewsListBean.class);
                    mIRequestStatusListener.onRequestResult(requestCode, newsListBean);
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

    public void requestAdvertList(final int requestCode, Map<String, String> params, Boolean isCache) {
        // It uses the same adsPath api and AdvertListBean parsing as DiscoveryDao.requestAdverts,
        // with the tag "NewsTabFragment" instead of "DiscoveryFragment".
        params.put("api", ApiUrls.adsPath);
        JsonUtils.requestCached(params, "NewsTabFragment", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    mIRequestStatusListener.onRequestResult(requestCode, null);
                } else {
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

}
