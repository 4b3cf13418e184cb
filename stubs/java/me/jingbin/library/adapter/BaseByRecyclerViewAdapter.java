// Stand-in for the RecyclerView wrapper library's BaseByRecyclerViewAdapter: a list adapter with paging helpers and an empty-state page.
package me.jingbin.library.adapter;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.jingbin.library.ByRecyclerView;

/**
 * Holds the rows' data. setPageData shows the first page, or the given empty layout when the
 * first page is empty; ByRecyclerView draws that layout over the empty list.
 */
public abstract class BaseByRecyclerViewAdapter<T, K extends BaseByViewHolder<T>> extends RecyclerView.Adapter<K> {

    private List<T> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private int stateLayoutId;
    private boolean stateViewEnabled;
    private View stateView;

    public BaseByRecyclerViewAdapter() {
    }

    public BaseByRecyclerViewAdapter(List<T> data) {
        if (data != null) {
            this.data = data;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        holder.onBaseBindView(holder, getItemData(position), position);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.onBaseBindViewPayloads(holder, getItemData(position), position, payloads);
        }
    }

    public T getItemData(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** Replaces the rows; the list given becomes the adapter's own. */
    public void setNewData(List<T> newData) {
        data = newData != null ? newData : new ArrayList<T>();
        if (!data.isEmpty()) {
            stateViewEnabled = false;
        }
        notifyDataSetChanged();
        invalidateRecycler();
    }

    /** Appends rows (copied). */
    public void addAll(List<T> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        if (more == data) {
            more = new ArrayList<>(more);
        }
        int start = data.size();
        data.addAll(more);
        stateViewEnabled = false;
        notifyItemRangeInserted(start, more.size());
        invalidateRecycler();
    }

    public void removeData(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size() - position);
        invalidateRecycler();
    }

    /** Rebinds one row with a payload (partial update). */
    public void refreshNotifyItemChanged(int position, Object payload) {
        notifyItemChanged(position, payload);
    }

    /**
     * First page: replaces the rows and, when they are empty, shows emptyLayoutId. Later pages:
     * appends them.
     */
    public void setPageData(boolean isFirstPage, List<T> pageData, int emptyLayoutId) {
        if (isFirstPage) {
            stateLayoutId = emptyLayoutId;
            stateView = null;
            setNewData(pageData);
            stateViewEnabled = data.isEmpty();
            invalidateRecycler();
        } else {
            addAll(pageData);
        }
    }

    public void setStateViewEnabled(boolean enabled) {
        stateViewEnabled = enabled;
        invalidateRecycler();
    }

    /** The empty-state page to show, or null when the rows (or nothing) are shown. */
    public View getStateView() {
        if (!stateViewEnabled || stateLayoutId == 0 || !data.isEmpty() || recyclerView == null) {
            return null;
        }
        if (stateView == null) {
            stateView = LayoutInflater.from(recyclerView.getContext()).inflate(stateLayoutId, recyclerView, false);
        }
        return stateView;
    }

    private void invalidateRecycler() {
        if (recyclerView instanceof ByRecyclerView) {
            recyclerView.invalidate();
        }
    }
}
