/*
 * Holder for the show-more row under a search category: update records the row's module and sets
 * the row text, and a click anywhere on the row hands that module to the registered listener.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.widget.searchx.OnShowMoreItemClickListener;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchableModule;

public class ShowMoreItemViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnShowMoreItemClickListener onShowMoreItemClickListener;
    private SearchableModule module;
    public TextView showMore;

    public ShowMoreItemViewHolder(View itemView) {
        super(itemView);
        // The holder itself handles clicks on the whole row.
        itemView.setOnClickListener(this);
        showMore = itemView.findViewById(R.id.tv_show_more_text);
    }

    /**
     * 设置查看更多的点击事件
     *
     * @param onShowMoreItemClickListener 点击事件
     */
    public void setOnShowMoreItemClickListener(OnShowMoreItemClickListener onShowMoreItemClickListener) {
        this.onShowMoreItemClickListener = onShowMoreItemClickListener;
    }

    public void update(SearchableModule module, String category) {
        this.module = module;
        showMore.setText(category);
    }

    @Override
    public void onClick(View view) {
        // Without a listener the click is ignored; before any update, the module passed on is
        // null.
        if (onShowMoreItemClickListener != null) {
            onShowMoreItemClickListener.onShowMoreItemClick(module);
        }
    }
}
