/*
 * Wraps one custom-styled Dialog, built from a loading layout and bound to the activity passed in.
 * show, showWithText and setOnCancelListener act only while that activity is not finishing, while
 * dismiss works regardless. Exceptions from the dialog are printed, not thrown.
 */
package com.jalroVia.logging;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obveren.R;

public class LoadingDialog {
  private TextView loadingText;
  private Dialog dialog;
  private Activity activity;

  public LoadingDialog(Activity context) {
    activity = context;

    LayoutInflater inflater = LayoutInflater.from(context);
    LinearLayout v = (LinearLayout) inflater.inflate(R.layout.loading, null);// 得到加载view
    loadingText = (TextView) v.findViewById(R.id.wait_loading_text);
    dialog = new Dialog(activity, R.style.dialog);// 创建自定义样式dialog
    dialog.setContentView(v);
    // Touches outside the dialog do not close it; back-key cancellation is left to setCancelable.
    dialog.setCanceledOnTouchOutside(false);// 点击屏幕不消失
  }

  /**
   * 设置是否可以按返回键取消
   *
   * @param enable
   */
  public void setCancelable(boolean enable) {
    dialog.setCancelable(enable);
  }

  /**
   * 获取 dialog 是否正在显示 ?
   *
   * @return
   */
  public boolean isShowing() {
    // Reports false once the activity is finishing, even if the window is still up.
    return dialog != null
        && activity != null
        && !activity.isFinishing()
        && dialog.isShowing();
  }

  public void show() {
    try {
      if (dialog != null && activity != null && !activity.isFinishing())
        dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void showWithText(String text) {
    try {
      if (dialog != null && activity != null && !activity.isFinishing()) {
        // The text is set before showing and stays for later plain show calls.
        loadingText.setText(text);
        dialog.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void dismiss() {
    try {
      // Also while the activity is finishing, so the window does not outlive it.
      if (dialog != null)
        dialog.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 设置取消回调方法
   *
   * @param listener
   */
  public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    try {
      // While the activity is finishing, the listener is not attached at all.
      if (dialog != null && activity != null && !activity.isFinishing())
        dialog.setOnCancelListener(listener);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
