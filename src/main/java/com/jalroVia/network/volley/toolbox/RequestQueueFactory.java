package com.jalroVia.network.volley.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Builds a RequestQueue backed by a disk cache in the app cache dir under "volley".
 */
public class RequestQueueFactory {

        /**
         * Default on-disk cache directory.
         */
        private static final String DEFAULT_CACHE_DIR = "volley";

        /**
         * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
         *
         * @param context A {@link android.content.Context} to use for creating the cache dir.
         * @param stack   An {@link HttpStack} to use for the network, or null for default.
         * @return A started {@link RequestQueue} instance.
         */
        public static RequestQueue createRequestQueue(Context context, HttpStack stack) {
            File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

            // Falls back to "volley/0" if the package lookup fails. Otherwise it is package name
            // plus version code, so versionCode 12 gives "<package>/12".
            String userAgent = "volley/0";
            try {
                String packageName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                userAgent = packageName + "/" + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // HurlStack on every level: the SDK has no AndroidHttpClient.
            if (stack == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    stack = new HurlStack();
                } else {
                    stack = new HurlStack();
                }
            }

            BasicNetwork network = new BasicNetwork(stack);

            RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
            // The queue is started before it is returned, so added requests are dispatched at
            // once.
            queue.start();

            return queue;
        }

        /**
         * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
         *
         * @param context A {@link Context} to use for creating the cache dir.
         * @return A started {@link RequestQueue} instance.
         */
        public  static RequestQueue createRequestQueue(Context context) {
            return createRequestQueue(context, null);
        }
}
