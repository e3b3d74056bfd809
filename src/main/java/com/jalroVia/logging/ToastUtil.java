/*
 * Shows messages through one shared, custom-laid-out Toast centered on screen, and throttles
 * repeats of the same text. All state is static and guarded by the synchronized showToast, which
 * both public methods call. Any exception is swallowed.
 */
package com.jalroVia.logging;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obveren.R;

public class ToastUtil {
  protected static Toast toast = null;
  private static TextView messageView;
  private static String lastMessage;
  private static long lastShowTime = 0;// 上一次显示时间
  private static long currentTime = 0;


  private synchronized static void showToast(Context context, String message, int duration) {
    try {
      // Built once from the application context of the first caller, so no activity is kept.
      // Later calls reuse it and ignore their context and duration.
      if (toast == null) {
        context = context.getApplicationContext();
        toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.toast, null);// 得到加载view
        messageView = (TextView) v.findViewById(R.id.toast_text);// 获取toast.xml布局文件中的id
        toast.setView(v);// 添加布局到吐司中
        messageView.setText(message);
        toast.setGravity(Gravity.CENTER, 17, 17);
        toast.show();
        lastMessage = message;
        currentTime = System.currentTimeMillis();
      } else {
        currentTime = System.currentTimeMillis();
        // A repeat of the last message shows only if more than 3000 ms passed since the previous
        // call. lastShowTime updates on every call, even a suppressed one, so repeats at 0, 2000
        // and 4000 ms show only the first.
        if (message.equals(lastMessage)) {
          if (currentTime - lastShowTime > 3000) {
            toast.show();
          }
        } else {
          // A new message always shows at once and becomes the one compared next.
          lastMessage = message;
          messageView.setText(message);
          toast.show();
        }
      }
      lastShowTime = currentTime;
    } catch (Exception e) {
    }
  }

  public static void showShort(Context context, String message) {
    showToast(context, message, Toast.LENGTH_SHORT);
  }

  public static void showLong(Context context, String message) {
    showToast(context, message, Toast.LENGTH_LONG);
  }
}
