package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update agent: there is no update service here, so every check tells the
 * listener status 3 (the service cannot be reached).
 */
public class UmengUpdateAgent {
    public static final int STATUS_UNREACHABLE = 3;
    private static UmengUpdateListener listener;

    /** The answer goes to the listener set by the time the check ends, as with the real agent. */
    public static void update(Context context) {
        new android.os.Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_UNREACHABLE, null);
                }
            }
        });
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /**
     * Shows nothing here; the real agent shows an update dialog.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
