/*
 * Base screen for moment feed lists. onCreate wires the shared layout's title bar, list and
 * comment bar, gets the subclass's adapter from createAdapter, and each onResume calls the
 * subclass's loadFeeds, which passes its results to showFeeds. The adapter reports taps through
 * the OnFeedActionListener methods. Likes, comment sends and deletions go to RongMomentClient, and
 * their UI-thread callbacks either replace one feed in the adapter, fetch it again through
 * refreshFeed, or remove it. commentFeed and commentReplyTo hold the target chosen in
 * onCommentClicked until a send succeeds. The comment bar closes when the list is dragged, on
 * Back, or after a successful send.
 */
package io.rongcloud.moment.kit.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.adapter.MomentAdapter;
import io.rongcloud.moment.kit.listener.OnMomentClickListener;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.MediaData;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

import java.util.ArrayList;

/**
 * Shared part of the feed screens: the title bar, the feed list and the comment bar. It carries out likes, comments, replies and deletions, and opens pictures and
 * people's pages.
 */
public abstract class BaseFeedActivity extends BaseActivity implements MomentAdapter.OnFeedActionListener {

    /**
     * Intent extra key for the user whose page PrivateMomentActivity shows; HistoryMsgActivity
     * also sets it.
     */
    public static final String EXTRA_USER_ID = "userId";

    protected TextView titleView;
    protected TextView rightView;
    protected TextView noticeBar;
    protected TextView emptyView;
    protected RecyclerView listView;
    protected MomentAdapter adapter;
    /**
     * Shown only by onCommentClicked and hidden through hideCommentBar; Back checks its visibility
     * before leaving the screen.
     */
    private View commentBar;
    private EditText commentInput;
    /**
     * Feed that the open comment bar writes to. It is set by onCommentClicked and cleared only
     * after a successful send; while it is null, sendComment just closes the bar.
     */
    private FeedRepo commentFeed;
    /**
     * Comment being answered, or null for a plain comment on commentFeed; only its user id is sent
     * as the reply target.
     */
    private CommentRepo commentReplyTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_moment_feed_activity);
        titleView = (TextView) findViewById(R.id.rcm_title);
        rightView = (TextView) findViewById(R.id.rcm_title_right);
        noticeBar = (TextView) findViewById(R.id.rcm_notice_bar);
        emptyView = (TextView) findViewById(R.id.rcm_empty);
        listView = (RecyclerView) findViewById(R.id.rcm_feed_list);
        commentBar = findViewById(R.id.rcm_comment_bar);
        commentInput = (EditText) findViewById(R.id.rcm_comment_input);
        Button send = (Button) findViewById(R.id.rcm_comment_send);
        findViewById(R.id.rcm_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(this));
        // createAdapter runs inside this base onCreate. A subclass must set up any state its
        // adapter needs before calling super.onCreate, as PrivateMomentActivity does with userId.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // Only the start of a drag closes the comment bar and keyboard; settling and idle states
        // leave it as it is.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideCommentBar();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Feeds are reloaded on every resume, so the list is fetched again each time the user
        // returns to this screen from another one.
        loadFeeds();
    }

    protected String getCurrentUserId() {
        return RongMomentClient.getInstance().getUserId();
    }

    protected abstract MomentAdapter createAdapter();

    /** Loads the feeds shown and hands them to the adapter. */
    protected abstract void loadFeeds();

    /**
     * Replaces the adapter's list. The empty view shows only for a null or empty list, so a list
     * of 3 feeds hides it.
     */
    protected void showFeeds(java.util.List<FeedRepo> feeds) {
        adapter.setFeeds(feeds);
        emptyView.setVisibility(feeds == null || feeds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * errorCode is not read here, so every failure routed to this method (loading, liking,
     * commenting, deleting) shows the same load-failed toast.
     */
    protected void showError(MomentErrorCode errorCode) {
        SystemUtils.showMomentToast(this, getString(R.string.rc_moment_load_failed));
    }

    // ------------------------------------------------------------------ feed actions

    @Override
    public void onUserClicked(View v, String userId) {
        // A click listener set in RongMomentKit takes precedence. Only when none is set does the
        // tap open the built-in PrivateMomentActivity for that user.
        OnMomentClickListener click = RongMomentKit.getInstance().getOnMomentClick();
        if (click != null) {
            click.onClick(v, userId);
        } else {
            Intent intent = new Intent(this, PrivateMomentActivity.class);
            intent.putExtra(EXTRA_USER_ID, userId);
            startActivity(intent);
        }
    }

    @Override
    public void onLikeClicked(FeedRepo feed, boolean like) {
        // The feed returned by the server replaces the one in the adapter, so the like state shown
        // follows the server's result. On failure the list is left unchanged.
        RongMomentClient.getInstance().likeFeed(feed.getFeedId(), like, new MomentUICallback<FeedRepo>() {
            @Override
            public void onSuccessOnUiThread(FeedRepo result) {
                adapter.updateFeed(result);
            }

            @Override
            public void onFailOnUiThread(MomentErrorCode errorCode) {
                showError(errorCode);
            }
        });
    }

    @Override
    public void onCommentClicked(FeedRepo feed, CommentRepo replyTo) {
        // Stores the target so the later sendComment knows which feed to comment on and, when
        // replyTo is set, whose comment to answer. Tapping another feed overwrites both fields
        // without sending anything.
        commentFeed = feed;
        commentReplyTo = replyTo;
        if (replyTo == null) {
            commentInput.setHint(R.string.rc_moment_comment_hint);
        } else {
            // The reply hint uses the cached display name and falls back to the raw user id when
            // the cache has no entry.
            UserInfo info = RongMomentKit.getInstance().getUserInfoFromCache(replyTo.getUserId());
            String name = info != null ? info.getName() : replyTo.getUserId();
            commentInput.setHint(getString(R.string.rc_moment_reply_hint, name));
        }
        commentBar.setVisibility(View.VISIBLE);
        // showSoftInput acts on the focused view, so focus is requested first.
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideCommentBar() {
        // Returns early when the bar is already hidden, so repeated drags or a later Back press
        // make no extra keyboard calls.
        if (commentBar.getVisibility() != View.VISIBLE) {
            return;
        }
        commentBar.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
    }

    private void sendComment() {
        // The text is trimmed, so input made only of spaces counts as empty. It is rejected with a
        // toast while the bar stays open.
        final String text = commentInput.getText().toString().trim();
        // With no target feed, nothing is sent and the bar is only closed.
        if (commentFeed == null) {
            hideCommentBar();
            return;
        }
        if (TextUtils.isEmpty(text)) {
            SystemUtils.showMomentToast(this, getString(R.string.rc_moment_comment_empty));
            return;
        }
        // feedId is copied into a final local because the success callback clears commentFeed
        // before it refreshes that feed.
        final String feedId = commentFeed.getFeedId();
        String replyTo = commentReplyTo != null ? commentReplyTo.getUserId() : null;
        RongMomentClient.getInstance().addComment(feedId, text, replyTo, new MomentUICallback<CommentRepo>() {
            @Override
            public void onSuccessOnUiThread(CommentRepo result) {
                // Input, target and bar are reset only on success. On failure all three stay, so
                // the same text can be sent again.
                commentInput.setText("");
                commentFeed = null;
                commentReplyTo = null;
                hideCommentBar();
                // The returned comment is not inserted directly; the whole feed is fetched again
                // and replaced in the adapter.
                refreshFeed(feedId);
            }

            @Override
            public void onFailOnUiThread(MomentErrorCode errorCode) {
                showError(errorCode);
            }
        });
    }

    @Override
    public void onDeleteFeedClicked(final FeedRepo feed) {
        // Deletion starts only from the positive button of the confirm dialog; the cancel button
        // just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.rc_moment_delete_feed_confirm)
                .setNegativeButton(R.string.rc_moment_cancel, null)
                .setPositiveButton(R.string.rc_moment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RongMomentClient.getInstance().deleteFeed(feed.getFeedId(), new MomentUICallback<Boolean>() {
                            @Override
                            public void onSuccessOnUiThread(Boolean result) {
                                // Goes through the overridable onFeedDeleted, so a subclass
                                // decides how the list reacts to the removal.
                                onFeedDeleted(feed.getFeedId());
                            }

                            @Override
                            public void onFailOnUiThread(MomentErrorCode errorCode) {
                                showError(errorCode);
                            }
                        });
                    }
                }).show();
    }

    /**
     * Removes the feed locally without reloading. The empty view appears when the last feed is
     * gone: deleting the only feed leaves 0 items and shows it.
     */
    protected void onFeedDeleted(String feedId) {
        adapter.removeFeed(feedId);
        emptyView.setVisibility(adapter.getFeeds().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeleteCommentClicked(final FeedRepo feed, final CommentRepo comment) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.rc_moment_delete_comment_confirm)
                .setNegativeButton(R.string.rc_moment_cancel, null)
                .setPositiveButton(R.string.rc_moment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RongMomentClient.getInstance().deleteComment(feed.getFeedId(), comment.getCommentId(), new MomentUICallback<Boolean>() {
                            @Override
                            public void onSuccessOnUiThread(Boolean result) {
                                // After a comment is deleted, the feed is fetched again rather
                                // than edited locally.
                                refreshFeed(feed.getFeedId());
                            }

                            @Override
                            public void onFailOnUiThread(MomentErrorCode errorCode) {
                                showError(errorCode);
                            }
                        });
                    }
                }).show();
    }

    @Override
    public void onImageClicked(FeedRepo feed, int index) {
        // Collects the URLs of all media in the feed so the preview can page through every
        // picture, starting at the tapped index. For example, tapping the third of four pictures
        // passes four URLs and index 2.
        ArrayList<String> urls = new ArrayList<>();
        for (MediaData media : feed.getContentBean().getMediaData()) {
            urls.add(media.getUrl());
        }
        Intent intent = new Intent(this, MomentImagePreviewActivity.class);
        intent.putStringArrayListExtra(MomentImagePreviewActivity.EXTRA_IMAGES, urls);
        intent.putExtra(MomentImagePreviewActivity.EXTRA_INDEX, index);
        startActivity(intent);
    }

    /**
     * Fetches a single feed by id and swaps it into the adapter. Comment sends and comment
     * deletions both end here.
     */
    private void refreshFeed(String feedId) {
        RongMomentClient.getInstance().getFeed(feedId, new MomentUICallback<FeedRepo>() {
            @Override
            public void onSuccessOnUiThread(FeedRepo result) {
                adapter.updateFeed(result);
            }

            @Override
            public void onFailOnUiThread(MomentErrorCode errorCode) {
                showError(errorCode);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment bar; only the next press leaves the screen.
        if (commentBar.getVisibility() == View.VISIBLE) {
            hideCommentBar();
            return;
        }
        super.onBackPressed();
    }
}
