/*
 * Reads a text file from the app's bundled assets in one of three fixed subfolders and returns its
 * content as a single string. Each method opens the path through the context's AssetManager,
 * decodes it as UTF-8 and joins the lines. The three methods differ only in the folder and, for
 * the server file, a fixed file name. Nothing is cached or shared between calls.
 */
package com.jalroVia.logging;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class AssetReader {
  /**
   * A constant flag that no method in this class reads.
   */
  public final static boolean USE_MOCK = false;
  
  /**
   * Opens mock/<filename>, so a filename of "a.json" opens the asset path "mock/a.json".
   */
  public static String readMockAsset(Context context, String filename) {
    AssetManager assetManager = context.getAssets();
    StringBuffer contents = new StringBuffer();

    String line;
    InputStream inputStream;
    BufferedReader bufferedReader;

    try {
      inputStream = assetManager.open(new StringBuffer("mock").append("/")
          .append(filename).toString());
      bufferedReader = new BufferedReader(new InputStreamReader(inputStream,
          Charset.forName("UTF-8")));

      // readLine drops line terminators, so lines are joined with nothing between them: a file
      // holding the two lines "{" and "}" comes back as "{}".
      while ((line = bufferedReader.readLine()) != null) {
        contents.append(line);
      }
      bufferedReader.close();
    } catch (IOException e) {
      // An IOException, such as a missing asset, is only printed. The caller gets whatever was
      // read so far, which is an empty string if the open failed.
      e.printStackTrace();
    }
    return contents.toString();
  }

  public static String readConfigAsset(Context context, String filename) {
    AssetManager assetManager = context.getAssets();
    StringBuffer contents = new StringBuffer();

    String line;
    InputStream inputStream;
    BufferedReader bufferedReader;

    try {
      inputStream = assetManager.open(new StringBuffer("config").append("/")
          .append(filename).toString());
      bufferedReader = new BufferedReader(new InputStreamReader(inputStream,
          Charset.forName("UTF-8")));

      while ((line = bufferedReader.readLine()) != null) {
        contents.append(line);
      }
      bufferedReader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return contents.toString();
  }

  public static String readServerApiTime(Context context) {
    AssetManager assetManager = context.getAssets();
    StringBuffer contents = new StringBuffer();

    String line;
    InputStream inputStream;
    BufferedReader bufferedReader;

    try {
      inputStream = assetManager.open(new StringBuffer("server").append("/")
              .append("serverApiTime.json").toString());
      bufferedReader = new BufferedReader(new InputStreamReader(inputStream,
              Charset.forName("UTF-8")));

      while ((line = bufferedReader.readLine()) != null) {
        contents.append(line);
      }
      bufferedReader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return contents.toString();
  }


}
