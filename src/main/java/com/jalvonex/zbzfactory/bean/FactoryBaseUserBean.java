/*
 * User profile that extends BaseUserBean with activity counts, privacy and notification settings,
 * and a third-party flag. It arrives as user_info inside FactoryUserBean, which
 * UserDao.requestUser parses. Every count is held as a String, so callers must parse before doing
 * arithmetic. clone() delegates to BaseUserBean and casts the result.
 */
package com.jalvonex.zbzfactory.bean;

import com.jalroVia.bean.BaseUserBean;

public class FactoryBaseUserBean extends BaseUserBean implements Cloneable {
    /**
     * These count fields start as null and stay null unless set or filled by parsing, so callers
     * should check before parsing them as numbers.
     */
    private String smax;
    private String publishes;
    private String attentions;
    private String fans;
    private String photos;
    /**
     * This string is separate from the boolean third_part_user below; the class does not keep the
     * two in step.
     */
    private String thirdPlatformUser;
    //主题数量
    private String user_topic;
    //评论数量
    private String user_reply;
    //收藏数量
    private String user_fav;
    //被更多的人关注
    private String attented_me;
    //已经关注的人
    private String attented_user;
    //非好友是否能够发送信息
    private String reject_stranger_msg = "1";

    //接受digg消息
    private String notify_type = "0";
    //是否是第三方接口
    public boolean third_part_user = false;

    /**
     * reject_stranger_msg starts as "1" and notify_type as "0" rather than null, so these getters
     * return those defaults when no value was ever set.
     */
    public String getReject_stranger_msg() {
        return reject_stranger_msg;
    }

    public void setReject_stranger_msg(String reject_stranger_msg) {
        this.reject_stranger_msg = reject_stranger_msg;
    }

    public String getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    /**
     * third_part_user is also a public field, so code can change it without going through this
     * setter.
     */
    public boolean isThird_part_user() {
        return third_part_user;
    }

    public void setThird_part_user(boolean third_part_user) {
        this.third_part_user = third_part_user;
    }

    @Override
    public Object clone() {
        // The signature throws no checked exception, so the super.clone() it calls cannot declare
        // CloneNotSupportedException. The cast only checks the type, because the declared return
        // is still Object and callers must cast again.
        return (FactoryBaseUserBean) super.clone();
    }

    public String getSmax() {
        return smax;
    }

    public void setSmax(String smax) {
        this.smax = smax;
    }

    public String getPublishes() {
        return publishes;
    }

    public void setPublishes(String publishes) {
        this.publishes = publishes;
    }

    public String getAttentions() {
        return attentions;
    }

    public void setAttentions(String attentions) {
        this.attentions = attentions;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getThirdPlatformUser() {
        return thirdPlatformUser;
    }

    public void setThirdPlatformUser(String thirdPlatformUser) {
        this.thirdPlatformUser = thirdPlatformUser;
    }

    public String getUser_topic() {
        return user_topic;
    }

    public void setUser_topic(String user_topic) {
        this.user_topic = user_topic;
    }

    public String getUser_reply() {
        return user_reply;
    }

    public void setUser_reply(String user_reply) {
        this.user_reply = user_reply;
    }

    public String getUser_fav() {
        return user_fav;
    }

    public void setUser_fav(String user_fav) {
        this.user_fav = user_fav;
    }

    public String getAttented_me() {
        return attented_me;
    }

    public void setAttented_me(String attented_me) {
        this.attented_me = attented_me;
    }

    public String getAttented_user() {
        return attented_user;
    }

    public void setAttented_user(String attented_user) {
        this.attented_user = attented_user;
    }
}
