package com.jalvonex.zbzfactory.bean;

import com.jalroVia.bean.BaseBean;

import java.util.ArrayList;

/**
 * A page of news items (ItemList/GetItems, ItemList/Search, UserAction/GetMyActionObjects).
 */
public class NewsListBean extends BaseBean {
    private ArrayList<NewsItemBean> data;

    public ArrayList<NewsItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<NewsItemBean> data) {
        this.data = data;
    }

    /**
     * The counts good and comment are Strings, as is publish (seconds since the epoch).
     */
    public static class NewsItemBean {
        private String id;
        private String title;
        private String author;
        private String desc;
        private String publish;
        private String good;
        private String comment;
        private ArrayList<String> pics_url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getPublish() {
            return publish;
        }

        public void setPublish(String publish) {
            this.publish = publish;
        }

        public String getGood() {
            return good;
        }

        public void setGood(String good) {
            this.good = good;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public ArrayList<String> getPics_url() {
            return pics_url;
        }

        public void setPics_url(ArrayList<String> pics_url) {
            this.pics_url = pics_url;
        }
    }
}
