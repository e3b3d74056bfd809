/*
 * Shared constants: intent extra keys, preference and remote-config keys with their string
 * defaults, page sizes, directories under the app's base directory, and Universal Image Loader
 * display options. Some static fields read BaseApplication.appContext and AppConfig.baseDir while
 * the class loads, so both must be set before AppConstants is first touched.
 */
package com.jalvonex.zbzfactory.base;

import com.jalroVia.BaseApplication;
import com.jalroVia.config.AppConfig;
import com.jalvonex.zbzfactory.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.content.Context;

public class AppConstants {

    public static final String jsFileUrlExtra = "JS_FILE_URL";
    public static final String jsWebExtra = "js_web";
    public static final String itemExtra = "item";
    public static final String commentExtra = "comment";

    public static final String commentTagExtra = "COMMENT_TAG";
    public static final String commentNoticeExtra = "COMMENT_NOTICE";

    public static final String itemIdExtra = "ITEM_ID";
    public static final String itemTypeExtra = "ITEM_TYPE";
    public static final String fromUrlExtra = "FROM_URL";

    public static final String lastPhoneDataSavedTimeKey = "LAST_PHONE_DATA_SAVED_TIME";
    public static final String lastPhoneDataUploadTimeKey = "LAST_PHONE_DATA_UPLOAD_TIME";

    public static final String commentSwitchKey = "comment_switch";


    public static final int commentPageSize = 20;

    /**
     * Integer division of the screen density by 6, fixed once at class load; for example 480 dpi
     * gives 80 and 440 dpi gives 73.
     */
    public static final int densityUnit = BaseApplication.appContext.getResources().getDisplayMetrics().densityDpi / 6;
    /**
     * Built once from AppConfig.baseDir when the class loads, so a later change to baseDir does
     * not reach these paths.
     */
    public static String templateDir = AppConfig.baseDir + "template/";
    public static String questionnaireDir = AppConfig.baseDir + "questionnaire/";

    public static String tmpZipName = "tmp.zip";

    public static final String newsDetailCacheTimeKey = "news_detail_cache_time";


	public static final String configServerNameKey = "config_server_name";

	public static final String zeroString = "0";


    /**
     * Defaults are kept as strings to match the config values they stand in for.
     */
    public static final String newsDetailCacheDefault = "1800";

    public static final int pageSize = 20;


    public static final String pkgNameUploadIntervalKey = "pkg_name_upload_interval";

    public static final String pkgNameUploadIntervalDefault = "259200";

    public static final String centerAdCountKey = "center_ad_count";
    public static final String centerAdCountDefault = "0";

    public static final String adSwitchKey = "ad_switch";
    /**
     * FactoryBaseActivity compares the ad_switch config value with this exact string, so any other
     * value, such as "0" or "true", keeps banners off.
     */
    public static final String adSwitchOn = "1";



    public static final DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();


    public static DisplayImageOptions cachedImageOptions = null;

    /**
     * Builds the options on the first call while the field is null, then returns that same object;
     * the settings match defaultImageOptions.
     */
    public static DisplayImageOptions getImageOptions(Context context) {
        if (cachedImageOptions == null)
            cachedImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();

        return cachedImageOptions;
    }

    /**
     * The global_avatar drawable is shown while loading, for an empty URI and on failure, so an
     * avatar slot is never left blank.
     */
    public static DisplayImageOptions avatarImageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.global_avatar)
            .showImageForEmptyUri(R.drawable.global_avatar)
            .showImageOnFail(R.drawable.global_avatar)
            .build();

}
