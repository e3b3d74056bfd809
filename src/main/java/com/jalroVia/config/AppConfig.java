/*
 * Holds process-wide constants and mutable settings: preference keys, buffer size, and working
 * directories. The directory fields are built by concatenation once, when the class is
 * initialized, so assigning baseDir or imageDir later leaves every path built from them unchanged
 * unless it is reassigned too.
 */
package com.jalroVia.config;

public class AppConfig {
	public static String rootDir;
	public static String userDir;
	public static String appDir;
	
	//本地数据版本号
	public static final String KEY_DATA_VERSION = "APP_LOCAL_DATA_VERSION";
	public static final String KEY_DEVICE_ID = "DEVICE_ID";
	//用户信息
	public static final String KEY_USER_TAG = "USER_TAG";
	
	public static final String KEY_PARAM_ID = "PARAM_ID";
	public static final String KEY_PARAM_WEB_URL = "PARAM_WEBURL";
	public static final String KEY_PARAM_TITLE = "PARAM_TITLE";
	
	public static final int BUFFER_SIZE = 1024;
	public static int versionCode = 1;
	public static String host = "";
	public static String baseDir = "";
	public static String packageName = "";
	public static String deployDir = "";//部署目录
	public static String imageDir = baseDir + "image/";//图片存放目录
	/**
	 * Built from imageDir, so it follows whatever imageDir held at class initialization.
	 */
	public static String versionDir = imageDir + "version/";
	public static String jsonDir = baseDir + "json/";//json存放目录
	public static String cacheDir = baseDir + "cache/"; //缓存目录
	public static String tempDir = baseDir + ".temp/"; //临时目录
	public static String audioDir = baseDir + "audio/"; //音频存放目录
	public static String downloadDir = baseDir + "download/"; //下载目录
	public static String uploadDir = baseDir + "upload/"; //上传文件目录
	/**
	 * Built from cacheDir, so it follows whatever cacheDir held at class initialization.
	 */
	public static String photoTmpFile = cacheDir + "photo.tmp"; //拍照临时文件
	public static String pageCacheDir = baseDir + "cache/";
	public static String emojiPath = "emoji/1/emoji";
	public static String KEY_DOWNLOAD_PATH = "DOWNLOAD_PATH";
}
