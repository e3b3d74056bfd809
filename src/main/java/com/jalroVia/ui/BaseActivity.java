/*
 * A base activity that records each live instance in a static list, adding it in onCreate and
 * removing it in onDestroy. Static helpers use the list to return the newest activity or finish
 * them all. Every pause hides the soft keyboard, and setBanner fills the title bar from the
 * banner_title and banner_back views. It also holds request code constants for subclasses.
 */
package com.jalroVia.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obveren.R;

import java.util.LinkedList;

/**
 * 基类
 *
 */
public class BaseActivity extends FragmentActivity {
    // 请求码100-199
    protected static final int REQUEST_CODE_100 = 100;
    protected static final int REQUEST_CODE_101 = 101;
    protected static final int REQUEST_CODE_102 = 102;
    protected static final int REQUEST_CODE_103 = 103;
    protected static final int REQUEST_CODE_104 = 104;
    protected static final int REQUEST_CODE_105 = 105;
    protected static final int REQUEST_CODE_106 = 106;
    protected static final int REQUEST_CODE_107 = 107;
    protected static final int REQUEST_CODE_108 = 108;
    protected static final int REQUEST_CODE_109 = 109;
    protected static final int REQUEST_CODE_110 = 110;
    protected static final int REQUEST_CODE_111 = 111;
    protected static final int REQUEST_CODE_112 = 112;
    public static final int REQUEST_CODE_1001 = 1001;
    public static final int REQUEST_CODE_1002 = 1002;
    public static final int REQUEST_CODE_1003 = 1003;
    public static final int REQUEST_CODE_1004 = 1004;
    /**
     * Shared by all subclasses, oldest first. It keeps a reference to each activity until its
     * onDestroy runs.
     */
    public static LinkedList<Activity> activityStack = new LinkedList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    activityStack.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Activity does not override equals, so this removes this exact instance.
        activityStack.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard on every pause so it does not stay open over the next screen.
        hideSoftInput();
    }

    /***
     * get the top activity
     *
     * @return the most recently created activity still alive
     */
    public static Activity getTopActivity() {
        // Throws NoSuchElementException when no tracked activity is alive.
        return activityStack.getLast();
    }

    /***
     * finish all activities
     */
    public static void finishAllActivities() {
        // finish() only schedules destruction, so no onDestroy runs during this loop to change the
        // list under the iterator.
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // Emptied right away. The later onDestroy removals then find nothing to remove.
        activityStack.clear();
    }

    public static void exitApp() {
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }

    /**
     * 隐藏软件盘
     */
    public void hideSoftInput() {
        // Needs a focused view that is attached to a window; otherwise there is no keyboard to
        // hide.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置标题栏
     *
     * @param title    标题
     * @param listener 左边按钮监听 传null则不设置监听
     */
    protected void setBanner(String title, View.OnClickListener listener) {
        // When the layout has no banner_title view, the title is skipped.
        TextView banner = (TextView) findViewById(R.id.banner_title);
        if (banner != null) {
            banner.setText(title);
        }
        if (listener != null) {
            // With a non-null listener, the layout must contain banner_back.
            View left = findViewById(R.id.banner_back);
            left.setOnClickListener(listener);
        }
    }
}
