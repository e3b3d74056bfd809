/*
 * Singleton that supplies the asset-name map AssetBitmapCache decodes; loadMap reads it again
 * through AssetUtil from AppConfig.emojiPath on every call.
 */
package com.jalvonex.zbzfactory.base;

import android.content.Context;

import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.AssetUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssetMapLoader {

    private static AssetMapLoader instance = new AssetMapLoader();

    private Map<String, String> mapCache;
    private Map<String, String> auxMap;

    /**
     * Group keys for AssetBitmapCache, which stores its only group under MODE_NONE.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;


    private AssetMapLoader() {
        mapCache = new LinkedHashMap<String, String>();
        auxMap = new LinkedHashMap<String, String>();

    }

    public static AssetMapLoader getInstance() {
        return instance;
    }

    public Map<String, String> loadMap(Context context) {
        return AssetUtil.loadAssetMap(context, AppConfig.emojiPath);
    }

}
