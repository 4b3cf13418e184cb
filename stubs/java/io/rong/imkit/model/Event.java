// Stand-in for the chat SDK's Event: the events that the UI layer posts on the event bus.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

public class Event {

    /** A message arrived from another user; left = how many more are still on the way. */
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    /** Messages were deleted locally. */
    public static class MessageDeleteEvent {
        private final int[] messageIds;

        public MessageDeleteEvent(int... messageIds) {
            this.messageIds = messageIds;
        }

        public int[] getMessageIds() {
            return messageIds;
        }
    }

    /** The current user recalled a message (result of RongIM.recallMessage). */
    public static class MessageRecallEvent {
        private final int messageId;
        private final boolean recallSuccess;
        private final RecallNotificationMessage recallNotificationMessage;

        public MessageRecallEvent(int messageId, RecallNotificationMessage recallNotificationMessage, boolean recallSuccess) {
            this.messageId = messageId;
            this.recallNotificationMessage = recallNotificationMessage;
            this.recallSuccess = recallSuccess;
        }

        public int getMessageId() {
            return messageId;
        }

        public boolean isRecallSuccess() {
            return recallSuccess;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }
    }

    /** Another user recalled one of the messages shown. */
    public static class RemoteMessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;
        private final Conversation.ConversationType conversationType;
        private final String targetId;

        public RemoteMessageRecallEvent(int messageId, Conversation.ConversationType conversationType, String targetId,
                                        RecallNotificationMessage recallNotificationMessage) {
            this.messageId = messageId;
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.recallNotificationMessage = recallNotificationMessage;
        }

        public int getMessageId() {
            return messageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** A burn-after-reading message was destroyed or changed. */
    public static class ReceiveDestructionMessageEvent {
        public Message message;

        public ReceiveDestructionMessageEvent(Message message) {
            this.message = message;
        }
    }

    /** An encrypted conversation ended. */
    public static class EncryptedConversationTerminatedEvent {
        public String targetId;

        public EncryptedConversationTerminatedEvent(String targetId) {
            this.targetId = targetId;
        }
    }

    /** A conversation was removed from the list. */
    public static class ConversationRemoveEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public ConversationRemoveEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** Messages of a conversation were cleared. */
    public static class MessagesClearEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public MessagesClearEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** Unread state of a conversation changed (read, top, mute ...): the list reloads it. */
    public static class ConversationChangedEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public ConversationChangedEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }
}
