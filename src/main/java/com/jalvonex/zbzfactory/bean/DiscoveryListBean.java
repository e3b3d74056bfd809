/*
 * Response model for the discovery list, parsed from JSON by DiscoveryDao.requestDiscovery with
 * parseJsonObject. It wraps a list of items in a BaseBean. Each item keeps six plain string fields
 * behind simple getters and setters.
 */
package com.jalvonex.zbzfactory.bean;

import com.jalroVia.bean.BaseBean;

import java.util.ArrayList;

public class DiscoveryListBean extends BaseBean {
    /**
     * Stays null until it is set or filled by parsing. The getter returns this list itself, so
     * changes a caller makes to it show up in this bean.
     */
    private ArrayList<DiscoveryItemBean> data;

    public ArrayList<DiscoveryItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<DiscoveryItemBean> data) {
        this.data = data;
    }

    /**
     * All six fields are Strings, including modified, so any date or number handling is left to
     * the code that reads them.
     */
    public static class DiscoveryItemBean {
        private String id;
        private String title;
        private String pic_discovery;
        private String modified;
        private String goto_target;
        private String goto_param;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPic_discovery() {
            return pic_discovery;
        }

        public void setPic_discovery(String pic_discovery) {
            this.pic_discovery = pic_discovery;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * goto_target and goto_param are only stored and returned here; nothing in this class
         * checks or combines them.
         */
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

        public String getModified() {
            return modified;
        }

        public void setModified(String modified) {
            this.modified = modified;
        }
    }
}
