package com.jalroVia.bean;

/**
 * The user fields UserManager stores. clone() is public and throws no checked exception.
 */
public class BaseUserBean implements Cloneable {
    private String id;
    private String token;
    private String nickname;
    private String avatar;
    private String avatar_small;
    private String sex;
    private String phone;
    private String birth;
    private String created;
    private String city;
    private String signature;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies each field. All fields are immutable Strings, so editing the
            // copy through its setters never changes the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch cannot run. The AssertionError lets
            // clone() declare no checked exception.
            throw new AssertionError(e);
        }
    }
}
