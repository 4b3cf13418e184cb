/*
 * Footer row for a paged search list, showing a loading tip or an end-of-list tip under the
 * results. It keeps the caller's results list, so each update reads the list's current size and
 * hides the tip for short lists. Reporting no more data schedules a hide after 500 ms on the UI
 * handler, and isFadeTips tells whether that hide has run.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.TaskManager;

import java.util.List;

public class FootViewHolder extends RecyclerView.ViewHolder {
    private TextView tips;

    // 结果条数不超过该值时不显示提示
    private int visibleEachPageCount = 9;
    private List results;
    private boolean fadeTips = false;
    private Runnable fadeTask;

    public FootViewHolder(View itemView, List results) {
        super(itemView);
        this.results = results;
        tips = itemView.findViewById(R.id.tips);
    }

    public void update(final boolean hasMore) {
        // A fade still pending from an earlier update(false) no longer applies.
        TaskManager.getInstance().getUiHandler().removeCallbacks(fadeTask);
        // With 9 results the tip stays hidden and with 10 it shows; the text below is set in both
        // cases.
        if (results == null || results.size() == 0 || results.size() <= visibleEachPageCount) {
            tips.setVisibility(View.GONE);
        } else {
            tips.setVisibility(View.VISIBLE);
        }
        if (hasMore) {
            fadeTips = false;
            tips.setText("正在加载更多...");
        } else {
            tips.setText("没有更多数据了");
            TaskManager.getInstance().getUiHandler().postDelayed(fadeTask = new Runnable() {
                @Override
                public void run() {
                    tips.setVisibility(View.GONE);
                    fadeTips = true;
                }
            }, 500);
        }
    }

    public boolean isFadeTips() {
        return fadeTips;
    }
}
