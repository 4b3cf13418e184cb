/*
 * Keeps its own list of FeedRepo and binds each one to a FeedViewHolder with the current user's
 * id. Adapter positions are offset by getHeaderCount(): rows before that count belong to a
 * subclass, and feed i sits at position i + count. updateFeed, removeFeed and onBindViewHolder all
 * apply that offset. Feed rows send their actions straight to the OnFeedActionListener given at
 * construction.
 */
package io.rongcloud.moment.kit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.viewholder.FeedViewHolder;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;

import java.util.ArrayList;
import java.util.List;

/**
 * List of feeds, newest first. Subclasses may put header rows before the feeds.
 */
public class MomentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * What a feed row asks the screen to do.
     */
    public interface OnFeedActionListener {
        void onUserClicked(View v, String userId);

        void onLikeClicked(FeedRepo feed, boolean like);

        /** replyTo is the comment answered, or null for a new comment. */
        void onCommentClicked(FeedRepo feed, CommentRepo replyTo);

        void onDeleteFeedClicked(FeedRepo feed);

        void onDeleteCommentClicked(FeedRepo feed, CommentRepo comment);

        void onImageClicked(FeedRepo feed, int index);
    }

    /**
     * Protected so subclasses can give feed rows this type next to their own header types.
     */
    protected static final int TYPE_FEED = 1;

    private final List<FeedRepo> feeds = new ArrayList<>();
    private final String currentUserId;
    private final OnFeedActionListener feedActionListener;

    public MomentAdapter(String currentUserId, OnFeedActionListener feedActionListener) {
        this.currentUserId = currentUserId;
        this.feedActionListener = feedActionListener;
    }

    /**
     * Subclasses that return more than 0 must create and bind the first count positions
     * themselves; here every row is a feed.
     */
    protected int getHeaderCount() {
        return 0;
    }

    public void setFeeds(List<FeedRepo> list) {
        feeds.clear();
        if (list != null) {
            feeds.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Replaces the feed with the same id, if shown. */
    public void updateFeed(FeedRepo feed) {
        for (int i = 0; i < feeds.size(); i++) {
            // Stops at the first feed whose id matches.
            if (feeds.get(i).getFeedId().equals(feed.getFeedId())) {
                feeds.set(i, feed);
                // E.g. feed 2 under one header row is adapter position 3.
                notifyItemChanged(i + getHeaderCount());
                return;
            }
        }
    }

    /**
     * An id that is not shown changes nothing, as in updateFeed.
     */
    public void removeFeed(String feedId) {
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).getFeedId().equals(feedId)) {
                feeds.remove(i);
                notifyItemRemoved(i + getHeaderCount());
                return;
            }
        }
    }

    /**
     * Returns the live list, not a copy; changing it without a notify puts the view out of step.
     */
    public List<FeedRepo> getFeeds() {
        return feeds;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_FEED;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcm_moment_feed_item, parent, false);
        return new FeedViewHolder(view, feedActionListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows that are not FeedViewHolder, such as subclass headers, are skipped here.
        if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).bindView(feeds.get(position - getHeaderCount()), currentUserId);
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + feeds.size();
    }
}
