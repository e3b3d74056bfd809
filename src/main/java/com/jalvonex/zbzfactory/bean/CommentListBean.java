package com.jalvonex.zbzfactory.bean;

import com.jalroVia.bean.BaseBean;

import java.util.ArrayList;

/**
 * A page of an object's comments (Comment/GetObjectComments).
 */
public class CommentListBean extends BaseBean {
    private ArrayList<CommentItemBean> data;

    public ArrayList<CommentItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<CommentItemBean> data) {
        this.data = data;
    }

    /**
     * created is seconds since the epoch and good a count, both Strings; liked is 1 when the
     * asking user liked the comment. to_comment is the comment this one replies to, or null.
     */
    public static class CommentItemBean {
        private String id;
        /**
         * Field and setter names follow the server's snake_case keys, which fastjson matches by
         * name.
         */
        private String user_id;
        private String nickname;
        private String avatar_small;
        private String content;
        /**
         * Text seconds, the form DateUtils.formatCreatedTime takes.
         */
        private String created;
        private String good;
        /**
         * An int 1 or 0, unlike the String counts.
         */
        private int liked;
        /**
         * null when the comment replies to no other comment.
         */
        private ReplyBean to_comment;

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

        public String getGood() {
            return good;
        }

        public void setGood(String good) {
            this.good = good;
        }

        public int getLiked() {
            return liked;
        }

        public void setLiked(int liked) {
            this.liked = liked;
        }

        public ReplyBean getTo_comment() {
            return to_comment;
        }

        public void setTo_comment(ReplyBean to_comment) {
            this.to_comment = to_comment;
        }
    }

    /**
     * The comment that is replied to, as quoted under the reply.
     */
    public static class ReplyBean extends CommentItemBean {
    }
}
