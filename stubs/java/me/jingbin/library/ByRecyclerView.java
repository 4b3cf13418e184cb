// Stand-in for the RecyclerView wrapper library's ByRecyclerView: item and child clicks, pull-to-refresh, load-more and a state view over a plain RecyclerView.
package me.jingbin.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter;

/**
 * A RecyclerView that tells its listeners of row taps (OnItemClickListener), taps on child views
 * that a row registered (OnItemChildClickListener), a pull down past the top (OnRefreshListener)
 * and scrolling to the last row (OnLoadMoreListener). loadMoreComplete allows the next load,
 * loadMoreEnd stops loading until the next refresh.
 */
public class ByRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int position);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadingMore;
    private boolean loadMoreEnded;
    private float downY = -1;
    private final int refreshDistance;

    public ByRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ByRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ByRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshDistance = (int) (80 * context.getResources().getDisplayMetrics().density);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** Whether the adapter shows its state view (for example the empty page) when it has no data. */
    public void setStateViewEnabled(boolean enabled) {
        if (getAdapter() instanceof BaseByRecyclerViewAdapter) {
            ((BaseByRecyclerViewAdapter<?, ?>) getAdapter()).setStateViewEnabled(enabled);
        }
    }

    /** The requested page has arrived; the next scroll to the end may load again. */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    /** There is nothing more to load until the next refresh. */
    public void loadMoreEnd() {
        loadingMore = false;
        loadMoreEnded = true;
    }

    /** The requested page failed to load; the next scroll to the end tries again. */
    public void loadMoreFail() {
        loadingMore = false;
    }

    /** Runs the refresh listener as a pull down would. */
    public void refresh() {
        loadingMore = false;
        loadMoreEnded = false;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void checkLoadMore() {
        if (onLoadMoreListener == null || loadingMore || loadMoreEnded || getAdapter() == null) {
            return;
        }
        int count = getAdapter().getItemCount();
        if (count == 0) {
            return;
        }
        int last = -1;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (last >= count - 1) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    private boolean atTop() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition() <= 0;
        }
        return !canScrollVertically(-1);
    }

    /** Draws the adapter's empty-state page over the empty list. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof BaseByRecyclerViewAdapter)) {
            return;
        }
        View state = ((BaseByRecyclerViewAdapter<?, ?>) getAdapter()).getStateView();
        if (state == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (state.getWidth() != getWidth() || state.getHeight() != getHeight() || state.isLayoutRequested()) {
            state.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            state.layout(0, 0, getWidth(), getHeight());
        }
        state.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? e.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && e.getY() - downY > refreshDistance && atTop()) {
                    downY = -1;
                    refresh();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

}
