package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent: no analytics service is rebuilt here, so events and page
 * times go nowhere, and there are no online parameters (getConfigParams gives an empty string).
 */
public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        return "";
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    /**
     * No session is tracked here, unlike the real agent.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
