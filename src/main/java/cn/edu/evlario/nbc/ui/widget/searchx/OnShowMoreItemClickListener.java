/*
 * Callback that receives the module whose show-more row was tapped.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

/**
 * 综合结果里“查看更多”行的点击。
 */
public interface OnShowMoreItemClickListener {
    void onShowMoreItemClick(SearchableModule module);
}
