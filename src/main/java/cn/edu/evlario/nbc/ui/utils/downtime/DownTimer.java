/*
 * Wraps CountDownTimer so a screen can start, restart and stop a one-second countdown and ask
 * whether it is running. downing and timer are kept in step by startDown, stopDown and onFinish.
 * The registered listener receives each tick and the natural finish.
 */
package cn.edu.evlario.nbc.ui.utils.downtime;

import android.os.CountDownTimer;

/**
 * 以秒为间隔的倒计时，用于"获取验证码"按钮。
 */
public class DownTimer {

    private static final long INTERVAL = 1000;

    private CountDownTimer timer;
    private DownTimerListener listener;
    private boolean downing;

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    /** 开始倒计时 millisInFuture 毫秒；正在倒计时时先停止原来的。 */
    public void startDown(long millisInFuture) {
        // Cancels any running timer first, so two countdowns never tick into the same listener.
        stopDown();
        downing = true;
        timer = new CountDownTimer(millisInFuture, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener is read at each callback, so setListener can change or clear it
                // after the countdown has started.
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // State is reset before notifying, so a listener that calls isDowning or startDown
                // sees the countdown as finished.
                downing = false;
                timer = null;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    /** 是否正在倒计时。 */
    public boolean isDowning() {
        return downing;
    }

    /** 停止倒计时，不回调 onFinish。 */
    public void stopDown() {
        if (timer != null) {
            // A cancelled CountDownTimer delivers no further onTick or onFinish.
            timer.cancel();
            timer = null;
        }
        downing = false;
    }
}
