// Stand-in for the moments client RongMomentClient: feeds, comments, likes, notices and unread counts over stubstore.MomentStore.
package io.rongcloud.moment.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.rongcloud.moment.lib.model.FeedContent;
import io.rongcloud.moment.lib.model.FeedType;
import io.rongcloud.moment.lib.model.HistoryMsgData;
import io.rongcloud.moment.lib.model.HistoryMsgStatus;
import io.rongcloud.moment.lib.model.HistoryMsgType;
import io.rongcloud.moment.lib.model.MediaData;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.FeedNewRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;
import io.rongcloud.moment.lib.model.repo.LikeRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.MomentCallback;
import io.rongcloud.moment.lib.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import stubstore.MomentStore;
import stubstore.Store;

/**
 * Moments client of the logged-in user. Calls run on one worker thread and answer through the
 * callback. The "local db" keeps the id of the newest feed the user has seen, per user.
 */
public class RongMomentClient {

    /** Told when others post a feed or when the user gets a new notice. */
    public interface OnMomentChangedListener {
        void onFeedNew();

        void onUnreadCountChanged(String userId);
    }

    private static final String PREF = "rc_moment_db";
    private static final RongMomentClient INSTANCE = new RongMomentClient();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RongMomentClient");
            t.setDaemon(true);
            return t;
        }
    });
    private Context context;
    private String appKey;
    private String cookie;
    private String userId;
    private boolean dbOpen;
    private OnMomentChangedListener changedListener;

    private RongMomentClient() {
        // Feed and notice events come from the in-process MomentStore listener rather than from
        // the library's server; a feed posted by the current user, or a notice meant for another
        // user, raises no callback.
        MomentStore.get().addListener(new MomentStore.Listener() {
            @Override
            public void onFeedAdded(MomentStore.Feed feed) {
                OnMomentChangedListener l = changedListener;
                String me = getUserId();
                if (l != null && me != null && !me.equals(feed.userId)) {
                    l.onFeedNew();
                }
            }

            @Override
            public void onNoticeAdded(MomentStore.Notice notice) {
                OnMomentChangedListener l = changedListener;
                if (l != null && notice.toUserId.equals(getUserId())) {
                    l.onUnreadCountChanged(notice.toUserId);
                }
            }
        });
    }

    public static RongMomentClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String cookie, String userId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appKey = appKey;
        this.cookie = cookie;
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
        dbOpen = true;
    }

    /** Blocking: checks that the user exists in the store. */
    public boolean auth(String cookie, String userId) {
        this.cookie = cookie;
        if (MomentStore.get().userExists(userId)) {
            this.userId = userId;
            dbOpen = true;
            return true;
        }
        return false;
    }

    public void loginSuccess(String userId) {
        this.userId = userId;
        dbOpen = true;
    }

    public void closeMomentDb() {
        dbOpen = false;
        userId = null;
    }

    public void setOnMomentChangedListener(OnMomentChangedListener listener) {
        changedListener = listener;
    }

    /** The moments user: the one logged in here, or else the store's current user. */
    public String getUserId() {
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        return Store.get().currentUserId();
    }

    public File getCacheDir() {
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "moment");
    }

    // ------------------------------------------------------------------ local db

    private SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private String lastFeedIdInMemory;

    /** Id of the newest feed this user has seen in the feed list, or "" if none. */
    public String getLastFeedIdFromDb() {
        SharedPreferences p = prefs();
        String me = getUserId();
        if (p != null && me != null) {
            return p.getString("last_feed_" + me, "");
        }
        return lastFeedIdInMemory == null ? "" : lastFeedIdInMemory;
    }

    private void saveLastFeedId(String feedId) {
        SharedPreferences p = prefs();
        String me = getUserId();
        if (p != null && me != null) {
            p.edit().putString("last_feed_" + me, feedId == null ? "" : feedId).apply();
        } else {
            lastFeedIdInMemory = feedId;
        }
    }

    // ------------------------------------------------------------------ calls

    private interface Call<T> {
        T run(String me) throws MomentException;
    }

    private static class MomentException extends Exception {
        final MomentErrorCode code;

        MomentException(MomentErrorCode code) {
            this.code = code;
        }
    }

    /**
     * Each call runs against the in-process MomentStore instead of a server, so a call fails only
     * with NOT_LOGIN when there is no user id, with the code its own check throws, or with UNKNOWN
     * for a RuntimeException; NETWORK_ERROR comes only from downLoadFile.
     */
    private <T> void submit(final Call<T> call, final MomentCallback<T> callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String me = getUserId();
                try {
                    if (TextUtils.isEmpty(me)) {
                        throw new MomentException(MomentErrorCode.NOT_LOGIN);
                    }
                    T result = call.run(me);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } catch (MomentException e) {
                    if (callback != null) {
                        callback.onFail(e.code);
                    }
                } catch (RuntimeException e) {
                    if (callback != null) {
                        callback.onFail(MomentErrorCode.UNKNOWN);
                    }
                }
            }
        });
    }

    /** Whether someone else posted a feed newer than feedId (the last one seen). */
    public void getFeedNew(final String feedId, MomentCallback<FeedNewRepo> callback) {
        submit(new Call<FeedNewRepo>() {
            @Override
            public FeedNewRepo run(String me) {
                String newest = MomentStore.get().newestFeedIdNotBy(me);
                return new FeedNewRepo(newest != null && !newest.equals(feedId));
            }
        }, callback);
    }

    public void getUnreadCount(MomentCallback<UnreadCountRepo> callback) {
        submit(new Call<UnreadCountRepo>() {
            @Override
            public UnreadCountRepo run(String me) {
                return new UnreadCountRepo(MomentStore.get().unreadCount(me));
            }
        }, callback);
    }

    /**
     * Feeds of userId, or everyone's when userId is null, newest first. Loading everyone's feeds
     * marks the newest one as seen.
     */
    public void getFeeds(final String userId, MomentCallback<List<FeedRepo>> callback) {
        submit(new Call<List<FeedRepo>>() {
            @Override
            public List<FeedRepo> run(String me) throws MomentException {
                if (userId != null && !MomentStore.get().userExists(userId)) {
                    throw new MomentException(MomentErrorCode.USER_NOT_FOUND);
                }
                List<FeedRepo> result = new ArrayList<>();
                for (MomentStore.Feed f : MomentStore.get().feeds(userId)) {
                    result.add(toRepo(f));
                }
                if (userId == null) {
                    String newest = MomentStore.get().newestFeedIdNotBy(me);
                    saveLastFeedId(newest);
                }
                return result;
            }
        }, callback);
    }

    public void getFeed(final String feedId, MomentCallback<FeedRepo> callback) {
        submit(new Call<FeedRepo>() {
            @Override
            public FeedRepo run(String me) throws MomentException {
                MomentStore.Feed f = MomentStore.get().feed(feedId);
                if (f == null) {
                    throw new MomentException(MomentErrorCode.FEED_NOT_FOUND);
                }
                return toRepo(f);
            }
        }, callback);
    }

    /** Posts a feed of text and pictures (uris); at least one of them must be present. */
    public void publishFeed(final String text, final List<String> imageUris, MomentCallback<FeedRepo> callback) {
        submit(new Call<FeedRepo>() {
            @Override
            public FeedRepo run(String me) throws MomentException {
                boolean noText = TextUtils.isEmpty(text == null ? null : text.trim());
                boolean noImage = imageUris == null || imageUris.isEmpty();
                if (noText && noImage) {
                    throw new MomentException(MomentErrorCode.PARAMETER_ERROR);
                }
                return toRepo(MomentStore.get().publish(me, noText ? "" : text, imageUris));
            }
        }, callback);
    }

    public void deleteFeed(final String feedId, MomentCallback<Boolean> callback) {
        submit(new Call<Boolean>() {
            @Override
            public Boolean run(String me) throws MomentException {
                if (!MomentStore.get().deleteFeed(me, feedId)) {
                    throw new MomentException(MomentErrorCode.NO_PERMISSION);
                }
                return true;
            }
        }, callback);
    }

    /** Comments on a feed; replyTo is the user answered, or null. */
    public void addComment(final String feedId, final String content, final String replyTo, MomentCallback<CommentRepo> callback) {
        submit(new Call<CommentRepo>() {
            @Override
            public CommentRepo run(String me) throws MomentException {
                if (TextUtils.isEmpty(content == null ? null : content.trim())) {
                    throw new MomentException(MomentErrorCode.PARAMETER_ERROR);
                }
                MomentStore.Comment c = MomentStore.get().comment(me, feedId, content, replyTo);
                if (c == null) {
                    throw new MomentException(MomentErrorCode.FEED_NOT_FOUND);
                }
                return toRepo(c);
            }
        }, callback);
    }

    public void deleteComment(final String feedId, final String commentId, MomentCallback<Boolean> callback) {
        submit(new Call<Boolean>() {
            @Override
            public Boolean run(String me) throws MomentException {
                if (!MomentStore.get().deleteComment(me, feedId, commentId)) {
                    throw new MomentException(MomentErrorCode.COMMENT_NOT_FOUND);
                }
                return true;
            }
        }, callback);
    }

    /** Likes (like true) or takes the like back (like false). */
    public void likeFeed(final String feedId, final boolean like, MomentCallback<FeedRepo> callback) {
        submit(new Call<FeedRepo>() {
            @Override
            public FeedRepo run(String me) throws MomentException {
                boolean ok = like ? MomentStore.get().like(me, feedId) : MomentStore.get().unlike(me, feedId);
                MomentStore.Feed f = MomentStore.get().feed(feedId);
                if (!ok || f == null) {
                    throw new MomentException(MomentErrorCode.FEED_NOT_FOUND);
                }
                return toRepo(f);
            }
        }, callback);
    }

    /** Notices about comments and likes on this user's feeds, newest first; marks them read. */
    public void getHistoryMessages(MomentCallback<List<HistoryMsgData>> callback) {
        submit(new Call<List<HistoryMsgData>>() {
            @Override
            public List<HistoryMsgData> run(String me) {
                List<HistoryMsgData> result = new ArrayList<>();
                MomentStore store = MomentStore.get();
                for (MomentStore.Notice n : store.notices(me)) {
                    MomentStore.Feed f = store.feed(n.feedId);
                    int type = n.type == MomentStore.NOTICE_LIKE ? HistoryMsgType.LIKE.getValue() : HistoryMsgType.COMMENT.getValue();
                    int status = HistoryMsgStatus.NORMAL.getValue();
                    String content = null;
                    String replyTo = null;
                    if (n.commentId != null) {
                        MomentStore.Comment c = store.findComment(n.commentId);
                        if (c == null || c.deleted) {
                            status = HistoryMsgStatus.DELETED.getValue();
                        } else {
                            content = c.content;
                            replyTo = c.replyTo;
                        }
                    }
                    HistoryMsgRepo repo = new HistoryMsgRepo(n.id, type, n.fromUserId, n.feedId, n.createDt, status, content, replyTo);
                    result.add(new HistoryMsgData(repo, f == null ? null : toRepo(f)));
                }
                store.markNoticesRead(me);
                return result;
            }
        }, callback);
    }

    public void deleteHistoryMessage(final String msgId, MomentCallback<Boolean> callback) {
        submit(new Call<Boolean>() {
            @Override
            public Boolean run(String me) {
                return MomentStore.get().deleteNotice(me, msgId);
            }
        }, callback);
    }

    /** Cover picture of userId's page, or null for the default one. */
    public void getCover(final String userId, MomentCallback<String> callback) {
        submit(new Call<String>() {
            @Override
            public String run(String me) {
                return MomentStore.get().cover(userId);
            }
        }, callback);
    }

    public void setCover(final String uri, MomentCallback<Boolean> callback) {
        submit(new Call<Boolean>() {
            @Override
            public Boolean run(String me) {
                MomentStore.get().setCover(me, uri);
                return true;
            }
        }, callback);
    }

    /**
     * Copies url (http(s), file or content) to fileName in savePath, or in
     * MediaUtils.getCachePath() when savePath is null. tag is not used.
     */
    public void downLoadFile(final String url, final String fileName, final String savePath,
                             MomentCallback<Boolean> callback, Object tag) {
        final MomentCallback<Boolean> cb = callback;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {
                    File dir = new File(savePath != null ? savePath : MediaUtils.getCachePath());
                    dir.mkdirs();
                    File target = new File(dir, fileName);
                    if ("content".equalsIgnoreCase(android.net.Uri.parse(url).getScheme()) && context != null) {
                        in = context.getContentResolver().openInputStream(android.net.Uri.parse(url));
                    } else {
                        in = new URL(url).openStream();
                    }
                    out = new FileOutputStream(target);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    if (cb != null) {
                        cb.onSuccess(true);
                    }
                } catch (Exception e) {
                    if (cb != null) {
                        cb.onFail(MomentErrorCode.NETWORK_ERROR);
                    }
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ mapping

    private static FeedRepo toRepo(MomentStore.Feed f) {
        List<MediaData> media = new ArrayList<>();
        for (String uri : f.images) {
            media.add(new MediaData(uri, uri));
        }
        boolean hasText = !TextUtils.isEmpty(f.text);
        int type;
        if (media.isEmpty()) {
            type = FeedType.TYPE_TEXT.getValue();
        } else if (hasText) {
            type = FeedType.TYPE_TEXT_AND_IMAGE.getValue();
        } else {
            type = FeedType.TYPE_IMAGE.getValue();
        }
        List<CommentRepo> comments = new ArrayList<>();
        for (MomentStore.Comment c : f.comments) {
            if (!c.deleted) {
                comments.add(toRepo(c));
            }
        }
        List<LikeRepo> likes = new ArrayList<>();
        for (MomentStore.Like l : f.likes) {
            likes.add(new LikeRepo(l.userId, l.createDt));
        }
        return new FeedRepo(f.id, f.userId, type, f.createDt, new FeedContent(f.text, media), comments, likes);
    }

    private static CommentRepo toRepo(MomentStore.Comment c) {
        return new CommentRepo(c.id, c.feedId, c.userId, c.replyTo, c.content, c.createDt);
    }
}
