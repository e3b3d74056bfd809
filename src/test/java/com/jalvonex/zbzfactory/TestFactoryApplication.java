package com.jalvonex.zbzfactory;

import com.android.volley.RequestQueue;
import com.jalroVia.network.JsonUtils;

import java.lang.reflect.Field;

/**
 * Robolectric starts a new Application for every test in one JVM and drops the main looper's
 * pending messages: the request queue of the last start, whose replies were never delivered (so
 * Volley still holds their cache keys as in flight), is stopped and dropped first. The API
 * stand-in is up before the app's start asks it for the online settings.
 */
public class TestFactoryApplication extends FactoryApplication {
    @Override
    public void onCreate() {
        try {
            // The private static name requestQueue is read by reflection. A rename in JsonUtils
            // throws, and that surfaces as IllegalStateException.
            Field field = JsonUtils.class.getDeclaredField("requestQueue");
            field.setAccessible(true);
            RequestQueue queue = (RequestQueue) field.get(null);
            if (queue != null) {
                queue.stop();
            }
            // The field is cleared even when no queue was set, so this start never reuses the last
            // start's queue.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // This order matters: the server must be up before super.onCreate asks for the online
        // settings.
        AppRun.server();
        super.onCreate();
    }
}
