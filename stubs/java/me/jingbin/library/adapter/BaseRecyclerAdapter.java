// Stand-in for the RecyclerView wrapper library's BaseRecyclerAdapter: a one-layout adapter whose rows are bound by bindView.
package me.jingbin.library.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends BaseByRecyclerViewAdapter<T, BaseByViewHolder<T>> {

    private final int layoutId;

    public BaseRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public BaseRecyclerAdapter(int layoutId, List<T> data) {
        super(data);
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public BaseByViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseByViewHolder<T>(parent, layoutId) {
            @Override
            protected void onBaseBindView(BaseByViewHolder<T> holder, T bean, int position) {
                bindView(holder, bean, position);
            }

            @Override
            protected void onBaseBindViewPayloads(BaseByViewHolder<T> holder, T bean, int position, List<Object> payloads) {
                bindViewPayloads(holder, bean, position, payloads);
            }
        };
    }

    protected abstract void bindView(BaseByViewHolder<T> holder, T bean, int position);

    /** Partial rebind; a full bindView unless overridden. */
    protected void bindViewPayloads(BaseByViewHolder<T> holder, T bean, int position, List<Object> payloads) {
        bindView(holder, bean, position);
    }
}
