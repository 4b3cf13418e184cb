/*
 * Callback that receives a clicked result item of the module's item type.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

/**
 * 设置后接管模块结果行的点击。
 */
public interface OnSearchResultItemClickListener<ResultItemType> {
    void onResultItemClick(ResultItemType item);
}
