/*
 * Process-wide singleton that holds the Application and an AssetBitmapCache built from it. init
 * must run before the getters, because they read fields that stay null until then. getInstance is
 * synchronized, so concurrent first calls still create a single instance.
 */
package com.jalvonex.zbzfactory.base;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

public class AppContext {
    private Application application;
    private AssetBitmapCache imageCache;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }

        return instance;
    }

    private AppContext() {
    }

    /**
     * Calling init again replaces the cache with a new, empty AssetBitmapCache, and its bitmaps
     * are decoded again on next use.
     */
    public void init(Application application) {
        this.application = application;
        this.imageCache = new AssetBitmapCache(application);
    }

    public Context getApplication() {
        return this.application;
    }

    public String getPackageName() {
        return application.getPackageName();
    }

    /**
     * Reads the id through TelephonyManager, which on Android needs the phone-state permission.
     */
    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getDeviceId();
    }

    public AssetBitmapCache getImageCache() {
        return imageCache;
    }

    private static AppContext instance = null;

}
