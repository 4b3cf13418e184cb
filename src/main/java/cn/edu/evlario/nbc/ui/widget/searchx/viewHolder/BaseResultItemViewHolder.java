/*
 * Shared holder for one search result row: the constructor finds the portrait, title and detail
 * views once, and each subclass fills them for its own item type in update.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.widget.searchx.common.StyledTextView;

import io.rong.imkit.widget.AsyncImageView;

public abstract class BaseResultItemViewHolder<ResultItemType> extends BaseSearchResultViewHolder {
    protected AsyncImageView portrait;
    protected StyledTextView title;
    protected TextView detail;

    public BaseResultItemViewHolder(View itemView, boolean hasDetail) {
        super(itemView);
        portrait = itemView.findViewById(R.id.rce_portrait);
        title = itemView.findViewById(R.id.rce_title);
        detail = itemView.findViewById(R.id.rce_detail);
        // A layout without a detail view yields null here; GONE frees the detail's space.
        if (detail != null) {
            detail.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 绑定数据
     *
     * @param item 一条搜索结果
     */
    public abstract void update(ResultItemType item);
}
