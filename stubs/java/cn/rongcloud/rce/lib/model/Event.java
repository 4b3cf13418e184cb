// Stand-in for the enterprise library's Event: the events the library (and the app) post on io.rong.eventbus.EventBus.
package cn.rongcloud.rce.lib.model;

import java.util.Map;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;

public class Event {

    /** The current user's login state on another platform changed (or a login finished). */
    public static class LoginStatusEvent {
        private final Map<String, LoginStatus> loginStatuses;

        public LoginStatusEvent(Map<String, LoginStatus> loginStatuses) {
            this.loginStatuses = loginStatuses;
        }

        /** By platform. */
        public Map<String, LoginStatus> getLoginStatuses() {
            return loginStatuses;
        }
    }

    /** One part of the data sync after a login finished. */
    public static class SyncCompleteEvent {
        private final boolean success;

        public SyncCompleteEvent(boolean success) {
            this.success = success;
        }

        public boolean getSuccessStatus() {
            return success;
        }
    }

    public static class ClearMomentUpdateEvent {
    }

    public static class StaffInfoUpdateEvent {
        private final StaffInfo staffInfo;

        public StaffInfoUpdateEvent(StaffInfo staffInfo) {
            this.staffInfo = staffInfo;
        }

        public StaffInfo getStaffInfo() {
            return staffInfo;
        }
    }

    public static class FriendInfoEvent {
        private final FriendInfo friendInfo;

        public FriendInfoEvent(FriendInfo friendInfo) {
            this.friendInfo = friendInfo;
        }

        public FriendInfo getFriendInfo() {
            return friendInfo;
        }
    }

    public static class BackToConversationListEvent {
    }

    /** The group the user looks at was muted for them. */
    public static class GroupChatForbiddenWords {
        private final String groupId;

        public GroupChatForbiddenWords(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    public static class GroupInfoUpdateEvent {
        private final GroupInfo groupInfo;

        public GroupInfoUpdateEvent(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
        }

        public GroupInfo getGroupInfo() {
            return groupInfo;
        }
    }

    public static class AliasChangedEvent {
        private final String userId;
        private final String alias;

        public AliasChangedEvent(String userId, String alias) {
            this.userId = userId;
            this.alias = alias;
        }

        public String getUserId() {
            return userId;
        }

        public String getAlias() {
            return alias;
        }
    }

    public static class PublicServiceDisabledEvent {
        private final String targetId;
        private final boolean enable;

        public PublicServiceDisabledEvent(String targetId, boolean enable) {
            this.targetId = targetId;
            this.enable = enable;
        }

        public String getTargetId() {
            return targetId;
        }

        public boolean getEnable() {
            return enable;
        }
    }

    public static class OnCustomLongClickEvent {
        private final UIMessage uiMessage;

        public OnCustomLongClickEvent(UIMessage uiMessage) {
            this.uiMessage = uiMessage;
        }

        public UIMessage getUiMessage() {
            return uiMessage;
        }
    }

    /** Puts the text of a recalled message back into the input. */
    public static class ReeditEvent {
        private final String msgText;

        public ReeditEvent(String msgText) {
            this.msgText = msgText;
        }

        public String getMsgText() {
            return msgText;
        }
    }

    public static class UpdateMsgItemEvent {
        private final int msgId;

        public UpdateMsgItemEvent(int msgId) {
            this.msgId = msgId;
        }

        public int getMsgId() {
            return msgId;
        }
    }

    public static class ClearApprovalUnreadCount {
    }

    public static class GroupMemberInfoUpdateEvent {
        private final String groupId;
        private final String userId;
        private final String nickname;

        public GroupMemberInfoUpdateEvent(String groupId, String userId, String nickname) {
            this.groupId = groupId;
            this.userId = userId;
            this.nickname = nickname;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class GroupMemberChangeEvent {
        private final String targetId;
        private final int messageId;

        public GroupMemberChangeEvent(String targetId, int messageId) {
            this.targetId = targetId;
            this.messageId = messageId;
        }

        public String getTargetId() {
            return targetId;
        }

        public int getMessageId() {
            return messageId;
        }
    }

    public static class UpdateSelfDestructTimeEvent {
    }

    public static class UpdateMessageEvent {
        public Message message;

        public UpdateMessageEvent(Message message) {
            this.message = message;
        }
    }
}
