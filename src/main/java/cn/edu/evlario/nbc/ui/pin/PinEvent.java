package cn.edu.evlario.nbc.ui.pin;

/**
 * Pin 相关的 EventBus 事件
 */
public class PinEvent {

    /**
     * 当前用户资料（头像、名称）变更
     */
    public static class PinUserInfoChangeEvent {
        public PinUserInfoChangeEvent() {
        }
    }
}
