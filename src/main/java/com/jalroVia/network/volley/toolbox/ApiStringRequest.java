/*
 * A Volley request that turns the response body into a string, decoding it with the charset named
 * in the response headers. On delivery it logs the body and reads the "code" field of its JSON. A
 * listed non-200 code shows a short toast. Code "200" with a "data" field stores the body in
 * ApiCache, keyed by the JSON of the parameter map. Either way the string then goes on to the
 * listener. The map given to a constructor is returned by getParams, and AppState debug flags echo
 * the url and params to a toast or the log.
 */
package com.jalroVia.network.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jalroVia.cache.ApiCache;
import com.jalroVia.config.AppState;
import com.jalroVia.logging.LogUtil;
import com.jalroVia.logging.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalroVia.network.JsonUtils;
import com.jalroVia.network.volley.RequestListener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class ApiStringRequest extends Request<String> {

    /**
     * Receives each delivered string. It may also be a RequestListener, which notifyRequestStart
     * checks for.
     */
    private final Response.Listener<String> listener;
    /**
     * Stays null when the request is built by a constructor without a map. It is returned by
     * getParams and serialized as the cache key.
     */
    private Map<String, String> params;
    /**
     * Used for every toast and for the ApiCache write.
     */
    private Context context;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener
     */
    public ApiStringRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Context context) {
        super(method, url, errorListener);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Debug echo: each entry is appended as "key=value&" in the map's key order, so {a=1, b=2}
     * gives "a=1&b=2&". It is toasted when toastDebugMode is also on, otherwise logged as an
     * error.
     */
    public ApiStringRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Map<String, String> params, Context context) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.context = context;
        if (AppState.debugMode) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String str : this.params.keySet()) {
                stringBuilder.append(str + "=" + this.params.get(str) + "&");
            }
            if (AppState.toastDebugMode) {
                ToastUtil.showLong(context, " url=" + url + "   parsms=" + stringBuilder.toString());
            } else {
                LogUtil.error(" url=" + url + "   parsms=" + stringBuilder.toString());
            }
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returns the map as given, possibly null. Volley encodes it into the body for POST and
        // PUT.
        return this.params;
    }

    /**
     * Creates a new GET request.
     *
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener
     */
    public ApiStringRequest(String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Context context) {
        // 0 = GET
        this(Request.Method.GET, url, listener, errorListener, context);

    }

    /**
     * Code handling runs before the listener, so for a 200 body with data the ApiCache entry is
     * written before the listener sees the string.
     */
    @Override
    protected void deliverResponse(String response) {
        LogUtil.error("response=" + response);

        handleResponseCode(response);

        listener.onResponse(response);

    }

    /**
     * optString returns "" for a missing key, so a body without "code" ends at the empty check and
     * neither toasts nor caches. A body that is not a JSON object throws in the constructor and is
     * caught below.
     */
    private void handleResponseCode(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String responseCode = jsonObject.optString("code");
            String errorMessage = jsonObject.optString("error");

            if (!"200".equals(responseCode)) {

                // The empty check runs only inside the non-200 branch. Any code not listed below,
                // for example "5000", falls through with no toast.
                if (TextUtils.isEmpty(responseCode))
                    return;
                if (responseCode.equals("4001")) {
                    ToastUtil.showShort(context, "手机号码格式错误");
                } else if (responseCode.equals("4002")) {
                    ToastUtil.showShort(context, "此手机发送短信数达到上限");
                } else if (responseCode.equals("4003")) {
                    ToastUtil.showShort(context, "短信发送过频繁，请稍后再试");
                } else if (responseCode.equals("4004")) {
                    ToastUtil.showShort(context, "暂无访问权限");
                } else if (responseCode.equals("4005")) {
                    ToastUtil.showShort(context, "短信验证码发送失败");
                } else if (responseCode.equals("4006")) {
                    ToastUtil.showShort(context, "请求失败");
                } else if (responseCode.equals("4007")) {
                    ToastUtil.showShort(context, "文件类型错误，请重试");
                } else if (responseCode.equals("4008")) {
                    ToastUtil.showShort(context, "昵称未填写");
                } else if (responseCode.equals("4009")) {
                    ToastUtil.showShort(context, "昵称已存在，请修改后重试");
                } else if (responseCode.equals("4013")) {
                    ToastUtil.showShort(context, "请填写短信验证码");
                } else if (responseCode.equals("4015")) {
                    ToastUtil.showShort(context, "短信验证码错误");
                } else if (responseCode.equals("4016")) {
                    ToastUtil.showShort(context, "密码格式错误");
                } else if (responseCode.equals("4017")) {
                    ToastUtil.showShort(context, "请填写密码");
                } else if (responseCode.equals("4018")) {
                    ToastUtil.showShort(context, "暂无操作权限");
                } else if (responseCode.equals("4021")) {
                    ToastUtil.showShort(context, "该手机号码已存在");
                } else if (responseCode.equals("4022")) {
                    ToastUtil.showShort(context, "请求对象不存在");
                } else if (responseCode.equals("4023")) {
                    ToastUtil.showShort(context, "请求对象不存在");
                } else if (responseCode.equals("4028")) {
                    ToastUtil.showShort(context, "请求对象不存在");
                } else if (responseCode.equals("4037")) {
                    ToastUtil.showShort(context, "上传失败，文件太大，请重试");
                } else if (responseCode.equals("4038")) {
                    ToastUtil.showShort(context, "文件类型错误，请重试");
                } else if (responseCode.equals("4039")) {
                    ToastUtil.showShort(context, "图像分辨率不符合要求，请重试");
                } else if (responseCode.equals("4040")) {
                    ToastUtil.showShort(context, "密码错误，请重试");
                } else if (responseCode.equals("4041")) {
                    ToastUtil.showShort(context, "请选择上传文件");
                } else if (responseCode.equals("4045")) {
                    ToastUtil.showShort(context, "版本格式错误");
                } else if (responseCode.equals("4046")) {
                    ToastUtil.showShort(context, "评论失败，请重试");
                } else if (responseCode.equals("4047")) {
                    ToastUtil.showShort(context, "两次评论之间时间间隔太短");
                } else if (responseCode.equals("4048")) {
                    ToastUtil.showShort(context, "亲，不能评论自己哦");
                } else if (responseCode.equals("4049")) {
                    ToastUtil.showShort(context, "不能引用不同文章的评论");
                }
            } else if ("200".equals(responseCode)) {
                // Reached only for code "200". handleSuccess parses the body a second time and
                // decides about caching.
                handleSuccess(response, context);
            }

        } catch (Exception e) {
            // Parse or toast failures are swallowed here, so deliverResponse still goes on to call
            // the listener.
            e.printStackTrace();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Errors go straight to Volley's base handling, which calls the error listener. No toast
        // or cache write happens for them.
        super.deliverError(error);
    }

    /**
     * The hook that tells a RequestListener its request is under way; JsonUtils calls it as it
     * queues the request, so the result or error comes after it.
     */
    public void notifyRequestStart() {
        // Any listener that is not a RequestListener gets no start notice.
        if (listener instanceof RequestListener) ((RequestListener<String>) listener).onRequestStart();
    }

    @Override
    public String getCacheKey() {
        // Both Volley's disk cache and ApiCache use this key. It depends only on the parameters,
        // not the URL, so requests whose maps serialize alike share one key.
        return JsonUtils.toJson(params);
    }

    public void handleSuccess(String response, Context context) {
        try {

            // Only when both debug flags are set: logs under the tag "TAG" and toasts the full
            // body.
            if (AppState.debugMode && AppState.toastDebugMode) {//配置吐司和打印日志
                LogUtil.infoTagged("TAG", "response : \n" + response);
                Toast.makeText(context, response, Toast.LENGTH_LONG).show();
            }
            JSONObject jsonObject = new JSONObject(response);

            // Re-checks for code "200". A 200 body without a "data" key is not cached; a "data"
            // key holding JSON null still counts as present.
            if (jsonObject == null || jsonObject.optString("code") == null || !jsonObject.optString("code").equals("200")) {
            } else if (jsonObject.has("data")) {
                // Stores the raw body string, not just the data part.
                ApiCache.putCache(getCacheKey(), response, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing when fastjson cannot map json onto clazz.
     */
    public static Object parseObject(String json, Class<?> clazz) {
        Object object = null;
        try {
            object = JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the Content-Type charset, or Volley's default when the header names none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            parsed = new String(response.data);
        }
        // The parsed cache headers let Volley's disk cache honour the server's caching rules for
        // this key.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

}
