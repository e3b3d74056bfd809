/*
 * Sends messages to Android's log at info, debug or error level, with the default tag or a given
 * one. All logging is gated by the compile-time DEBUG flag.
 */
package com.jalroVia.logging;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "LOG";
    /**
     * While this is true every call logs; when false, the guarded calls do nothing.
     */
    public static final boolean DEBUG = true;
    public static final String EMPTY = "";

    public static void info(String message) {
        infoTagged(TAG, message);
    }

    public static void infoTagged(String tag, String message) {
        if (DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void debug(String message) {
        debugTagged(TAG, message);
    }

    public static void debugTagged(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void error(String message) {
        errorTagged(TAG, message);
    }

    public static void errorTagged(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, message);
        }
    }
}
