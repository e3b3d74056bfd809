/*
 * Keeps a per-API cache lifetime in seconds, loaded from a list of API beans. loadCacheTimes
 * replaces the whole table; getCacheTime reads it and gives NO_CACHE for any API not configured.
 */
package com.jalroVia.config;

import com.jalroVia.bean.BaseApiBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ApiCacheConfig {
	public static final int NO_CACHE = 0; //不缓存，每次都访问
	/**
	 * Lifetimes are in seconds, the unit ApiCache.getCacheIfFresh takes.
	 */
	public static final int CACHE_1_MINUTE = 60; //一分钟缓存
	public static final int CACHE_2_MINUTES = 2 * CACHE_1_MINUTE; //两分钟缓存
	public static final int CACHE_5_MINUTES = 5 * CACHE_1_MINUTE; //五分钟缓存
	public static final int CACHE_15_MINUTES = 15 * CACHE_1_MINUTE; //十五分钟缓存
	public static final int CACHE_1_HOUR = 60 * CACHE_1_MINUTE; //一小时缓存
	public static final int CACHE_12_HOURS = 12 * CACHE_1_HOUR;  //半天缓存
	public static final int CACHE_30_DAYS = 30 * 24 * CACHE_1_HOUR; //一个月缓存
	public static final int CACHE_FOREVER = 999;//不过期

	protected static HashMap<String, Integer> cacheTimes = new HashMap<String, Integer>();

	/** 加载api配置缓存时间 */
	public static void loadCacheTimes(ArrayList<BaseApiBean.BaseApiMasterBean> apiBeans) {
		// Clearing first drops entries absent from the new list; a null or empty list leaves no
		// entries, and a repeated API keeps the last time.
		cacheTimes.clear();
		if (apiBeans != null && apiBeans.size() > 0) {
			for (BaseApiBean.BaseApiMasterBean item : apiBeans) {
				cacheTimes.put(item.getApi(), item.getTime());
			}
		}
	}
	
	/** 获取api配置缓存时间，未配置时返回NO_CACHE */
	public static Integer getCacheTime(String apiPath) {
		int result = ApiCacheConfig.NO_CACHE;
		try {
			// An unknown or null path gets null from the map, intValue throws, and the catch
			// leaves NO_CACHE, which is 0.
			result = cacheTimes.get(apiPath).intValue();
		} catch (Exception ex) {}
		return result;
	}
}
