/*
 * Keeps the signed-in user both as a static BaseUserBean and as string fields in the "USER_TAG"
 * shared preferences. loadUser rebuilds the bean from storage at startup, setUser and saveUser
 * write it back, and clearUser removes every user key and the bean together. isLogin, getUserId
 * and getToken read only the in-memory bean, so loadUser or setUser must run first. The generic
 * getString, putString and remove work on the same preferences file.
 */
package com.jalroVia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalroVia.bean.BaseUserBean;

public class UserManager {
    protected static final String KEY_USER_ID = "userid";
    protected static final String KEY_TOKEN = "token";
    protected static final String KEY_NICKNAME = "nickname";
    protected static final String KEY_AVATAR = "avatar";
    protected static final String KEY_AVATAR_SMALL = "avatar_small";
    protected static final String KEY_PHONE = "phone";
    protected static final String KEY_SEX = "sex";
    protected static final String KEY_BIRTH = "birth";
    protected static final String KEY_CREATE_TIME = "create_time";
    protected static final String KEY_CITY = "city";
    protected static final String KEY_SIGNATURE = "signature";
    /**
     * Initialised when the class first loads, so BaseApplication.appContext must already be set or
     * class initialisation fails.
     */
    public static SharedPreferences preferences = BaseApplication.appContext.getSharedPreferences("USER_TAG", Context.MODE_PRIVATE);
    protected static BaseUserBean currentUser = null;

    public static void loadUser() {
        String userId = preferences.getString(KEY_USER_ID, null);
        String token = preferences.getString(KEY_TOKEN, null);
        // Both the id and the token must be stored; if either is missing, every user key is
        // removed and no user is loaded.
        if (userId != null && token != null) {
            currentUser = new BaseUserBean();
            currentUser.setId(userId);
            currentUser.setToken(token);
            currentUser.setNickname(preferences.getString(KEY_NICKNAME, null));
            currentUser.setAvatar(preferences.getString(KEY_AVATAR, null));
            currentUser.setAvatar_small(preferences.getString(KEY_AVATAR_SMALL, null));
            currentUser.setSex(preferences.getString(KEY_SEX, null));
            currentUser.setPhone(preferences.getString(KEY_PHONE, null));
            currentUser.setBirth(preferences.getString(KEY_BIRTH, null));
            currentUser.setCreated(preferences.getString(KEY_CREATE_TIME, null));
            currentUser.setCity(preferences.getString(KEY_CITY, null));
            currentUser.setSignature(preferences.getString(KEY_SIGNATURE, null));
        } else {
            clearUser();
        }
    }

    public static BaseUserBean getUser() {
        return currentUser;
    }

    public static void setUser(BaseUserBean user) {
        // A null user clears the bean, and saveUser then writes nothing, so the stored fields stay
        // until clearUser runs.
        if (user != null) {
            // keep the current token when the new user carries none
            if (TextUtils.isEmpty(user.getToken())) {
                // getToken still reads the previous user here, because currentUser is replaced
                // only afterwards.
                user.setToken(getToken());

            }
        }
        currentUser = user;
        saveUser();
    }

    public static void saveUser() {
        if (currentUser != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_USER_ID, currentUser.getId());
            editor.putString(KEY_TOKEN, currentUser.getToken());
            editor.putString(KEY_NICKNAME, currentUser.getNickname());
            editor.putString(KEY_AVATAR, currentUser.getAvatar());
            editor.putString(KEY_AVATAR_SMALL, currentUser.getAvatar_small());
            editor.putString(KEY_SEX, currentUser.getSex());
            editor.putString(KEY_PHONE, currentUser.getPhone());
            editor.putString(KEY_BIRTH, currentUser.getBirth());
            editor.putString(KEY_CREATE_TIME, currentUser.getCreated());
            editor.putString(KEY_CITY, currentUser.getCity());
            editor.putString(KEY_SIGNATURE, currentUser.getSignature());
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

    public static void clearUser() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_USER_ID).remove(KEY_TOKEN).remove(KEY_NICKNAME).remove(KEY_AVATAR)
                .remove(KEY_BIRTH).remove(KEY_CREATE_TIME).remove(KEY_SEX).remove(KEY_PHONE)
                .remove(KEY_AVATAR_SMALL).remove(KEY_CITY).remove(KEY_SIGNATURE);
        editor.commit();
        currentUser = null;
    }

    public static boolean isLogin() {
        boolean isLogined = false;
        if (currentUser != null) {
            // A bean missing its id or token is treated as logged out, and is cleared from storage
            // as a side effect.
            if (currentUser.getId() != null && currentUser.getToken() != null) {
                isLogined = true;
            } else {
                clearUser();
            }
        }
        return isLogined;
    }

    public static String getUserId() {
        String userId = null;
        if (currentUser != null) {
            userId = currentUser.getId();
        }
        return userId;
    }

    public static String getToken() {
        String token = null;
        if (currentUser != null) {
            token = currentUser.getToken();
        }
        return token;
    }

    public static String getString(String key) {
        return preferences.getString(key, null);
    }

    public static String getString(String key, String _default) {
        String value = preferences.getString(key, null);
        // An empty stored string counts as missing, e.g. a stored "" returns _default.
        if (value == null || "".equals(value)) {
            return _default;
        }

        return value;
    }

    public static boolean putString(String key, String value) {
        // Returns commit's result, which is true when the write reached storage.
        return preferences.edit().putString(key, value).commit();
    }

    public static boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }
}
