package com.jalroVia.network.volley.dao;

import com.alibaba.fastjson.JSON;
import com.jalroVia.network.volley.ResponseListener;

/**
 * Base of the app's DAOs: holds the screen's listener and parses replies.
 */
public class BaseDao {
    protected ResponseListener mIRequestStatusListener;

    public void setListener(ResponseListener listener) {
        this.mIRequestStatusListener = listener;
    }

    /** null when the text does not map onto clazz */
    protected <T> T parseJsonObject(String json, Class<T> clazz) {
        try {
            // Any failure while parsing, not only bad syntax, is logged and becomes null, so
            // callers check for null.
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
