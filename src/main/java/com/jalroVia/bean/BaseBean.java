package com.jalroVia.bean;

/**
 * Common part of every API reply: {"code":"200","error":"",...}.
 */
public class BaseBean {
    /**
     * Kept as text, so compare with "200", not 200.
     */
    private String code;
    private String error;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
