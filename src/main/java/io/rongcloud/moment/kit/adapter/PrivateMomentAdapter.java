/*
 * Puts one header row at position 0 before MomentAdapter's feeds, so getHeaderCount shifts every
 * feed by one. Position 0 has its own view type and a PrivateHeaderViewHolder built with the page
 * owner's id and the header listener. That holder is bound with the current MomentHeaderModel, and
 * every other row goes to the base class.
 */
package io.rongcloud.moment.kit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.viewholder.PrivateHeaderViewHolder;

/**
 * A person's moments page: the header (cover, name, portrait, and for oneself the create-feed
 * entry) followed by that person's feeds.
 */
public class PrivateMomentAdapter extends MomentAdapter {

    public interface OnItemClickListener {
        void onCoverClicked(View v);

        void onPortraitClicked(View v, String userId);

        void onCreateFeedClicked();
    }

    /**
     * Distinct from TYPE_FEED (1), so RecyclerView never reuses a header view for a feed.
     */
    private static final int TYPE_HEADER = 0;

    private final String userId;
    private final OnItemClickListener onItemClickListener;
    private MomentHeaderModel headerModel;

    public PrivateMomentAdapter(String userId, String currentUserId, OnItemClickListener onItemClickListener,
                                OnFeedActionListener feedActionListener) {
        super(currentUserId, feedActionListener);
        this.userId = userId;
        this.onItemClickListener = onItemClickListener;
        // Starts with a null cover so the header can bind before any model is set.
        this.headerModel = new MomentHeaderModel(null);
    }

    public void setHeaderModel(MomentHeaderModel model) {
        headerModel = model;
        // Only the header row is redrawn.
        notifyItemChanged(0);
    }

    @Override
    protected int getHeaderCount() {
        // Always one header, even with no feeds, so getItemCount is at least 1.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_FEED;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcm_moment_private_header, parent, false);
            return new PrivateHeaderViewHolder(view, userId, onItemClickListener);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PrivateHeaderViewHolder) {
            ((PrivateHeaderViewHolder) holder).bindView(headerModel);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
