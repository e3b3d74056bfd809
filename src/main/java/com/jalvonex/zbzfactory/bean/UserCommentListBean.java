package com.jalvonex.zbzfactory.bean;

import com.jalroVia.bean.BaseBean;

import java.util.ArrayList;

/**
 * A page of a user's comments or of the replies to them (Comment/GetMyComments,
 * Comment/GetToMyComments, Comment/GetOthersComments).
 */
public class UserCommentListBean extends BaseBean {
    private ArrayList<UserCommentItemBean> data;

    public ArrayList<UserCommentItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<UserCommentItemBean> data) {
        this.data = data;
    }

    /**
     * A comment with what it was made on: object_id and object_type name it ("item" for a news
     * item), and item is that news item.
     */
    public static class UserCommentItemBean extends CommentListBean.CommentItemBean {
        private String object_id;
        private String object_type;
        private NewsListBean.NewsItemBean item;

        public String getObject_id() {
            return object_id;
        }

        public void setObject_id(String object_id) {
            this.object_id = object_id;
        }

        public String getObject_type() {
            return object_type;
        }

        public void setObject_type(String object_type) {
            this.object_type = object_type;
        }

        public NewsListBean.NewsItemBean getItem() {
            return item;
        }

        public void setItem(NewsListBean.NewsItemBean item) {
            this.item = item;
        }
    }
}
