package cn.edu.evlario.nbc.ui;

/**
 * Intent 请求码
 */
public class IntentRequestCode {
    /**
     * 聊天界面更换背景
     */
    public static final int CHAT_BACKGROUND = 10;

    /**
     * 群聊创建群组
     */
    public static final int CHAT_GROUP_CREATE = 20;

    /**
     * 群聊退出群组
     */
    public static final int CHAT_GROUP_QUIT = 21;

    /**
     * 创建群聊
     */
    public static final int GROUP_CREATE = 0;

    /**
     * 私聊转群聊
     */
    public static final int CHAT_PRIVATE_TO_GROUP = 22;

    /**
     * 群聊移除群成员
     */
    public static final int GROUP_REMOVE_MEMBER = 30;

    /**
     * 群聊更改群名称
     */
    public static final int GROUP_CHANGE_NAME = 31;

    /**
     * 群聊邀请新群成员
     */
    public static final int GROUP_ADD_MEMBER = 32;

    /**
     * 设置修改本人信息
     */
    public static final int SET_UPDATE_PERSONAL_INFO = 40;

    /**
     * 设置修改员工信息
     */
    public static final int SET_STAFF_INFO = 41;

    /**
     * 设置修改员工别名
     */
    public static final int SET_STAFF_ALIAS = 42;

    /**
     * 查看用户详情
     */
    public static final int VIEW_USER_DETAIL = 43;

    /**
     * 手机联系人
     */
    public static final int PHONE_CONTACTS = 45;

    /**
     * 搜索添加联系人
     */
    public static final int SEARCH_ADD_CONTACT = 50;

    /**
     * 选择联系人
     */
    public static final int SELECT_CONTACT = 51;

    /**
     * 选择好友
     */
    public static final int SELECT_FRIEND = 52;

    /**
     * 撤回返回
     */
    public static final int RECALL_BACK = 53;

    /**
     * 搜索详情
     */
    public static final int SEARCH_DETAIL = 54;

    /**
     * 添加群成员
     */
    public static final int ADD_GROUP_MEMBER = 55;

    /**
     * 选择添加成员
     */
    public static final int SELECT_ADD_MEMBER = 56;

    /**
     * 移除条目
     */
    public static final int REMOVE_ITEMS = 60;

    /**
     * 移除成功
     */
    public static final int REMOVED_OK = 61;

    /**
     * 结果返回
     */
    public static final int RESULT_BACK = 80;

    /**
     * 转发成功
     */
    public static final int FORWARD_SUCCESS = 82;

    /**
     * 转发的撤回
     */
    public static final int FORWARD_RECALL_BACK = 83;

    /**
     * 从群组转发返回
     */
    public static final int FORWARD_BACK_FROM_GROUP = 85;

    /**
     * 跳转到转发选择界面
     */
    public static final int TO_FORWARD_SELECT_ACTIVITY = 84;

    /**
     * 转发结果返回为空
     */
    public static final int FORWARD_BACK_NULL = 87;

    /**
     * 转发成功返回
     */
    public static final int FORWARD_SUCCESS_RETURN = 86;

    /**
     * 转发群组
     */
    public static final int FORWARD_GROUP = 70;

    /**
     * 转发选择
     */
    public static final int FORWARD_SELECTED = 71;

    /**
     * 转发新建群组
     */
    public static final int FORWARD_NEW_GROUP = 72;

    /**
     * 转发更多联系人
     */
    public static final int FORWARD_MORE_CONTACT = 73;

    /**
     * 转发新建联系人
     */
    public static final int FORWARD_NEW_CONTACT = 74;

    /**
     * 群聊修改别名
     */
    public static final int GROUP_UPDATE_ALIAS = 75;

    /**
     * 群聊选择被禁言人的列表
     */
    public static final int GROUP_SELECT_MUTE_LIST = 76;

    /**
     * 通过搜索选择联系人名片
     */
    public static final int SELECT_CONTACT_CARD_BY_SEARCH = 81;

    /**
     * 创建群公告
     */
    public static final int CREATE_GROUP_NOTICE = 91;

    /**
     * 群管理
     */
    public static final int GROUP_MANAGEMENT = 90;

    /**
     * 转移群主
     */
    public static final int TRANSFER_GROUP_OWNER = 92;

    /**
     * 转移群主搜索
     */
    public static final int TRANSFER_GROUP_OWNER_SEARCH = 93;

    /**
     * 选择主公司以外的成员
     */
    public static final int REQUEST_SELECT_OTHER_COMPANY_MEMBER = 95;

    /**
     * 访客修改名称
     */
    public static final int VISITOR_MODIFY_NAME = 100;
}
