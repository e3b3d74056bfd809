package com.jalroVia.network;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.jalroVia.BaseApplication;
import com.jalroVia.UserManager;
import com.jalroVia.cache.ApiCache;
import com.jalroVia.config.ApiCacheConfig;
import com.jalroVia.config.ApiParams;
import com.jalroVia.network.volley.RequestListener;
import com.jalroVia.network.volley.toolbox.ApiStringRequest;
import com.jalroVia.network.volley.toolbox.MultipartRequest;
import com.jalroVia.network.volley.toolbox.RequestQueueFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The one way to the API: every request is a POST form to ApiParams.apiPrefix + params "api",
 * carrying the logged-in user's token.
 */
public class JsonUtils {
    private static RequestQueue requestQueue;

    public static void request(Map<String, String> params, String tag, RequestListener<String> listener, Response.ErrorListener errorListener) {
        post(params, tag, listener, errorListener);
    }

    /**
     * With isCache, a reply cached by ApiStringRequest that is younger than the API's cache time
     * (ApiCacheConfig) is served at once instead of asking the server.
     */
    public static void requestCached(Map<String, String> params, String tag, RequestListener<String> listener, Response.ErrorListener errorListener, boolean isCache) {
        if (isCache) {
            // Keyed by toJson(params), which leaves the token out, so the entry is the same for
            // every user.
            String cached = ApiCache.getCacheIfFresh(toJson(params),
                    ApiCacheConfig.getCacheTime(params.get(ApiParams.KEY_API)), BaseApplication.appContext);
            if (cached != null) {
                // Start is reported before the response even here, as RequestListener promises,
                // though nothing is queued.
                listener.onRequestStart();
                listener.onResponse(cached);
                return;
            }
        }
        // A miss or a stale entry falls through to the server.
        post(params, tag, listener, errorListener);
    }

    public static void post(Map<String, String> params, String tag, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        ApiStringRequest request = new ApiStringRequest(Request.Method.POST,
                ApiParams.apiPrefix + params.get(ApiParams.KEY_API), listener, errorListener,
                withToken(params), BaseApplication.appContext);
        // The tag lets a screen cancel its own requests on the shared queue.
        request.setTag(tag);
        // Called before the request is queued, so the start hook comes before any reply or error.
        request.notifyRequestStart();
        getRequestQueue().add(request);
    }

    /** A multipart POST: params as text parts and file as the part fileKey. */
    public static void upload(Map<String, String> params, String fileKey, File file, String tag, RequestListener<String> listener, Response.ErrorListener errorListener) {
        MultipartRequest request = new MultipartRequest(ApiParams.apiPrefix + params.get(ApiParams.KEY_API),
                withToken(params), fileKey, file, listener, errorListener, BaseApplication.appContext);
        request.setTag(tag);
        request.notifyRequestStart();
        getRequestQueue().add(request);
    }

    private static Map<String, String> withToken(Map<String, String> params) {
        // A copy, so the caller's map never gets the token.
        Map<String, String> form = new HashMap<String, String>(params);
        // Logged out, the form goes without a token.
        if (UserManager.isLogin()) {
            form.put("token", UserManager.getToken());
        }
        return form;
    }

    /**
     * The cache key of a request: its params without the token, as JSON with sorted keys, so
     * {"api":"ItemList/GetItems/","page":"2"} is the same key for every user and every map
     * order.
     */
    public static String toJson(Map<String, String> params) {
        // TreeMap sorts by key, so map order never changes the key. It is also a copy, so removing
        // the token leaves params as it was.
        Map<String, String> sorted = new TreeMap<String, String>(params);
        sorted.remove("token");
        return JSON.toJSONString(sorted);
    }

    /** null when json does not map onto clazz */
    public static Object fromJson(String json, Class<?> clazz) {
        return ApiStringRequest.parseObject(json, clazz);
    }

    /**
     * Synchronized so two first callers do not build two queues.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = RequestQueueFactory.createRequestQueue(BaseApplication.appContext);
        }
        return requestQueue;
    }
}
