package com.jalvonex.zbzfactory.bean;

import com.jalroVia.bean.BaseBean;

/**
 * An item's counts and the asking user's own actions on it (Item/GetItemActions).
 */
public class UserDegreeBean extends BaseBean {
    private UserDegreeMasterBean data;

    public UserDegreeMasterBean getData() {
        return data;
    }

    public void setData(UserDegreeMasterBean data) {
        this.data = data;
    }

    /**
     * The counts good, bad and comment are Strings; close_comment is "1" when comments are closed.
     */
    public static class UserDegreeMasterBean {
        private String id;
        private String good;
        private String bad;
        private String comment;
        private String close_comment;
        private boolean user_good;
        private boolean user_bad;
        private boolean user_fav;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGood() {
            return good;
        }

        public void setGood(String good) {
            this.good = good;
        }

        public String getBad() {
            return bad;
        }

        public void setBad(String bad) {
            this.bad = bad;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getClose_comment() {
            return close_comment;
        }

        public void setClose_comment(String close_comment) {
            this.close_comment = close_comment;
        }

        public boolean getUser_good() {
            return user_good;
        }

        public void setUser_good(boolean user_good) {
            this.user_good = user_good;
        }

        public boolean getUser_bad() {
            return user_bad;
        }

        public void setUser_bad(boolean user_bad) {
            this.user_bad = user_bad;
        }

        public boolean getUser_fav() {
            return user_fav;
        }

        public void setUser_fav(boolean user_fav) {
            this.user_fav = user_fav;
        }
    }
}
