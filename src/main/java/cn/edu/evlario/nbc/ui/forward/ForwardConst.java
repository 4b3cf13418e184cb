package cn.edu.evlario.nbc.ui.forward;

/**
 * 转发页面的 Intent 参数
 */
public class ForwardConst {
    /**
     * 隐式启动转发页面的 action
     */
    public static final String ACTION_FORWARD = "cn.rongcloud.action.Forward";
    /**
     * boolean，true 表示转发单条消息（FORWARD_MESSAGE）
     */
    public static final String SINGLE_FORWARD = "single_forward";
    /**
     * Message，要转发的单条消息
     */
    public static final String FORWARD_MESSAGE = "forward_message";
    /**
     * ArrayList&lt;Message&gt;，隐式启动时要转发的消息列表
     */
    public static final String MESSAGE_LIST = "message_list";
    /**
     * boolean，隐式启动时是否逐条转发
     */
    public static final String SINGLE_TRANSMIT = "single_transmit";
    /**
     * boolean，由聊天页面的多选转发启动
     */
    public static final String FROM_MULTI_SELECT = "from_multi_select";
    /**
     * 多选转发完成后返回给聊天页面的结果码，聊天页面据此退出多选状态
     */
    public static final int RESULT_FORWARD_DONE = 82;
}
