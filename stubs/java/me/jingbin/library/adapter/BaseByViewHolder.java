// Stand-in for the RecyclerView wrapper library's BaseByViewHolder: a view holder that inflates its layout and offers view setters.
package me.jingbin.library.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.jingbin.library.ByRecyclerView;

/**
 * Row of a BaseByRecyclerViewAdapter. A tap on the row goes to the ByRecyclerView's item click
 * listener, a tap on a view registered with addOnClickListener to its child click listener.
 */
public abstract class BaseByViewHolder<T> extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private ByRecyclerView byRecyclerView;

    public BaseByViewHolder(ViewGroup parent, int layoutId) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        if (parent instanceof ByRecyclerView) {
            byRecyclerView = (ByRecyclerView) parent;
        }
    }

    public BaseByViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByRecyclerView rv = getByRecyclerView();
                int position = getAdapterPosition();
                if (rv != null && rv.getOnItemClickListener() != null && position != RecyclerView.NO_POSITION) {
                    rv.getOnItemClickListener().onClick(v, position);
                }
            }
        });
    }

    private ByRecyclerView getByRecyclerView() {
        if (byRecyclerView == null && itemView.getParent() instanceof ByRecyclerView) {
            byRecyclerView = (ByRecyclerView) itemView.getParent();
        }
        return byRecyclerView;
    }

    protected abstract void onBaseBindView(BaseByViewHolder<T> holder, T bean, int position);

    /** Partial rebind with payloads; a full rebind unless overridden. */
    protected void onBaseBindViewPayloads(BaseByViewHolder<T> holder, T bean, int position, List<Object> payloads) {
        onBaseBindView(holder, bean, position);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public BaseByViewHolder<T> setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /** VISIBLE when visible, GONE otherwise. */
    public BaseByViewHolder<T> setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Taps on this child view go to the ByRecyclerView's child click listener. */
    public BaseByViewHolder<T> addOnClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ByRecyclerView rv = getByRecyclerView();
                    int position = getAdapterPosition();
                    if (rv != null && rv.getOnItemChildClickListener() != null && position != RecyclerView.NO_POSITION) {
                        rv.getOnItemChildClickListener().onItemChildClick(v, position);
                    }
                }
            });
        }
        return this;
    }
}
