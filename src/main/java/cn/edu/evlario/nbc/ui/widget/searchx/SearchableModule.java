/*
 * Contract for one result category. SearchManager calls onInit, search, the paging methods and
 * cancelSearch, and the module reports pages back through onModuleSearchComplete.
 * SearchResultAdapter calls the view and click methods and uses the id from getItemViewType as the
 * view type.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 一个搜索模块：负责一类结果（联系人、职务、部门……）的查询、分页、行视图和点击。
 * 模块由 SearchManager 驱动，结果通过 SearchManager.onModuleSearchComplete 交回。
 */
public interface SearchableModule<ResultItemType> {

    void onInit(SearchManager searchManager, Context context);

    void onDeInit();

    long getAttachTag();

    void setAttachTag(long attachTag);

    String getHint(Context context);

    /**
     * 数值越大，在综合结果里越靠前。
     */
    int getPriority();

    /**
     * viewType 是 getItemViewType 返回的布局 id。
     */
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, List resultList);

    void onItemLongClick(Context context, ResultItemType item);

    /**
     * SearchManager calls this before each new keyword and on destroy.
     */
    void cancelSearch();

    boolean enableItemClick(ResultItemType item);

    boolean enableItemLongClick(ResultItemType item);

    /**
     * @param itemType 0 为结果行，1 为页脚
     * @return 该行的布局 id
     */
    int getItemViewType(ResultItemType item, int itemType);

    /**
     * @param hasMore 页脚行：是否还有下一页
     */
    void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ResultItemType item, boolean hasMore);

    void search(String keyWord);

    String getCategoryName(Context context);

    void onItemClick(Context context, BackStackManager backStackManager, ResultItemType item);

    /**
     * hasMore and the show-more decision compare this total with the number of results loaded.
     */
    int getTotalSearchResultCount(List resultList);

    String getSearchWord();

    /**
     * 单模块列表的行数（含页脚）。
     */
    int getItemCount(List resultList);

    /**
     * Called by loadMore before searching. An offset above zero makes replies append to the
     * results.
     */
    void changeOffset();

    /**
     * Returns to the first page, so the next reply replaces the old results.
     */
    void resetOffset();

    int getPageOffset();
}
