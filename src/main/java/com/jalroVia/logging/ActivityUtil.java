package com.jalroVia.logging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starting and finishing screens.
 */
public class ActivityUtil {

    public static void startActivity(Activity activity, Class<?> cls) {
        // -1 makes this a plain start with no result expected.
        startActivity(activity, cls, null, -1);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle extras) {
        startActivity(activity, cls, extras, -1);
    }

    /**
     * Starts cls with the extras; a requestCode of 0 or more asks for a result, a negative one
     * does not.
     */
    public static void startActivity(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A requestCode of 0 asks for a result. Only a negative one starts without a result.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    /** Hands resultCode and the extras back to the caller and closes the screen. */
    public static void finishWithResult(Activity activity, int resultCode, Bundle extras) {
        // The caller always gets a non-null data Intent, even without extras.
        Intent data = new Intent();
        if (extras != null) {
            data.putExtras(extras);
        }
        // The result must be set before finish, or the caller never receives it.
        activity.setResult(resultCode, data);
        activity.finish();
    }
}
