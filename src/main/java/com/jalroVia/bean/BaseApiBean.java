package com.jalroVia.bean;

import java.util.ArrayList;

/**
 * config/serverApiTime.json: {"data":[{"api":"Menu/GetNavMenu/","time":3600},...]}, cache time in
 * seconds for each API path.
 */
public class BaseApiBean {
    /**
     * Null until setData is called or the JSON sets "data".
     */
    private ArrayList<BaseApiMasterBean> data;

    public ArrayList<BaseApiMasterBean> getData() {
        return data;
    }

    public void setData(ArrayList<BaseApiMasterBean> data) {
        this.data = data;
    }

    /**
     * One entry: an API path and its cache time.
     */
    public static class BaseApiMasterBean {
        private String api;
        /**
         * Seconds, as in {"time":3600}.
         */
        private int time;

        public String getApi() {
            return api;
        }

        public void setApi(String api) {
            this.api = api;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
