package com.jalvonex.zbzfactory.bean;

import com.jalroVia.bean.BaseBean;

import java.util.ArrayList;

/**
 * The news catalogs (Menu/GetNavMenu), one tab each.
 */
public class CataListBean extends BaseBean {
    /**
     * One entry per catalog, in the server's order.
     */
    private ArrayList<CataItemBean> data;

    public ArrayList<CataItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<CataItemBean> data) {
        this.data = data;
    }

    /**
     * One catalog: id and name as the server sends them; the name labels the tab.
     */
    public static class CataItemBean {
        private String id;
        private String name;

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
    }
}
