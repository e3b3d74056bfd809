package com.veldetia.support.lib.autoScrollViewpager;

import com.jalroVia.bean.BaseBean;

import java.util.ArrayList;

/**
 * The banner adverts (AdList/GetAds).
 */
public class AdvertListBean extends BaseBean {
    /**
     * Stays null until setData is called.
     */
    private ArrayList<AdvertItemBean> data;

    public ArrayList<AdvertItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<AdvertItemBean> data) {
        this.data = data;
    }

    /**
     * goto_target is "item" or "web"; goto_param is a JSON text that parses as AdvertParamBean.
     */
    public static class AdvertItemBean {
        private String title;
        private String pic_ad;
        private String goto_target;
        /**
         * Kept as text: parse it as AdvertParamBean before reading itemid or url.
         */
        private String goto_param;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPic_ad() {
            return pic_ad;
        }

        public void setPic_ad(String pic_ad) {
            this.pic_ad = pic_ad;
        }

        public String getGoto_target() {
            return goto_target;
        }

        public void setGoto_target(String goto_target) {
            this.goto_target = goto_target;
        }

        public String getGoto_param() {
            return goto_param;
        }

        public void setGoto_param(String goto_param) {
            this.goto_param = goto_param;
        }
    }

    /**
     * Where a goto leads: itemid for "item", url for "web".
     */
    public static class AdvertParamBean {
        private String itemid;
        private String url;

        public String getItemid() {
            return itemid;
        }

        public void setItemid(String itemid) {
            this.itemid = itemid;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
