/*
 * Declares a search module, opened from a result, that also supplies a title.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

/**
 * 由某条结果展开的下一级搜索（例如某职务下的人员），标题显示在结果列表顶部。
 */
public interface SubSearchableModule<ResultItemType> extends SearchableModule<ResultItemType> {
    String getTitle();
}
