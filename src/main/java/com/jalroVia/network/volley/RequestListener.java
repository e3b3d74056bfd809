package com.jalroVia.network.volley;

import com.android.volley.Response;

/**
 * A Volley listener with the hook onRequestStart(), which ApiStringRequest calls as the request
 * is queued (and JsonUtils as a cached reply is served), so the response or error comes after it.
 */
public abstract class RequestListener<T> implements Response.Listener<T> {

    /**
     * Empty by default; override to show progress before the reply arrives.
     */
    public void onRequestStart() {
    }
}
