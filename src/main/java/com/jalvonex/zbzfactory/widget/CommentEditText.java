package com.jalvonex.zbzfactory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 评论输入框: 键盘弹出时按返回键, 先告诉 listener (评论框随之关闭).
 */
public class CommentEditText extends EditText {
    private BackPressListener listener;

    public interface BackPressListener {
        void onBack();
    }

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BackPressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key reaches onKeyPreIme before the keyboard handles it. Only its key up is
        // passed on, and the listener must be set by then.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            listener.onBack();
        }
        // The default handling still runs, so the keyboard can close as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
