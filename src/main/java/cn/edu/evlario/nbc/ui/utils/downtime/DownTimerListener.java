package cn.edu.evlario.nbc.ui.utils.downtime;

/**
 * 倒计时的回调，都在主线程调用。
 */
public interface DownTimerListener {
    /** 每秒一次，参数为剩余毫秒数。 */
    void onTick(long millisUntilFinished);

    /** 倒计时结束（被 stopDown 停止时不调用）。 */
    void onFinish();
}
