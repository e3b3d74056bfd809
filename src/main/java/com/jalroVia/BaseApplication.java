/*
 * Runs the app's startup in onCreate: strict mode in debug builds, then the static context and
 * instance, package info, the asset config, API cache times, the saved user, storage directories,
 * the image loader and the online config. Later steps read what earlier ones set: the API prefix
 * and storage dirs come from the asset config, and UserManager needs appContext already assigned.
 * Static fields expose the context, the instance and the launch activity class to the rest of the
 * app, and currentActivity is a plain holder that callers fill.
 */
package com.jalroVia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.Log;

import com.jalroVia.bean.BaseApiBean;
import com.jalroVia.config.ApiCacheConfig;
import com.jalroVia.config.AppConfig;
import com.jalroVia.config.AppState;
import com.jalroVia.logging.AssetUtil;
import com.jalroVia.logging.ContextManager;
import com.jalroVia.logging.StorageDirs;
import com.jalroVia.network.JsonUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
    public static final String LOG_TAG = "GameApplication";
    /**
     * Set by the splash screen when it is created, and null until then.
     */
    public static Class launchActivityClass = null;
    public static Context appContext;
    public static BaseApplication instance;
    private Activity currentActivity = null;

    /**
     * Returns the instance that onCreate stored; if called before that, it builds and keeps a new
     * BaseApplication instead.
     */
    public static BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        // Policies are installed before super.onCreate so that they cover everything that follows.
        enableStrictMode();
        super.onCreate();

        // Must come before UserManager.loadUser, because UserManager's static preferences field
        // reads appContext when that class first loads.
        appContext = getApplicationContext();

        // Assigned before the loaders below, which reach the app through getInstance().
        instance = this;
        ContextManager.getInstance().init(getApplicationContext());
        loadPackageInfo();
        loadAppConfig();
        loadServerApiTime();
        UserManager.loadUser();
        createAppDirectories();
        initImageLoader();
        MobclickAgent.updateOnlineConfig(this);
    }

    private void loadServerApiTime() {
        StringBuffer sb = new StringBuffer();
        sb.append("config").append("/");
        sb.append("serverApiTime.json");

        // Reads config/serverApiTime.json; an unreadable file or bad JSON is swallowed, and then
        // no cache times are loaded.
        String jsonData = AssetUtil.readAsset(getInstance(), sb.toString());
        try {
            BaseApiBean apiBean = (BaseApiBean) JsonUtils.fromJson(jsonData, BaseApiBean.class);
            ApiCacheConfig.loadCacheTimes(apiBean.getData());
        } catch (Exception ex) {

        }
    }

    private void loadPackageInfo() {
        PackageManager manager = getInstance().getPackageManager();
        try {
            PackageInfo info =
                    manager.getPackageInfo(getInstance().getPackageName(), 0);
            // The version code and package name become global AppConfig values; if the lookup
            // fails, they are left as they were.
            AppConfig.versionCode = info.versionCode;
            AppConfig.packageName = getInstance().getPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void loadAppConfig() {
        String jsonData = AssetUtil.readAsset(this, "appConfig.json");
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonData);
            String serverNameTest = jsonObj.optString("server_name_test");
            String serverName = jsonObj.optString("server_name");
            String serverNamePublish=jsonObj.optString("server_name_publish");
            String appPathName = jsonObj.optString("app_path_name");
            String appSalt = jsonObj.optString("app_salt");
            // Only the exact value "1" enables data updates, and a missing key defaults to "0".
            String dataUpdate = jsonObj.optString("data_update", "0");
            if (dataUpdate.equals("1")) {
                AppState.setDataUpdateEnabled(true);
            } else {
                AppState.setDataUpdateEnabled(false);
            }

            SharedPreferences apiTypePreferences = getSharedPreferences("API_TYPE", Context.MODE_PRIVATE);
            // A value saved under API_TYPE overrides the API version; the "haveNoType" default
            // means nothing was saved.
            String useType = apiTypePreferences.getString("api_type", "haveNoType");
            if (!"haveNoType".equals(useType)) {
                AppState.setApiVersion(useType);
            }
            // An API version other than "0", "1" or "2" leaves the API prefix unchanged.
            if ("0".equals(AppState.getApiVersion())) {
                // Picks the host from the asset config, e.g. version "1" uses server_name.
                StorageDirs.setApiPrefix(serverNameTest);
            } else if ("1".equals(AppState.getApiVersion())) {
                StorageDirs.setApiPrefix(serverName);
            }else if("2".equals(AppState.getApiVersion())){
                StorageDirs.setApiPrefix(serverNamePublish);
            }
            // The storage dirs and app key are set only when appConfig.json parses; a
            // JSONException skips them along with the API prefix choice.
            StorageDirs.initStorageDirs(appPathName);
            StorageDirs.setAppKey(appSalt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        // Images are capped at 480 x 800 in memory and on disk and are loaded by three threads.
        // Files are named by hash code, and 20 percent of app memory goes to the memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO) // 由先进先出队列来代替堆栈
                .memoryCacheSizePercentage(20)
                .diskCache(new UnlimitedDiskCache(cacheDir)) // 自定义缓存路径
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .writeDebugLogs()
                .build();
        // Turns the library's log output off, even though the builder asked for debug logs.
        L.disableLogging();
        ImageLoader.getInstance().init(config);
    }

    private void createAppDirectories() {
        try {
            // Each path comes from AppConfig and is created with its parents if it is absent. Any
            // exception silently ends the method and skips the directories after it.
            File baseDir = new File(AppConfig.baseDir);
            //如果baseDir位空或不存在 创建
            if ((baseDir == null) || !baseDir.exists()) {
                baseDir.mkdirs();
            }
            //同上
            File cacheDir = new File(AppConfig.cacheDir);
            if (cacheDir == null || !cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            File imageDir = new File(AppConfig.imageDir);
            if (imageDir == null || !imageDir.exists()) {
                imageDir.mkdirs();
            }

            File versionDir = new File(AppConfig.versionDir);
            if (versionDir == null || !versionDir.exists()) {
                versionDir.mkdirs();
            }

            File audioDir = new File(AppConfig.audioDir);
            if (audioDir == null || !audioDir.exists()) {
                audioDir.mkdirs();
            }

            File downloadDir = new File(AppConfig.downloadDir);
            if (downloadDir == null || !downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            File uploadDir = new File(AppConfig.uploadDir);
            if (uploadDir == null || !uploadDir.exists()) {
                uploadDir.mkdirs();
            }

            File rootDir = new File(AppConfig.rootDir);
            if (rootDir == null || !rootDir.exists()) {
                rootDir.mkdirs();
            }
        } catch (Exception e) {

        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        // Holds whichever activity callers register; nothing in this class updates it.
        this.currentActivity = currentActivity;
    }

    private void enableStrictMode() {
        //启用StrictMode的准则
        if (AppState.debugMode) {
            Log.e("StrictMode", "StrictMode !!!");
            StrictMode.ThreadPolicy.Builder tBuilder = new StrictMode.ThreadPolicy.Builder()
                    .detectAll().penaltyLog();

            StrictMode.setThreadPolicy(tBuilder.build());
            StrictMode.VmPolicy.Builder vBuilder = new StrictMode.VmPolicy.Builder();
            vBuilder.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath();

            StrictMode.setVmPolicy(vBuilder.build());
        }
    }
}
