/*
 * Data classes for one page of the message-centre result. They pair the list of to-do or notice
 * items with unread counts per category. Fields are filled by name from the response JSON, with no
 * constructors or setters involved. The one setter, setReadFlag, lets the UI mark an item read
 * locally.
 */
package cn.edu.evlario.nbc.bean;

import java.util.List;

/**
 * 消息中心（待办 / 通知）列表接口 /api/unify/notice 的返回结果。
 * 字段名与接口 JSON 的键一致，由 Gson 按字段名解析。
 */
public class MessageCenterBean {

    /**
     * 本页的待办或通知
     */
    private List<NoticeListByPageBean> noticeListByPage;
    /**
     * 各类别的未读数
     */
    private List<UnifyNoticeNumBean> tunifyNoticeNum;

    /**
     * May be null when the response omits the key.
     */
    public List<NoticeListByPageBean> getNoticeListByPage() {
        return noticeListByPage;
    }

    public List<UnifyNoticeNumBean> getTunifyNoticeNum() {
        return tunifyNoticeNum;
    }

    /**
     * 一条待办或通知
     */
    public static class NoticeListByPageBean {
        /**
         * 自增 id，也是翻页的游标
         */
        private int id;
        /**
         * 通知的唯一标识，用于标记已读和删除
         */
        private String uid;
        /**
         * 来源应用的标识，用于获取应用 Token
         */
        private String appUid;
        private String appName;
        private String title;
        private String content;
        /**
         * 点击后打开的页面地址
         */
        private String url;
        private String portraitUrl;
        /**
         * 0 未读，1 已读
         */
        private int readFlag;
        /**
         * 创建时间，毫秒
         */
        private long createDt;

        public int getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getAppUid() {
            return appUid;
        }

        public String getAppName() {
            return appName;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public int getReadFlag() {
            return readFlag;
        }

        /**
         * Changes only the local copy; the server keeps its own state.
         */
        public void setReadFlag(int readFlag) {
            this.readFlag = readFlag;
        }

        public long getCreateDt() {
            return createDt;
        }
    }

    /**
     * 某一类别的未读数
     */
    public static class UnifyNoticeNumBean {
        /**
         * "1" 待办，"0" 通知
         */
        private String type;
        private int num;

        public String getType() {
            return type;
        }

        public int getNum() {
            return num;
        }
    }
}
