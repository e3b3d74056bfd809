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
     * object_id and object_type name what was commented on ("item" for a news item), and item is
     * that news item. to_comment is the comment replied to, or null.
     */
    public static class UserCommentItemBean {
        private String id;
        private String user_id;
        private String nickname;
        private String avatar_small;
        private String content;
        private String created;
        private String object_id;
        private String object_type;
        private CommentListBean.ReplyBean to_comment;
        private NewsListBean.NewsItemBean item;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar_small() {
            return avatar_small;
        }

        public void setAvatar_small(String avatar_small) {
            this.avatar_small = avatar_small;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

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

        public CommentListBean.ReplyBean getTo_comment() {
            return to_comment;
        }

        public void setTo_comment(CommentListBean.ReplyBean to_comment) {
            this.to_comment = to_comment;
        }

        public NewsListBean.NewsItemBean getItem() {
            return item;
        }

        public void setItem(NewsListBean.NewsItemBean item) {
            this.item = item;
        }
    }
}
