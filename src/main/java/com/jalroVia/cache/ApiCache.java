/*
 * Stores string responses in the cache table of the shared CacheDbHelper database, one row per key
 * with its write time in milliseconds. getCacheIfFresh honours an age limit, getCache ignores age,
 * putCache replaces the row for a key, deleteCache removes rows whose key contains a fragment, and
 * clearCache empties the table. Failures are swallowed: reads return null and writes do nothing.
 */
package com.jalroVia.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalroVia.logging.LogUtil;

import java.util.Date;

public class ApiCache {
	/** 获取未过期的缓存
	 * @param cacheKey 缓存key
	 * @param cacheExpireDurationInSeconds 缓存有效时长(秒)
	 * @return 缓存未过期时返回缓存信息，否则返回null
	 */
    public static String getCacheIfFresh(String cacheKey, int cacheExpireDurationInSeconds, Context context) {
    	String json = null;
    	if (cacheKey != null) {
	    	SQLiteDatabase db = CacheDbHelper.getInstance(context).getDatabase();
	    	Cursor c = null;
	    	try {
	    		c = db.query(CacheDbHelper.TABLE_CACHE, new String[] {"value", "time"}, CacheDbHelper.COLUMN_ID + " = ?", new String[] {cacheKey}, null, null, null);
	    		// A key with no row leaves json null.
	    		if (c != null && c.moveToNext()) {
	    			long time = c.getLong(c.getColumnIndex("time"));
	                // The 1000L keeps the product in long: for 30 days, 2,592,000 seconds times
	                // 1000 is 2,592,000,000, which would overflow int. With time 1,000,000 and a
	                // 60-second duration, the entry is fresh until 1,060,000 ms inclusive.
	                long expireTime = time + cacheExpireDurationInSeconds * 1000L;
	                if(new Date().getTime() <= expireTime) {
	                	json = c.getString(c.getColumnIndex("value"));
	                } else {
	                	json = null;
	                }
	    		} else {
	    			json = null;
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} finally {
	    		if (c != null) {
	    			c.close();
	    		}
	    	}
    	}
    	return json;
    }
    
    public static String getCache(String cacheKey, Context context) {
    	String json = null;
    	if (cacheKey != null) {
	    	SQLiteDatabase db = CacheDbHelper.getInstance(context).getDatabase();
	    	Cursor c = null;
	    	try {
	    		c = db.query(CacheDbHelper.TABLE_CACHE, new String[] {"value", "time"}, CacheDbHelper.COLUMN_ID + " = ?", new String[] {cacheKey}, null, null, null);
	    		// With no row moveToFirst returns false and getString throws, so the catch turns a
	    		// missing key into null.
	    		c.moveToFirst();
	    		json = c.getString(c.getColumnIndex("value"));
	    	} catch (Exception e) {
	    		json = null;
	    	} finally {
	    		if (c != null) {
	    			c.close();
	    		}
	    	}
    	}
    	return json;
    }

    public static void putCache(String cacheKey, String jsonValue, Context context) {
    	// Empty or null keys and values are never stored.
    	if (TextUtils.isEmpty(cacheKey) || TextUtils.isEmpty(jsonValue)) return;
    	
    	SQLiteDatabase db = CacheDbHelper.getInstance(context).getDatabase();
    	try {
    		ContentValues values = new ContentValues();
    		values.put(CacheDbHelper.COLUMN_ID, cacheKey);
    		values.put("value", jsonValue);
    		values.put("time", new Date().getTime());
    		// Deleting first lets the insert replace the row instead of failing on the primary
    		// key, so each key keeps one row with a fresh time.
    		db.delete(CacheDbHelper.TABLE_CACHE, CacheDbHelper.COLUMN_ID + " = ?", new String[] { cacheKey });
    		db.insert(CacheDbHelper.TABLE_CACHE, "", values);
    	} catch (Exception e) {
    	}
    }
    
    /** 
     * 按照缓存key，模糊地删缓存
     * @param cacheKey 缓存key片段
     * @param context
     */
    public static void deleteCache(String cacheKey, Context context) {
    	if (TextUtils.isEmpty(cacheKey)) return;
    	
    	SQLiteDatabase db = CacheDbHelper.getInstance(context).getDatabase();
    	int count = 0;
    	try {
    		ContentValues values = new ContentValues();
    		values.put(CacheDbHelper.COLUMN_ID, cacheKey);
    		// Matches any key containing the fragment: "news" removes both "api/news/list" and
    		// "newsletter".
    		count = db.delete(CacheDbHelper.TABLE_CACHE, CacheDbHelper.COLUMN_ID + " like ?", new String[] { "%" + cacheKey + "%" });
    		LogUtil.debug("deleteCache :" + cacheKey+",count:"+count);
    	} catch (Exception e) {
    	}
    }
    
	/**
	 * 清空缓存
	 * @param context
	 */
	public static void clearCache(Context context) {
		SQLiteDatabase db = CacheDbHelper.getInstance(context).getDatabase();
		try {
			// Removes every row.
			db.delete(CacheDbHelper.TABLE_CACHE, null, null);
		} catch (Exception e) {
		}
	}

}
