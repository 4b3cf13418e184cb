// Stand-in for the chat SDK's AutoRefreshListView: a ListView that asks for older items when scrolled to its top.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class AutoRefreshListView extends ListView {
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean hasMore = true;

    public AutoRefreshListView(Context context) {
        super(context);
        init();
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0 && totalItemCount > 0 && visibleItemCount < totalItemCount) {
                    requestRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Asks for older items, unless already asking or nothing is left. */
    public void requestRefresh() {
        if (refreshing || !hasMore || refreshListener == null) {
            return;
        }
        refreshing = true;
        refreshListener.onRefreshFromStart();
    }

    /** count: items that arrived; a page shorter than pageSize means nothing older is left. */
    public void onRefreshComplete(int count, int pageSize, boolean isError) {
        refreshing = false;
        if (!isError) {
            hasMore = count >= pageSize && count > 0;
        }
    }

    public void resetHasMore() {
        hasMore = true;
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();
    }
}
