package cn.edu.evlario.nbc.update;

/**
 * 提示更新版本功能的接口
 */
public interface RemindVersionCallback {

    /**
     * Carries no data, so receivers must read any current state themselves.
     */
    void onChanged();


    /**
     * @param isMentioned 是否有@我的消息
     * @param count       未读数
     */
    void onMomentUnReadMessage(boolean isMentioned, int count);

}
