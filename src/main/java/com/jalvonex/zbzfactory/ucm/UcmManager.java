package com.jalvonex.zbzfactory.ucm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalroVia.UserManager;
import com.jalroVia.logging.LogUtil;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.bean.FactoryBaseUserBean;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The one place for online settings and for the "new" marks of the main screen.
 * <p>
 * Settings: FactoryApplication registers a default for each key, System/GetAppConfigs replaces
 * them with the server's values; getConfig never returns null.
 * <p>
 * Marks: System/GetNotify gives each discovery's modified time and User/GetNotify the time of the
 * newest comment to the user's comments (under the tag USER_COMMENT_TAG). A time newer than the one
 * stored when the user last opened that entry shows the mark; every change is posted on EventBus as
 * a UcmTipsBean for MainActivity's tab badges.
 */
public class UcmManager {
    private static final String configsRequest = "configs";
    private static final String systemNotifyRequest = "system_notify";
    private static final String userNotifyRequest = "user_notify";
    private static final String userAppsRequest = "user_apps";

    // MainActivity matches these against the simple names of DiscoveryFragment and UserFragment.
    private static final String discoveryWidget = "DiscoveryFragment";
    private static final String userWidget = "UserFragment";

    private static final String userCommentTag = "USER_COMMENT_TAG";
    // Kept in the user's preferences, so UserSession.clearUser drops it with the login.
    private static final String userNotifyKey = "UCM_USER_NOTIFI";
    private static final String discoveryKeyPrefix = "discovery_";

    private static UcmManager instance = new UcmManager();

    private Context context;
    private SharedPreferences preferences;
    private UcmDao ucmDao = new UcmDao();
    private HashMap<String, String> defaultMap = new HashMap<String, String>();
    private HashMap<String, String> configMap;
    // discovery id -> modified time, from System/GetNotify
    private HashMap<String, String> discoveryTimes = new HashMap<String, String>();
    // tag -> time, from User/GetNotify
    private JSONObject userNotify = new JSONObject();
    // the user whose notify is held; null after logout
    private FactoryBaseUserBean loginUser;

    public static UcmManager getInstance() {
        return instance;
    }

    private UcmManager() {
    }

    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("UCM", Context.MODE_PRIVATE);
        // The process starts on the defaults until the server's values arrive.
        configMap = new HashMap<String, String>();
        ucmDao.requestAppConfigs(configsRequest, new HashMap<String, String>());
    }

    public void addDefaultMap(String key, String value) {
        defaultMap.put(key, value);
    }

    /**
     * The server's value, else the default, else "".
     */
    public String getConfig(String key) {
        String value = configMap.get(key);
        if (value == null) {
            value = defaultMap.get(key);
        }
        return value == null ? "" : value;
    }

    /**
     * Asks for the discovery times, and for the user's notify when someone is logged in.
     */
    public void syncNotify() {
        ucmDao.requestSystemNotify(systemNotifyRequest, new HashMap<String, String>());
        if (UserSession.isLogin()) {
            setLoginUser(UserSession.getCurrentUser());
            ucmDao.requestUserNotify(userNotifyRequest, new HashMap<String, String>());
        }
    }

    /**
     * Sends the installed package names of a logged-in user, at most once per
     * pkg_name_upload_interval seconds.
     */
    public void syncUserInstallInfo() {
        if (!UserSession.isLogin()) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        long last = Long.parseLong(preferences.getString(AppConstants.lastPhoneDataUploadTimeKey, "0"));
        if (now - last < Long.parseLong(getConfig(AppConstants.pkgNameUploadIntervalKey))) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (names.length() > 0) {
                names.append(",");
            }
            names.append(info.packageName);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pkg_names", names.toString());
        ucmDao.requestSetUserApps(userAppsRequest, params);
    }

    public boolean checkDiscovery(String discoveryId) {
        return isNewer(discoveryTimes.get(discoveryId), preferences.getString(discoveryKeyPrefix + discoveryId, null));
    }

    /**
     * Marks the discovery as seen at its current modified time.
     */
    public void updateDiscovery(String discoveryId) {
        preferences.edit().putString(discoveryKeyPrefix + discoveryId, discoveryTimes.get(discoveryId)).commit();
        postTips(discoveryWidget, hasNewDiscovery());
    }

    public boolean checkUserComment() {
        return isNewer(userNotify.getString(userCommentTag), readUserLocal().getString(userCommentTag));
    }

    /**
     * Marks the user's entry named by tag as seen at its current time.
     */
    public void updateUserLocal(String tag) {
        JSONObject local = readUserLocal();
        local.put(tag, userNotify.getString(tag));
        UserManager.putString(userNotifyKey, local.toJSONString());
        postTips(userWidget, checkUserComment());
    }

    /**
     * Null (logout) drops the user's notify and hides the user mark.
     */
    public void setLoginUser(FactoryBaseUserBean user) {
        loginUser = user;
        if (user == null) {
            userNotify = new JSONObject();
            postTips(userWidget, false);
        }
    }

    public void onSuccess(String name, String response) {
        JSONObject body = JSON.parseObject(response);
        if (body == null || !"200".equals(body.getString("code"))) {
            return;
        }
        if (configsRequest.equals(name)) {
            for (Map.Entry<String, Object> entry : body.getJSONObject("data").entrySet()) {
                configMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } else if (systemNotifyRequest.equals(name)) {
            // one entry per discovery: {widget_name, id, modified}
            JSONArray discoveries = body.getJSONArray("data");
            for (int i = 0; i < discoveries.size(); i++) {
                JSONObject discovery = discoveries.getJSONObject(i);
                discoveryTimes.put(discovery.getString("id"), discovery.getString("modified"));
            }
            postTips(discoveryWidget, hasNewDiscovery());
        } else if (userNotifyRequest.equals(name)) {
            // A reply that arrives after logout is dropped.
            // The user's one entry, {widget_name "UserFragment", modified}, dates the newest reply to
            // the user's comments.
            if (loginUser != null) {
                JSONArray entries = body.getJSONArray("data");
                for (int i = 0; i < entries.size(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    if (userWidget.equals(entry.getString("widget_name"))) {
                        userNotify.put(userCommentTag, entry.getString("modified"));
                    }
                }
                postTips(userWidget, checkUserComment());
            }
        } else if (userAppsRequest.equals(name)) {
            preferences.edit().putString(AppConstants.lastPhoneDataUploadTimeKey, String.valueOf(System.currentTimeMillis() / 1000)).commit();
        }
    }

    /**
     * Settings keep their defaults and marks stay as they are.
     */
    public void onError(VolleyError error) {
        LogUtil.error("UcmManager: " + error);
    }

    private boolean hasNewDiscovery() {
        for (String discoveryId : discoveryTimes.keySet()) {
            if (checkDiscovery(discoveryId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject readUserLocal() {
        String local = UserManager.getString(userNotifyKey);
        return local == null ? new JSONObject() : JSON.parseObject(local);
    }

    private static boolean isNewer(String serverTime, String seenTime) {
        return serverTime != null && Long.parseLong(serverTime) > (seenTime == null ? 0 : Long.parseLong(seenTime));
    }

    private void postTips(String widgetName, boolean show) {
        UcmTipsBean tips = new UcmTipsBean();
        tips.setWidget_name(widgetName);
        tips.setShow(show);
        EventBus.getDefault().post(tips);
    }
}
