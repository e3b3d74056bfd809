/*
 * Static helpers around the Umeng SDK: page-time analytics for activities and fragments, update
 * checks with two dialog behaviours, and opening the feedback screen. Each tracked page is named
 * by the simple class name of the activity or fragment passed in, so a page's start and end calls
 * must be given objects of the same class to match up.
 */
package com.jalroVia;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.jalroVia.logging.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class PageStatistics {
    public static void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }

    public static void trackResume(Context context) {
        // Activity pages also call onResume and onPause for session timing, while the fragment
        // variants only mark the page start and end.
        MobclickAgent.onPageStart(context.getClass().getSimpleName());
        MobclickAgent.onResume(context);
    }

    public static void trackPause(Context context) {
        MobclickAgent.onPageEnd(context.getClass().getSimpleName());
        MobclickAgent.onPause(context);
    }

    public static void trackFragmentResume(Fragment fragment) {
        MobclickAgent.onPageStart(fragment.getClass().getSimpleName());
    }

    public static void trackFragmentPause(Fragment fragment) {
        MobclickAgent.onPageEnd(fragment.getClass().getSimpleName());
    }

    /**
     * Wi-Fi is not required for the check. Status 0 shows the update dialog, and every other
     * status is ignored.
     */
    public static void checkUpdateAutoPopup(final Context context) {
        UmengUpdateAgent.update(context);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Meant for a user-triggered check: statuses 0 and 2 show the dialog, 1 and 3 show a short
     * toast, and any other status is ignored.
     */
    public static void checkUpdateManual(final Context context) {
        UmengUpdateAgent.update(context);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    case 1:
                        ToastUtil.showShort(context,"已经是最新的了");
                        break;
                    case 2:
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    case 3:
                        ToastUtil.showShort(context,"网络连接错误");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void startFeedback(Context context){
        // A new agent is created on each call.
        FeedbackAgent agent = new FeedbackAgent(context);
        agent.startFeedbackActivity();
    }
}
