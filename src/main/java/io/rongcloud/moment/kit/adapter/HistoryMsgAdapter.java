/*
 * Keeps its own copy of HistoryMsgData items and binds each one to a HistoryMsgViewHolder. When a
 * holder is created it gets forwarding listeners that read this adapter's click and long-click
 * fields at event time. Listeners set after rows exist therefore still take effect, and events
 * with no listener set are dropped. setData replaces the whole list and redraws; remove drops one
 * row with an item-removed notice.
 */
package io.rongcloud.moment.kit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.viewholder.HistoryMsgViewHolder;
import io.rongcloud.moment.lib.model.HistoryMsgData;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices about comments and likes on my feeds, newest first.
 */
public class HistoryMsgAdapter extends RecyclerView.Adapter<HistoryMsgViewHolder> {

    public interface OnItemClickListener {
        void onItemClicked(FeedRepo feedRepo);
    }

    public interface OnItemLongClickListener {
        void onItemLongClicked(FeedRepo feedRepo, HistoryMsgRepo historyMsgRepo, int position);
    }

    /**
     * Own list, so later changes to the list passed to setData do not reach the rows until setData
     * is called again.
     */
    private final List<HistoryMsgData> data = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Null is treated as an empty list.
     */
    public void setData(List<HistoryMsgData> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Out-of-range positions, such as a stale one after the list changed, are ignored.
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    @NonNull
    @Override
    public HistoryMsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcm_moment_history_msg_item, parent, false);
        HistoryMsgViewHolder holder = new HistoryMsgViewHolder(view);
        holder.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(FeedRepo feedRepo) {
                // With no click listener set, the click does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(feedRepo);
                }
            }
        });
        holder.setItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClicked(FeedRepo feedRepo, HistoryMsgRepo historyMsgRepo, int position) {
                if (itemLongClickListener != null) {
                    // The position is the one the holder reports; remove(position) checks its
                    // range before use.
                    itemLongClickListener.onItemLongClicked(feedRepo, historyMsgRepo, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryMsgViewHolder holder, int position) {
        holder.bindView(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
