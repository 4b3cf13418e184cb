package cn.edu.evlario.nbc.ui.utils;

/**
 * Intent extra 的键名和几个取值。各键名互不相同。
 */
public class Const {
    /** 网页地址（String） */
    public static final String URL = "url";
    /** 标题（String） */
    public static final String TITLE = "title";
    /** 会话目标 id（String） */
    public static final String TARGET_ID = "targetId";
    /** 用户 id（String） */
    public static final String USER_ID = "userId";
    /** 用户姓名（String） */
    public static final String USER_NAME = "userName";
    /** 用户备注名（String） */
    public static final String USER_ALIAS = "userAlias";
    /** 用户信息（UserInfo，Parcelable） */
    public static final String USER_INFO = "userInfo";
    /** 姓名（String），资料页返回给调用方 */
    public static final String NAME = "name";
    /** 头像地址（String），资料页返回给调用方 */
    public static final String PORTRAIT = "portrait";
    /** 群 id（String） */
    public static final String GROUP_ID = "groupId";
    /** 会话类型的值（int） */
    public static final String CONVERSATION_TYPE = "conversationType";
    /** 消息（Message，Parcelable） */
    public static final String MESSAGE = "message";
    /** 文件消息内容（Parcelable） */
    public static final String FILE_MESSAGE = "fileMessage";
    /** 下载进度（int） */
    public static final String PROGRESS = "progress";
    /** 公众号名称（String） */
    public static final String PUBLIC_SERVICE_NAME = "publicServiceName";
    /** 为 true 时网页不显示刷新按钮（boolean） */
    public static final String ABOUT = "about";
    /** 已选成员 id 列表（ArrayList<String>） */
    public static final String ADD_MEMBERS = "addMembers";
    /** @ 所有人（boolean） */
    public static final String ALL_MEMBER = "allMember";
    /** 群成员数（int） */
    public static final String MEMBER_COUNT = "memberCount";
    /** 是否为选择模式（boolean） */
    public static final String IS_SELECT = "isSelect";
    /** 是否从好友列表进入（boolean） */
    public static final String FROM_FRIEND = "fromFriend";
    /** 从哪个页面进入（int，取值见 FROM_CONVERSATION） */
    public static final String FROM_WHERE = "fromWhere";
    /** FROM_WHERE 的取值：从会话页进入 */
    public static final int FROM_CONVERSATION = 1;
    /** 被踢下线等原因需要重新登录（boolean） */
    public static final String RE_LOGIN = "reLogin";
    /** 主动退出登录（boolean） */
    public static final String LOGOUT = "logout";
}
