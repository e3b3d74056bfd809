package com.jalvonex.zbzfactory.widget;

import android.os.CountDownTimer;

/**
 * 验证码倒计时：把每次跳动和结束交给调用者设置的监听者（注册、找回密码页的发送按钮）。
 */
public class CodeCountDownTimer extends CountDownTimer {

    private CountDownListener listener;

    /**
     * The constructor is private, so timers are made only through getInstance.
     */
    private CodeCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * 每个页面各取一个新的倒计时
     */
    public static CodeCountDownTimer getInstance(long millisInFuture, long countDownInterval) {
        return new CodeCountDownTimer(millisInFuture, countDownInterval);
    }

    /**
     * Set the listener before start(), because onTick and onFinish call it without a null check.
     */
    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTimerTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        listener.onTimerFinish();
    }

    public interface CountDownListener {
        void onTimerTick(long millisUntilFinished);

        void onTimerFinish();
    }
}
