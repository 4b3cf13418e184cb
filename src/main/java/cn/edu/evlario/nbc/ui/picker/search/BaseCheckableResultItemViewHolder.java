/*
 * Adds the row's check icon to the base search-result holder so subclasses can show a pick state.
 */
package cn.edu.evlario.nbc.ui.picker.search;

import android.view.View;
import android.widget.ImageView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.BaseResultItemViewHolder;

/**
 * 带勾选框的搜索结果行。
 */
public abstract class BaseCheckableResultItemViewHolder<ResultItemType> extends BaseResultItemViewHolder<ResultItemType> {
    /**
     * Found once in the constructor from the row layout.
     */
    protected ImageView checkBox;

    public BaseCheckableResultItemViewHolder(View itemView, boolean hasDetail) {
        super(itemView, hasDetail);
        checkBox = itemView.findViewById(R.id.check_iv);
    }
}
