package com.jalvonex.zbzfactory.bean;

import com.jalroVia.bean.BaseBean;

import java.util.ArrayList;

/**
 * The square's grid menus (Menu/GetGridMenu), each under its parent menu.
 */
public class SquareListBean extends BaseBean {
    private ArrayList<SquareItemBean> data;

    public ArrayList<SquareItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<SquareItemBean> data) {
        this.data = data;
    }

    /**
     * parent_id is a numeric String; update_time is seconds since the epoch, "0" when never updated.
     */
    public static class SquareItemBean {
        private String id;
        private String name;
        private String parent_id;
        private String parent_name;
        private String image_url;
        private String update_time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getParent_name() {
            return parent_name;
        }

        public void setParent_name(String parent_name) {
            this.parent_name = parent_name;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }
    }
}
