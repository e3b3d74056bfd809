/*
 * Writes app-wide settings into static fields of ApiParams and AppConfig: the API prefix, the
 * deployment folder name, and a tree of storage paths derived from a host name.
 */
package com.jalroVia.logging;

import android.os.Environment;

import com.jalroVia.BaseApplication;
import com.jalroVia.config.ApiParams;
import com.jalroVia.config.AppConfig;

public class StorageDirs {

  /**
   * 设置app访问服务器的名字
   *
   * @param preFix
   */
  public static void setApiPrefix(String preFix) {
    // An empty prefix leaves the current value in place; a null prefix throws.
    if (!preFix.equals(""))
      ApiParams.apiPrefix = preFix;
  }

  /**
   * 设置app访问项目的名字
   *
   * @param projectName
   */
  public static void setAppKey(String projectName) {
    AppConfig.deployDir = projectName;
  }

  /**
   * 设置图片，json，缓存，系统，等文件目录的路径
   *
   * @param host
   */
  public static void initStorageDirs(String host) {
    AppConfig.host = host;

    // Every external path below hangs off baseDir, so baseDir is set first. With external storage
    // at /sdcard and host "demo", versionDir becomes /sdcard/demo/image/version/.
    AppConfig.baseDir = Environment.getExternalStorageDirectory().getPath() + "/" + host + "/";
    AppConfig.imageDir = AppConfig.baseDir + "image/";
    AppConfig.versionDir = AppConfig.imageDir + "version/";
    AppConfig.jsonDir = AppConfig.baseDir + "json/";
    AppConfig.cacheDir = AppConfig.baseDir + "cache/";
    // These two paths sit in internal storage beside the app's files directory, not under baseDir.
    AppConfig.appDir = BaseApplication.appContext.getFilesDir().getParent() + "/databases/";
    AppConfig.rootDir = BaseApplication.appContext.getFilesDir().getParent() + "/data/";
    AppConfig.tempDir = AppConfig.baseDir + ".temp/";
    AppConfig.photoTmpFile = AppConfig.cacheDir + "photo.tmp";

    AppConfig.pageCacheDir = AppConfig.baseDir + "cache/";


    AppConfig.audioDir = AppConfig.baseDir + "audio/";
    AppConfig.downloadDir = AppConfig.baseDir + "download/";
    AppConfig.uploadDir = AppConfig.baseDir + "upload/";
  }
}
