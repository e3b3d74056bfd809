/*
 * Decodes the image assets listed in the map from AssetMapLoader and keeps them as square bitmaps
 * keyed by the map's values. getBitmaps calls loadBitmaps once, which fetches the name map,
 * decodes it through decodeBitmaps and stores the result in bitmapGroups under MODE_NONE. Later
 * calls return that stored map.
 */
package com.jalvonex.zbzfactory.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalroVia.logging.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetBitmapCache {

    /**
     * Keyed by an AssetMapLoader mode; this class only ever fills the MODE_NONE group.
     */
    private LinkedHashMap<Integer, LinkedHashMap<String, Bitmap>> bitmapGroups;
    public Context context;

    public AssetBitmapCache(Context context) {
        this.context = context;
        this.bitmapGroups = new LinkedHashMap<Integer, LinkedHashMap<String, Bitmap>>();
    }

    public synchronized Map<String, Bitmap> getBitmaps() {

        Map<String, Bitmap> rawBitmaps;

        // bitmaps are decoded lazily on first access
        if (bitmapGroups != null && bitmapGroups.size() > 0) {
            rawBitmaps = bitmapGroups.get(AssetMapLoader.MODE_NONE);
        } else {
            loadBitmaps();
            rawBitmaps = bitmapGroups.get(AssetMapLoader.MODE_NONE);
        }

        return rawBitmaps;
    }

    private void loadBitmaps() {
        Map<String, String> rawMap = AssetMapLoader.getInstance().loadMap(context);
        LinkedHashMap<String, Bitmap> rawBitmaps = decodeBitmaps(rawMap);
        bitmapGroups.put(AssetMapLoader.MODE_NONE, rawBitmaps);
    }

    // decodes each asset file named by a key and stores it, scaled to 28dp, under the mapped value
    private LinkedHashMap<String, Bitmap> decodeBitmaps(Map<String, String> resourceMap) {
        List<String> fileNames = new ArrayList<String>();
        Set<String> fileNameSet = resourceMap.keySet();
        fileNames.addAll(fileNameSet);

        LinkedHashMap<String, Bitmap> tempMap = new LinkedHashMap<String, Bitmap>();

        for (String fileName : fileNames) {

            AssetManager assetManager = context.getAssets();
            Bitmap rawBitmap;
            try {
                InputStream in = assetManager.open(fileName);
                rawBitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (rawBitmap != null) {
                    // Width and height are both 28dp converted to pixels, so a source that is not
                    // square is stretched to a square.
                    Bitmap bitmap = Bitmap.createScaledBitmap(rawBitmap,
                            ViewUtils.dpToPx(context, 28.0f),
                            ViewUtils.dpToPx(context, 28.0f),
                            true);

                    // createScaledBitmap can return its input when the size already matches;
                    // recycling it then would free the very bitmap being stored.
                    if (rawBitmap != bitmap) {
                        rawBitmap.recycle();
                    }

                    // Files that fail to decode or open are skipped, and if two files map to the
                    // same value, the later one replaces the earlier.
                    tempMap.put(resourceMap.get(fileName), bitmap);
                }
            } catch (IOException e) {
            }
        }

        return tempMap;
    }

}
