/*
 * Stand-in: the chat server and the IM library's local database in one. Holds, for every user,
 * the conversations and messages that the chat SDK stand-ins (io.rong.imlib.RongIMClient) read and
 * write; the current user's box is the one the app sees. A message sent by one user is also put
 * into the boxes of the other participants (private peer, group members), so that logging in as
 * them shows it.
 *
 * Runs and tests use deliver(...) to play the other user: it makes a received message and runs it
 * through the same receive path as the real SDK (IM library modules, the UI kit's receive listener
 * with its message interceptor, the app's listener), with unread counts and conversation order.
 * recallFromPeer, typing, readByPeer, acceptEncryptedSession / refuseEncryptedSession /
 * requestEncryptedSession / peerQuitEncryptedSession, readByPeer / readByGroupMember and
 * kickOffline play the rest of the other side. Everything that reaches listeners runs on the main
 * thread (under Robolectric: idle the main looper). Tests start clean with Store.reset(),
 * MessageStore.reset() and RongIMClient.resetForTests().
 */
package stubstore;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

public final class MessageStore {

    /** Typing status lasts this long unless renewed. */
    public static final long TYPING_TIMEOUT_MS = 6000;

    /** One user's database: conversations by key and messages in arrival order. */
    private static final class Box {
        final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
        /** Encrypted session status by the other user's id. */
        final Map<String, Integer> encrypted = new HashMap<>();
    }

    private static MessageStore instance;

    private final Map<String, Box> boxes = new HashMap<>();
    private int nextMessageId = 1;
    private long lastTime;
    private boolean autoAnswerEncryptedSessions = true;
    private long autoAnswerDelayMs = 1000;

    private MessageStore() {
    }

    public static synchronized MessageStore get() {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    /** Forgets every conversation and message. */
    public static synchronized void reset() {
        instance = null;
        io.rong.imlib.destruct.DestructionTaskManager.getInstance().clear();
    }

    // ------------------------------------------------------------------ helpers

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + "|" + targetId;
    }

    private Box box(String userId) {
        String id = userId == null ? "" : userId;
        Box b = boxes.get(id);
        if (b == null) {
            b = new Box();
            boxes.put(id, b);
        }
        return b;
    }

    private Box mine() {
        return box(Store.get().currentUserId());
    }

    private static String me() {
        return Store.get().currentUserId();
    }

    /** Strictly increasing time stamps, so that messages keep their order. */
    private synchronized long now() {
        long t = System.currentTimeMillis();
        if (t <= lastTime) {
            t = lastTime + 1;
        }
        lastTime = t;
        return t;
    }

    private static boolean persisted(MessageContent content) {
        int flag = RongIMClient.flagOf(content);
        return (flag & MessageTag.ISPERSISTED) != 0;
    }

    private static boolean counted(MessageContent content) {
        int flag = RongIMClient.flagOf(content);
        return (flag & 2) != 0;
    }

    /**
     * The content as the other side gets it: encoded and decoded again through the registered
     * type (the same object when the type is not registered or does not decode).
     */
    private static MessageContent transfer(MessageContent content) {
        if (content == null) {
            return null;
        }
        io.rong.imlib.MessageTag tag = content.getClass().getAnnotation(io.rong.imlib.MessageTag.class);
        if (tag == null) {
            return content;
        }
        try {
            MessageContent copy = RongIMClient.decode(tag.value(), content.encode());
            return copy != null && copy.getClass() == content.getClass() ? copy : content;
        } catch (RuntimeException e) {
            return content;
        }
    }

    private static Message snapshot(Message m) {
        return m == null ? null : m.copy();
    }

    private Conversation conversationFor(Box b, Conversation.ConversationType type, String targetId, boolean create) {
        String k = key(type, targetId);
        Conversation c = b.conversations.get(k);
        if (c == null && create) {
            c = Conversation.obtain(type, targetId, title(type, targetId));
            c.setPortraitUrl(portrait(type, targetId));
            c.setSentTime(now());
            b.conversations.put(k, c);
        }
        return c;
    }

    /** The name that the seed gives the target (user, group or public service). */
    private static String title(Conversation.ConversationType type, String targetId) {
        Store s = Store.get();
        if (type == Conversation.ConversationType.GROUP) {
            for (Store.Group g : s.groups) {
                if (g.id.equals(targetId)) {
                    return g.name;
                }
            }
        } else if (type == Conversation.ConversationType.PUBLIC_SERVICE
                || type == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            for (Store.PublicService p : s.publicServices) {
                if (p.id.equals(targetId)) {
                    return p.name;
                }
            }
        } else {
            Store.User u = s.user(targetId);
            if (u != null) {
                return u.name;
            }
        }
        return targetId;
    }

    /** The portrait URL that the seed gives the target, or null. */
    private static String portrait(Conversation.ConversationType type, String targetId) {
        Store s = Store.get();
        if (type == Conversation.ConversationType.GROUP) {
            for (Store.Group g : s.groups) {
                if (g.id.equals(targetId)) {
                    return g.portraitUrl;
                }
            }
        } else if (type == Conversation.ConversationType.PUBLIC_SERVICE
                || type == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            for (Store.PublicService p : s.publicServices) {
                if (p.id.equals(targetId)) {
                    return p.portraitUrl;
                }
            }
        } else {
            Store.User u = s.user(targetId);
            if (u != null) {
                return u.portraitUrl;
            }
        }
        return null;
    }

    /** Recomputes the last message fields of the conversation from the box's messages. */
    private void refreshLatest(Box b, Conversation c) {
        Message latest = null;
        for (Message m : b.messages) {
            if (m.getConversationType() == c.getConversationType() && m.getTargetId().equals(c.getTargetId())) {
                if (latest == null || m.getSentTime() >= latest.getSentTime()) {
                    latest = m;
                }
            }
        }
        if (latest == null) {
            c.setLatestMessage(null);
            c.setLatestMessageId(0);
            c.setObjectName(null);
            c.setSenderUserId(null);
            c.setSentStatus(null);
            return;
        }
        c.setLatestMessage(latest.getContent());
        c.setLatestMessageId(latest.getMessageId());
        c.setObjectName(latest.getObjectName());
        c.setSenderUserId(latest.getSenderUserId());
        Store.User u = Store.get().user(latest.getSenderUserId());
        c.setSenderUserName(u != null ? u.name : null);
        c.setSentStatus(latest.getSentStatus());
        c.setSentTime(latest.getSentTime());
        c.setReceivedTime(latest.getReceivedTime());
        c.setReceivedStatus(latest.getReceivedStatus());
    }

    private Message find(Box b, int messageId) {
        for (Message m : b.messages) {
            if (m.getMessageId() == messageId) {
                return m;
            }
        }
        return null;
    }

    /** Stores one copy of a message in a box and updates its conversation. */
    private synchronized Message put(Box b, String ownerId, Conversation.ConversationType type, String targetId,
                                     String senderId, Message.MessageDirection direction, Message.SentStatus sentStatus,
                                     MessageContent content, long sentTime, String uid) {
        Message m = new Message();
        m.setConversationType(type);
        m.setTargetId(targetId);
        m.setSenderUserId(senderId);
        m.setMessageDirection(direction);
        m.setSentStatus(sentStatus);
        m.setContent(content);
        m.setSentTime(sentTime);
        m.setReceivedTime(direction == Message.MessageDirection.RECEIVE ? now() : sentTime);
        m.setUId(uid);
        m.setMessageId(nextMessageId++);
        if (direction == Message.MessageDirection.SEND) {
            m.getReceivedStatus().setRead();
        }
        if (!persisted(content)) {
            return m;
        }
        b.messages.add(m);
        Conversation c = conversationFor(b, type, targetId, true);
        if (direction == Message.MessageDirection.RECEIVE && counted(content)) {
            c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
            if (content.getMentionedInfo() != null && content.getMentionedInfo().mentions(ownerId)) {
                c.setMentionedCount(c.getMentionedCount() + 1);
            }
        }
        refreshLatest(b, c);
        return m;
    }

    /** The other participants of a conversation as seen by the sender, each with the target id they see. */
    private Map<String, String> recipients(Conversation.ConversationType type, String targetId, String senderId) {
        Map<String, String> out = new LinkedHashMap<>();
        switch (type) {
            case PRIVATE:
            case ENCRYPTED:
                if (Store.get().user(targetId) != null && !targetId.equals(senderId)) {
                    out.put(targetId, senderId);
                }
                break;
            case GROUP:
            case DISCUSSION:
                for (Store.Group g : Store.get().groups) {
                    if (g.id.equals(targetId)) {
                        for (String member : g.memberIds) {
                            if (!member.equals(senderId)) {
                                out.put(member, targetId);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return out;
    }

    // ------------------------------------------------------------------ used by RongIMClient

    /** A message sent by the current user: stored with id, uid, sent time and SENT, and handed to the others. */
    public synchronized void storeSent(Message message) {
        String me = me();
        long t = now();
        String uid = UUID.randomUUID().toString();
        Message stored = put(mine(), me, message.getConversationType(), message.getTargetId(), me,
                Message.MessageDirection.SEND, Message.SentStatus.SENT, message.getContent(), t, uid);
        message.setMessageId(stored.getMessageId());
        message.setUId(uid);
        message.setSenderUserId(me);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setSentTime(t);
        message.setReceivedTime(t);
        if (stored.getObjectName() != null) {
            message.setObjectName(stored.getObjectName());
        }
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            ReadReceiptInfo info = new ReadReceiptInfo();
            info.setIsReadReceiptMessage(true);
            Message own = find(mine(), stored.getMessageId());
            if (own != null) {
                own.setReadReceiptInfo(info);
            }
            message.setReadReceiptInfo(info.copy());
        }
        if (message.getContent() instanceof DestructionCmdMessage) {
            markBurnRead(box(message.getTargetId()), ((DestructionCmdMessage) message.getContent()).getBurnMessageUIds(), t);
        }
        if (persisted(message.getContent())) {
            for (Map.Entry<String, String> r : recipients(message.getConversationType(), message.getTargetId(), me).entrySet()) {
                put(box(r.getKey()), r.getKey(), message.getConversationType(), r.getValue(), me,
                        Message.MessageDirection.RECEIVE, Message.SentStatus.RECEIVED, transfer(message.getContent()), t, uid);
            }
        }
    }

    /** A message that could not go out (offline): kept with FAILED so that it can be resent. */
    public synchronized void storeFailed(Message message) {
        Message stored = put(mine(), me(), message.getConversationType(), message.getTargetId(), me(),
                Message.MessageDirection.SEND, Message.SentStatus.FAILED, message.getContent(), now(), null);
        message.setMessageId(stored.getMessageId());
        message.setSentTime(stored.getSentTime());
    }

    /** A local message (insertOutgoing/IncomingMessage): only in the current user's box, never counted. */
    public synchronized Message insert(Conversation.ConversationType type, String targetId, String senderId,
                                       Message.MessageDirection direction, Message.SentStatus sentStatus,
                                       MessageContent content, long sentTime) {
        Box b = mine();
        Message m = new Message();
        m.setConversationType(type);
        m.setTargetId(targetId);
        m.setSenderUserId(senderId);
        m.setMessageDirection(direction);
        m.setSentStatus(sentStatus);
        m.setContent(content);
        m.setSentTime(sentTime > 0 ? sentTime : now());
        m.setReceivedTime(m.getSentTime());
        m.setMessageId(nextMessageId++);
        m.getReceivedStatus().setRead();
        b.messages.add(m);
        Conversation c = conversationFor(b, type, targetId, true);
        refreshLatest(b, c);
        return snapshot(m);
    }

    public synchronized Message message(int messageId) {
        return snapshot(find(mine(), messageId));
    }

    /**
     * A burn command: the other side read these burn-after-reading messages, so their copies in
     * the box start counting down from now (read time set once).
     */
    private void markBurnRead(Box b, List<String> uids, long time) {
        if (uids == null) {
            return;
        }
        for (Message m : b.messages) {
            if (m.getUId() != null && uids.contains(m.getUId()) && m.getReadTime() <= 0) {
                m.setReadTime(time);
            }
        }
    }

    /** Messages of the conversation older than oldestMessageId (-1 or 0: from the latest), newest first. */
    public synchronized List<Message> history(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        List<Message> out = new ArrayList<>();
        List<Message> all = mine().messages;
        boolean started = oldestMessageId <= 0;
        for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
            Message m = all.get(i);
            if (m.getConversationType() != type || !m.getTargetId().equals(targetId)) {
                continue;
            }
            if (!started) {
                if (m.getMessageId() == oldestMessageId) {
                    started = true;
                }
                continue;
            }
            out.add(snapshot(m));
        }
        return out;
    }

    /**
     * Messages of the object names (null: all) sent before (front, newest first) or after (not
     * front, oldest first) the time.
     */
    public synchronized List<Message> history(Conversation.ConversationType type, String targetId, List<String> objectNames,
                                              long timestamp, int count, boolean front) {
        List<Message> matching = new ArrayList<>();
        for (Message m : mine().messages) {
            if (m.getConversationType() != type || !m.getTargetId().equals(targetId)) {
                continue;
            }
            if (objectNames != null && !objectNames.contains(m.getObjectName())) {
                continue;
            }
            if (front ? m.getSentTime() < timestamp : m.getSentTime() > timestamp) {
                matching.add(m);
            }
        }
        Collections.sort(matching, (a, b) -> Long.compare(a.getSentTime(), b.getSentTime()));
        if (front) {
            Collections.reverse(matching);
        }
        List<Message> out = new ArrayList<>();
        for (int i = 0; i < matching.size() && out.size() < count; i++) {
            out.add(snapshot(matching.get(i)));
        }
        return out;
    }

    /** Messages (of one conversation, or all with type null) whose text contains the keyword, newest first. */
    public synchronized List<Message> search(Conversation.ConversationType type, String targetId, String keyword,
                                             int count, long beginTime) {
        List<Message> out = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return out;
        }
        List<Message> all = mine().messages;
        for (int i = all.size() - 1; i >= 0 && (count <= 0 || out.size() < count); i--) {
            Message m = all.get(i);
            if (type != null && (m.getConversationType() != type || !m.getTargetId().equals(targetId))) {
                continue;
            }
            if (beginTime > 0 && m.getSentTime() >= beginTime) {
                continue;
            }
            List<String> words = m.getContent() == null ? null : m.getContent().getSearchableWord();
            if (words == null) {
                continue;
            }
            for (String w : words) {
                if (w != null && w.contains(keyword)) {
                    out.add(snapshot(m));
                    break;
                }
            }
        }
        return out;
    }

    public synchronized void delete(int[] messageIds) {
        Box b = mine();
        List<Conversation> touched = new ArrayList<>();
        for (int id : messageIds) {
            Message m = find(b, id);
            if (m != null) {
                b.messages.remove(m);
                Conversation c = conversationFor(b, m.getConversationType(), m.getTargetId(), false);
                if (c != null && !touched.contains(c)) {
                    touched.add(c);
                }
            }
        }
        for (Conversation c : touched) {
            refreshLatest(b, c);
        }
    }

    public synchronized void clearMessages(Conversation.ConversationType type, String targetId) {
        Box b = mine();
        for (int i = b.messages.size() - 1; i >= 0; i--) {
            Message m = b.messages.get(i);
            if (m.getConversationType() == type && m.getTargetId().equals(targetId)) {
                b.messages.remove(i);
            }
        }
        Conversation c = conversationFor(b, type, targetId, false);
        if (c != null) {
            c.setUnreadMessageCount(0);
            c.setMentionedCount(0);
            refreshLatest(b, c);
        }
    }

    public synchronized boolean setExtra(int messageId, String extra) {
        Message m = find(mine(), messageId);
        if (m != null) {
            m.setExtra(extra);
        }
        return m != null;
    }

    public synchronized boolean setReceivedStatus(int messageId, Message.ReceivedStatus status) {
        Message m = find(mine(), messageId);
        if (m != null) {
            m.setReceivedStatus(status);
        }
        return m != null;
    }

    public synchronized boolean setSentStatus(int messageId, Message.SentStatus status) {
        Message m = find(mine(), messageId);
        if (m != null) {
            m.setSentStatus(status);
            Conversation c = conversationFor(mine(), m.getConversationType(), m.getTargetId(), false);
            if (c != null) {
                refreshLatest(mine(), c);
            }
        }
        return m != null;
    }

    public synchronized boolean setReadTime(int messageId, long readTime) {
        Message m = find(mine(), messageId);
        if (m != null) {
            m.setReadTime(readTime);
        }
        return m != null;
    }

    /**
     * The current user recalls one of their messages: the content becomes a
     * RecallNotificationMessage in every box that holds it.
     */
    public synchronized RecallNotificationMessage recall(int messageId, String operatorId) {
        Message m = find(mine(), messageId);
        if (m == null || m.getContent() instanceof RecallNotificationMessage) {
            return null;
        }
        RecallNotificationMessage n = recallNotification(m, operatorId);
        replaceEverywhere(m.getUId(), m, n);
        return n;
    }

    private RecallNotificationMessage recallNotification(Message m, String operatorId) {
        String text = m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent() : null;
        return new RecallNotificationMessage(operatorId, now(), m.getObjectName(), false, text);
    }

    private void replaceEverywhere(String uid, Message local, RecallNotificationMessage n) {
        for (Map.Entry<String, Box> e : boxes.entrySet()) {
            Box b = e.getValue();
            for (Message m : b.messages) {
                if (m == local || (uid != null && uid.equals(m.getUId()))) {
                    m.setContent(n);
                    Conversation c = conversationFor(b, m.getConversationType(), m.getTargetId(), false);
                    if (c != null) {
                        refreshLatest(b, c);
                    }
                }
            }
        }
    }

    /** Conversations of the types (none given: all), top ones first, then the latest first. */
    public synchronized List<Conversation> conversations(Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = types == null ? Collections.<Conversation.ConversationType>emptyList() : Arrays.asList(types);
        List<Conversation> out = new ArrayList<>();
        for (Conversation c : mine().conversations.values()) {
            if (wanted.isEmpty() || wanted.contains(c.getConversationType())) {
                out.add(c.copy());
            }
        }
        Collections.sort(out, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return out;
    }

    public synchronized Conversation conversation(Conversation.ConversationType type, String targetId) {
        Conversation c = conversationFor(mine(), type, targetId, false);
        return c == null ? null : c.copy();
    }

    /** Drops the conversation from the list; its messages stay (as the SDK does). */
    public synchronized boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return mine().conversations.remove(key(type, targetId)) != null;
    }

    /** Drops the conversations of the types and their messages. */
    public synchronized void clearConversations(Conversation.ConversationType... types) {
        Box b = mine();
        List<Conversation.ConversationType> wanted = types == null
                ? Collections.<Conversation.ConversationType>emptyList() : Arrays.asList(types);
        for (int i = b.messages.size() - 1; i >= 0; i--) {
            if (wanted.isEmpty() || wanted.contains(b.messages.get(i).getConversationType())) {
                b.messages.remove(i);
            }
        }
        b.conversations.values().removeIf(c -> wanted.isEmpty() || wanted.contains(c.getConversationType()));
    }

    public synchronized boolean setTop(Conversation.ConversationType type, String targetId, boolean top) {
        Conversation c = conversationFor(mine(), type, targetId, true);
        c.setTop(top);
        return true;
    }

    public synchronized void setNotificationStatus(Conversation.ConversationType type, String targetId,
                                                   Conversation.ConversationNotificationStatus status) {
        conversationFor(mine(), type, targetId, true).setNotificationStatus(status);
    }

    public synchronized Conversation.ConversationNotificationStatus notificationStatus(Conversation.ConversationType type, String targetId) {
        Conversation c = conversationFor(mine(), type, targetId, false);
        return c == null ? Conversation.ConversationNotificationStatus.NOTIFY : c.getNotificationStatus();
    }

    public synchronized int unreadCount(Conversation.ConversationType... types) {
        int n = 0;
        for (Conversation c : conversations(types)) {
            n += c.getUnreadMessageCount();
        }
        return n;
    }

    /** Marks received messages up to the time read; the unread count drops by them. */
    public synchronized boolean clearUnread(Conversation.ConversationType type, String targetId, long upTo) {
        Box b = mine();
        int stillUnread = 0;
        int mentioned = 0;
        for (Message m : b.messages) {
            if (m.getConversationType() != type || !m.getTargetId().equals(targetId)
                    || m.getMessageDirection() != Message.MessageDirection.RECEIVE) {
                continue;
            }
            if (m.getSentTime() <= upTo) {
                m.getReceivedStatus().setRead();
            } else if (!m.getReceivedStatus().isRead() && counted(m.getContent())) {
                stillUnread++;
                if (m.getContent().getMentionedInfo() != null && m.getContent().getMentionedInfo().mentions(me())) {
                    mentioned++;
                }
            }
        }
        Conversation c = conversationFor(b, type, targetId, false);
        if (c == null) {
            return false;
        }
        c.setUnreadMessageCount(stillUnread);
        c.setMentionedCount(mentioned);
        refreshLatest(b, c);
        return true;
    }

    /** My read receipt: in the other side's box their messages to me up to the time turn READ. */
    public synchronized void markReadByPeer(Conversation.ConversationType type, String targetId, long upTo) {
        if (type != Conversation.ConversationType.PRIVATE && type != Conversation.ConversationType.ENCRYPTED) {
            return;
        }
        Box peer = boxes.get(targetId);
        if (peer == null) {
            return;
        }
        for (Message m : peer.messages) {
            if (m.getConversationType() == type && me() != null && me().equals(m.getTargetId())
                    && m.getMessageDirection() == Message.MessageDirection.SEND && m.getSentTime() <= upTo) {
                m.setSentStatus(Message.SentStatus.READ);
            }
        }
    }

    /** I read group messages: each sender's copy lists me among its readers. */
    public synchronized void respondRead(List<Message> messages) {
        long t = now();
        for (Message read : messages) {
            if (read.getUId() == null || read.getSenderUserId() == null) {
                continue;
            }
            Box sender = boxes.get(read.getSenderUserId());
            if (sender == null) {
                continue;
            }
            for (Message m : sender.messages) {
                if (read.getUId().equals(m.getUId())) {
                    if (m.getReadReceiptInfo() == null) {
                        m.setReadReceiptInfo(new ReadReceiptInfo());
                    }
                    m.getReadReceiptInfo().getRespondUserIdList().put(me(), t);
                }
            }
        }
    }

    /** Saves (or with null/empty clears) the draft; a draft makes the conversation appear. */
    public synchronized boolean setDraft(Conversation.ConversationType type, String targetId, String draft) {
        boolean empty = TextUtils.isEmpty(draft);
        Conversation c = conversationFor(mine(), type, targetId, !empty);
        if (c != null) {
            c.setDraft(empty ? null : draft);
        }
        return true;
    }

    // ------------------------------------------------------------------ playing the other side

    /**
     * The other user (senderUserId) sends content into the current user's conversation (type,
     * targetId: for a private or encrypted chat the sender's id, for a group the group id). The
     * message is stored (if its MessageTag persists it), counted as unread, put in the sender's
     * box too, and runs through the receive path on the main thread. Returns the message.
     */
    public static Message deliver(Conversation.ConversationType type, String targetId, String senderUserId,
                                  MessageContent content) {
        final Message m = get().receive(type, targetId, senderUserId, content);
        RongIMClient.runOnMain(() -> RongIMClient.dispatchReceived(m, 0));
        return m;
    }

    private synchronized Message receive(Conversation.ConversationType type, String targetId, String senderUserId,
                                         MessageContent content) {
        String me = me();
        long t = now();
        String uid = UUID.randomUUID().toString();
        if (content instanceof DestructionCmdMessage) {
            markBurnRead(mine(), ((DestructionCmdMessage) content).getBurnMessageUIds(), t);
        }
        Message m = put(mine(), me, type, targetId, senderUserId, Message.MessageDirection.RECEIVE,
                Message.SentStatus.RECEIVED, content, t, uid);
        if (persisted(content) && Store.get().user(senderUserId) != null) {
            String senderTarget = (type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.ENCRYPTED)
                    ? me : targetId;
            put(box(senderUserId), senderUserId, type, senderTarget, senderUserId, Message.MessageDirection.SEND,
                    Message.SentStatus.SENT, transfer(content), t, uid);
            for (Map.Entry<String, String> r : recipients(type, targetId, senderUserId).entrySet()) {
                if (!r.getKey().equals(me) && !r.getKey().equals(senderUserId)) {
                    put(box(r.getKey()), r.getKey(), type, r.getValue(), senderUserId, Message.MessageDirection.RECEIVE,
                            Message.SentStatus.RECEIVED, transfer(content), t, uid);
                }
            }
        }
        return snapshot(m);
    }

    /** The other side recalls the message with this id (in the current user's box). */
    public static RecallNotificationMessage recallFromPeer(int messageId) {
        final Message m;
        final RecallNotificationMessage n;
        synchronized (get()) {
            Message stored = get().find(get().mine(), messageId);
            if (stored == null || stored.getContent() instanceof RecallNotificationMessage) {
                return null;
            }
            n = get().recallNotification(stored, stored.getSenderUserId());
            get().replaceEverywhere(stored.getUId(), stored, n);
            m = snapshot(stored);
        }
        RongIMClient.runOnMain(() -> RongIMClient.dispatchRecalled(m, n));
        return n;
    }

    /** The other user starts (typingContentType = an objectName such as "RC:TxtMsg") or, with null, stops typing. */
    public static void typing(final Conversation.ConversationType type, final String targetId, final String userId,
                              final String typingContentType) {
        final List<TypingStatus> list = new ArrayList<>();
        if (typingContentType != null) {
            list.add(new TypingStatus(userId, typingContentType, System.currentTimeMillis()));
        }
        RongIMClient.runOnMain(() -> RongIMClient.dispatchTyping(type, targetId, list));
        if (typingContentType != null) {
            RongIMClient.runOnMain(() -> RongIMClient.dispatchTyping(type, targetId, new ArrayList<TypingStatus>()),
                    TYPING_TIMEOUT_MS);
        }
    }

    /** The other user (private chat targetId) read my messages up to now: they turn READ and the listener hears it. */
    public static void readByPeer(Conversation.ConversationType type, String targetId) {
        Message last = null;
        synchronized (get()) {
            for (Message m : get().mine().messages) {
                if (m.getConversationType() == type && m.getTargetId().equals(targetId)
                        && m.getMessageDirection() == Message.MessageDirection.SEND) {
                    m.setSentStatus(Message.SentStatus.READ);
                    last = m;
                }
            }
        }
        if (last != null) {
            final Message snap = snapshot(last);
            RongIMClient.runOnMain(() -> RongIMClient.dispatchReadReceipt(snap));
        }
    }

    /** A group member read my group message (by its id in the current user's box). */
    public static void readByGroupMember(int messageId, String userId) {
        synchronized (get()) {
            Message m = get().find(get().mine(), messageId);
            if (m == null) {
                return;
            }
            if (m.getReadReceiptInfo() == null) {
                m.setReadReceiptInfo(new ReadReceiptInfo());
            }
            m.getReadReceiptInfo().getRespondUserIdList().put(userId, get().now());
        }
    }

    /** The server tells this client that the account logged in elsewhere. */
    public static void kickOffline() {
        RongIMClient.getInstance().setStatus(
                RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    // ------------------------------------------------------------------ encrypted sessions

    /** Whether the other user answers a session request by themselves (default true, after autoAnswerDelayMs). */
    public synchronized void setAutoAnswerEncryptedSessions(boolean auto, long delayMs) {
        autoAnswerEncryptedSessions = auto;
        autoAnswerDelayMs = delayMs;
    }

    public synchronized int encryptedSessionStatus(String userId) {
        Integer s = mine().encrypted.get(userId);
        return s == null ? RongIMClient.ENC_NONE : s;
    }

    /** The current user asks userId for an encrypted session. */
    public void startEncryptedSession(final String userId) {
        synchronized (this) {
            mine().encrypted.put(userId, RongIMClient.ENC_WAITING);
            conversationFor(mine(), Conversation.ConversationType.ENCRYPTED, userId, true);
        }
        if (autoAnswerEncryptedSessions) {
            final String asker = me();
            RongIMClient.runOnMain(() -> {
                if (asker != null && asker.equals(me()) && encryptedSessionStatus(userId) == RongIMClient.ENC_WAITING) {
                    acceptEncryptedSession(userId);
                }
            }, autoAnswerDelayMs);
        }
    }

    /** The other user accepts my request: the session is established. */
    public static void acceptEncryptedSession(String userId) {
        synchronized (get()) {
            get().mine().encrypted.put(userId, RongIMClient.ENC_ESTABLISHED);
            get().box(userId).encrypted.put(me(), RongIMClient.ENC_ESTABLISHED);
            get().conversationFor(get().box(userId), Conversation.ConversationType.ENCRYPTED, me(), true);
        }
        RongIMClient.dispatchEncrypted("request", userId, true);
        RongIMClient.dispatchEncrypted("established", userId, true);
    }

    /** The other user refuses my request. */
    public static void refuseEncryptedSession(String userId) {
        synchronized (get()) {
            get().mine().encrypted.put(userId, RongIMClient.ENC_CANCELED);
        }
        RongIMClient.dispatchEncrypted("request", userId, false);
    }

    /** The other user asks me for a session; this client answers at once and it is established. */
    public static void requestEncryptedSession(String userId) {
        synchronized (get()) {
            get().mine().encrypted.put(userId, RongIMClient.ENC_ESTABLISHED);
            get().box(userId).encrypted.put(me(), RongIMClient.ENC_ESTABLISHED);
            get().conversationFor(get().mine(), Conversation.ConversationType.ENCRYPTED, userId, true);
        }
        RongIMClient.dispatchEncrypted("response", userId, false);
        RongIMClient.dispatchEncrypted("established", userId, false);
    }

    /** The other user leaves the session. */
    public static void peerQuitEncryptedSession(String userId) {
        synchronized (get()) {
            get().mine().encrypted.put(userId, RongIMClient.ENC_CANCELED);
            get().box(userId).encrypted.put(me(), RongIMClient.ENC_TERMINATED);
        }
        RongIMClient.dispatchEncrypted("terminated", userId, false);
    }

    /** The current user leaves the session. */
    public void quitEncryptedSession(String userId) {
        synchronized (this) {
            mine().encrypted.put(userId, RongIMClient.ENC_TERMINATED);
            box(userId).encrypted.put(me(), RongIMClient.ENC_CANCELED);
        }
        RongIMClient.dispatchEncrypted("terminated", userId, false);
    }
}
