package com.jalvonex.zbzfactory.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收件箱有变化时读出最新一条短信里的验证码，交给页面的 handler（obj 为验证码）。
 */
public class SmsCodeObserver extends ContentObserver {

    public static final Uri smsUri = Uri.parse("content://sms");

    private static final Uri inboxUri = Uri.parse("content://sms/inbox");

    private Context context;
    private Handler handler;

    public SmsCodeObserver(Context context, Handler handler) {
        // The handler's thread also receives the change callbacks.
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = context.getContentResolver().query(inboxUri,
                new String[]{"body"}, null, null, "date desc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                // The first run of 4 to 6 digits is taken as the code. A longer run yields its
                // first six digits.
                Matcher matcher = Pattern.compile("\\d{4,6}").matcher(cursor.getString(0));
                if (matcher.find()) {
                    // The message's what is 1 and its obj is the code string.
                    handler.obtainMessage(1, matcher.group()).sendToTarget();
                }
            }
        } finally {
            cursor.close();
        }
    }
}
