// Stand-in for the moments server behind io.rongcloud.moment.lib: feeds, comments, likes and each user's notices, in memory.
package stubstore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Feeds of the store's users, newest first. A comment or a like on someone's feed, and a reply
 * to someone's comment, leaves a notice for that person (never for oneself); notices stay unread
 * until the person reads their history. Seeded with a few feeds of the seeded users.
 */
public final class MomentStore {

    public static final int NOTICE_COMMENT = 1;
    public static final int NOTICE_LIKE = 2;

    public static class Feed {
        public String id;
        public String userId;
        public String text;
        public List<String> images = new ArrayList<>();
        public long createDt;
        public List<Comment> comments = new ArrayList<>();
        public List<Like> likes = new ArrayList<>();
        public boolean deleted;
    }

    public static class Comment {
        public String id;
        public String feedId;
        public String userId;
        public String replyTo;
        public String content;
        public long createDt;
        public boolean deleted;
    }

    public static class Like {
        public String userId;
        public long createDt;
    }

    public static class Notice {
        public String id;
        public String toUserId;
        public int type;
        public String fromUserId;
        public String feedId;
        public String commentId;
        public long createDt;
        public boolean read;
    }

    /** Told after every change, on the thread that made it. */
    public interface Listener {
        void onFeedAdded(Feed feed);

        void onNoticeAdded(Notice notice);
    }

    private static MomentStore instance;

    private final List<Feed> feeds = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, String> covers = new HashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Feed, comment and notice ids all come from this one in-process counter, so they start again
     * at 1 whenever the store is rebuilt. Ids issued by a real server would outlive the app
     * process.
     */
    private long nextId = 1;

    private MomentStore() {
        seed();
    }

    public static synchronized MomentStore get() {
        if (instance == null) {
            instance = new MomentStore();
        }
        return instance;
    }

    /** Drops every change: the next get() starts from the seed again. Listeners are kept. */
    public static synchronized void reset() {
        if (instance != null) {
            List<Listener> old = new ArrayList<>(instance.listeners);
            instance = new MomentStore();
            instance.listeners.addAll(old);
        }
    }

    private void seed() {
        List<Store.User> users = Store.get().users;
        long now = System.currentTimeMillis();
        String[] texts = {
                "新学期教务安排已发布，请各位老师留意课表调整。",
                "信息中心今晚 22:00 至 23:00 进行校园网维护，期间可能短暂断网。",
                "学生工作处提醒：本周五前完成班级信息核对。"
        };
        long[] ages = {26L * 3600 * 1000, 5L * 3600 * 1000, 40L * 60 * 1000};
        for (int i = 0; i < texts.length && i < users.size(); i++) {
            Feed f = new Feed();
            f.id = newId("feed");
            f.userId = users.get(i).id;
            f.text = texts[i];
            f.createDt = now - ages[i];
            feeds.add(0, f);
        }
        if (users.size() > 1 && !feeds.isEmpty()) {
            Feed first = feeds.get(feeds.size() - 1);
            Like like = new Like();
            like.userId = users.get(1).id;
            like.createDt = first.createDt + 60 * 1000;
            first.likes.add(like);
            Comment c = new Comment();
            c.id = newId("comment");
            c.feedId = first.id;
            c.userId = users.get(1).id;
            c.content = "收到，谢谢！";
            c.createDt = first.createDt + 120 * 1000;
            first.comments.add(c);
            addNotice(first.userId, NOTICE_LIKE, like.userId, first.id, null, like.createDt);
            addNotice(first.userId, NOTICE_COMMENT, c.userId, first.id, c.id, c.createDt);
        }
    }

    private String newId(String prefix) {
        return prefix + "_" + (nextId++);
    }

    public void addListener(Listener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public boolean userExists(String userId) {
        return userId != null && Store.get().user(userId) != null;
    }

    /** Feeds of userId, or of everyone when userId is null; newest first. */
    public synchronized List<Feed> feeds(String userId) {
        List<Feed> result = new ArrayList<>();
        for (Feed f : feeds) {
            if (!f.deleted && (userId == null || userId.equals(f.userId))) {
                result.add(f);
            }
        }
        return result;
    }

    public synchronized Feed feed(String feedId) {
        for (Feed f : feeds) {
            if (f.id.equals(feedId) && !f.deleted) {
                return f;
            }
        }
        return null;
    }

    /** Id of the newest feed that someone other than userId posted, or null. */
    public synchronized String newestFeedIdNotBy(String userId) {
        for (Feed f : feeds) {
            if (!f.deleted && !f.userId.equals(userId)) {
                return f.id;
            }
        }
        return null;
    }

    public Feed publish(String userId, String text, List<String> images) {
        Feed f = new Feed();
        synchronized (this) {
            f.id = newId("feed");
            f.userId = userId;
            f.text = text;
            if (images != null) {
                f.images.addAll(images);
            }
            f.createDt = System.currentTimeMillis();
            feeds.add(0, f);
        }
        for (Listener l : listeners) {
            l.onFeedAdded(f);
        }
        return f;
    }

    /** Only the author can delete a feed. */
    public synchronized boolean deleteFeed(String userId, String feedId) {
        Feed f = feed(feedId);
        if (f == null || !f.userId.equals(userId)) {
            return false;
        }
        f.deleted = true;
        return true;
    }

    public Comment comment(String userId, String feedId, String content, String replyTo) {
        Comment c;
        List<Notice> added = new ArrayList<>();
        synchronized (this) {
            Feed f = feed(feedId);
            if (f == null) {
                return null;
            }
            c = new Comment();
            c.id = newId("comment");
            c.feedId = feedId;
            c.userId = userId;
            c.replyTo = replyTo == null || replyTo.isEmpty() ? null : replyTo;
            c.content = content;
            c.createDt = System.currentTimeMillis();
            f.comments.add(c);
            Notice n = addNotice(f.userId, NOTICE_COMMENT, userId, feedId, c.id, c.createDt);
            if (n != null) {
                added.add(n);
            }
            if (c.replyTo != null && !c.replyTo.equals(f.userId)) {
                n = addNotice(c.replyTo, NOTICE_COMMENT, userId, feedId, c.id, c.createDt);
                if (n != null) {
                    added.add(n);
                }
            }
        }
        fireNotices(added);
        return c;
    }

    /** The commenter or the feed's author can delete a comment. */
    public synchronized boolean deleteComment(String userId, String feedId, String commentId) {
        Feed f = feed(feedId);
        if (f == null) {
            return false;
        }
        for (Comment c : f.comments) {
            if (c.id.equals(commentId) && !c.deleted) {
                if (!c.userId.equals(userId) && !f.userId.equals(userId)) {
                    return false;
                }
                c.deleted = true;
                return true;
            }
        }
        return false;
    }

    public synchronized Comment findComment(String commentId) {
        for (Feed f : feeds) {
            for (Comment c : f.comments) {
                if (c.id.equals(commentId)) {
                    return c;
                }
            }
        }
        return null;
    }

    public boolean like(String userId, String feedId) {
        Notice n;
        synchronized (this) {
            Feed f = feed(feedId);
            if (f == null) {
                return false;
            }
            for (Like l : f.likes) {
                if (l.userId.equals(userId)) {
                    return true;
                }
            }
            Like like = new Like();
            like.userId = userId;
            like.createDt = System.currentTimeMillis();
            f.likes.add(like);
            n = addNotice(f.userId, NOTICE_LIKE, userId, feedId, null, like.createDt);
        }
        fireNotices(n == null ? Collections.<Notice>emptyList() : Collections.singletonList(n));
        return true;
    }

    public synchronized boolean unlike(String userId, String feedId) {
        Feed f = feed(feedId);
        if (f == null) {
            return false;
        }
        for (int i = 0; i < f.likes.size(); i++) {
            if (f.likes.get(i).userId.equals(userId)) {
                f.likes.remove(i);
                break;
            }
        }
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            if (n.type == NOTICE_LIKE && feedId.equals(n.feedId) && userId.equals(n.fromUserId)) {
                notices.remove(i);
            }
        }
        return true;
    }

    private Notice addNotice(String toUserId, int type, String fromUserId, String feedId, String commentId, long time) {
        if (toUserId == null || toUserId.equals(fromUserId)) {
            return null;
        }
        Notice n = new Notice();
        n.id = newId("notice");
        n.toUserId = toUserId;
        n.type = type;
        n.fromUserId = fromUserId;
        n.feedId = feedId;
        n.commentId = commentId;
        n.createDt = time;
        notices.add(0, n);
        return n;
    }

    private void fireNotices(List<Notice> added) {
        for (Notice n : added) {
            for (Listener l : listeners) {
                l.onNoticeAdded(n);
            }
        }
    }

    /** Notices for userId, newest first. */
    public synchronized List<Notice> notices(String userId) {
        List<Notice> result = new ArrayList<>();
        for (Notice n : notices) {
            if (n.toUserId.equals(userId)) {
                result.add(n);
            }
        }
        return result;
    }

    public synchronized int unreadCount(String userId) {
        int count = 0;
        for (Notice n : notices) {
            if (n.toUserId.equals(userId) && !n.read) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markNoticesRead(String userId) {
        for (Notice n : notices) {
            if (n.toUserId.equals(userId)) {
                n.read = true;
            }
        }
    }

    public synchronized boolean deleteNotice(String userId, String noticeId) {
        for (int i = 0; i < notices.size(); i++) {
            Notice n = notices.get(i);
            if (n.id.equals(noticeId) && n.toUserId.equals(userId)) {
                notices.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Cover picture of userId's moments page, or null for the default. */
    public synchronized String cover(String userId) {
        return covers.get(userId);
    }

    public synchronized void setCover(String userId, String uri) {
        covers.put(userId, uri);
    }
}
