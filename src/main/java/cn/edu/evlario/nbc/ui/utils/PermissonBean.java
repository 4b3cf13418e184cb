/*
 * Response for a user's privacy settings, shaped like the GsonResult envelope but with the result
 * type fixed to ResultBean. Each flag is a plain int that a deserializer fills by field name, so a
 * key missing from the JSON reads as 0 rather than null. The other flags' value ranges are not
 * defined in this file; only userWorkFlag documents its values.
 */
package cn.edu.evlario.nbc.ui.utils;

/**
 * 用户隐私设置接口（user/getUserStatus、user/getUserStatusById/{id}）的结果。
 * 各标志为 int，含义见 PermissionControlActivity。
 */
public class PermissonBean {
    private int code;
    private String msg;
    private ResultBean result;

    /**
     * The response code, kept separate from the flags so a failed call can be detected before
     * reading getResult.
     */
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null when the response carried no result object.
     */
    public ResultBean getResult() {
        return result;
    }

    /**
     * Field names must stay identical to the JSON keys, including pinFlag; renaming one makes it
     * always read 0.
     */
    public static class ResultBean {
        /** 电话可见范围 */
        private int telFlag;
        /** 邮箱可见范围 */
        private int mailFlag;
        /** 非好友发消息 */
        private int messageFlag;
        /** 非好友拉群 */
        private int groupFlag;
        /** 非好友发 Ping */
        private int pinFlag;
        /** 加好友 */
        private int friendFlag;
        /** 头像可见范围 */
        private int headFlag;
        /** 隐藏电话 */
        private int hideTelFlag;
        /** 隐藏办公地点 */
        private int hideOfficeFlag;
        /** 1 教职工，0 学生 */
        private int userWorkFlag;

        public int getTelFlag() {
            return telFlag;
        }

        public int getMailFlag() {
            return mailFlag;
        }

        public int getMessageFlag() {
            return messageFlag;
        }

        public int getGroupFlag() {
            return groupFlag;
        }

        public int getPinFlag() {
            return pinFlag;
        }

        public int getFriendFlag() {
            return friendFlag;
        }

        public int getHeadFlag() {
            return headFlag;
        }

        public int getHideTelFlag() {
            return hideTelFlag;
        }

        public int getHideOfficeFlag() {
            return hideOfficeFlag;
        }

        public int getUserWorkFlag() {
            return userWorkFlag;
        }

        @Override
        public String toString() {
            // Lists all ten flags with their values, for logging a whole settings object on one
            // line.
            return "ResultBean{telFlag=" + telFlag + ", mailFlag=" + mailFlag + ", messageFlag=" + messageFlag
                    + ", groupFlag=" + groupFlag + ", pinFlag=" + pinFlag + ", friendFlag=" + friendFlag
                    + ", headFlag=" + headFlag + ", hideTelFlag=" + hideTelFlag + ", hideOfficeFlag=" + hideOfficeFlag
                    + ", userWorkFlag=" + userWorkFlag + "}";
        }
    }
}
