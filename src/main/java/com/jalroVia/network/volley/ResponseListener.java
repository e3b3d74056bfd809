package com.jalroVia.network.volley;

import com.android.volley.VolleyError;
import com.jalroVia.bean.BaseBean;

/**
 * What a DAO reports to its screen. onRequestStart comes first, as the request is queued (or
 * served from the cache); onRequestResult or onRequestError follows.
 */
public interface ResponseListener {
    /**
     * requestCode tells the screen which of its requests this result belongs to.
     */
    void onRequestResult(int requestCode, BaseBean result);

    void onRequestStart(int requestCode);

    /**
     * Comes in place of onRequestResult, with the same requestCode.
     */
    void onRequestError(VolleyError error, int requestCode);
}
