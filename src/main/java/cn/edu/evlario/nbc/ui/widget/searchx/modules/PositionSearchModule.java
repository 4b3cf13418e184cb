/*
 * Searches job positions by keyword and shows each match as a row, with a footer row after them;
 * tapping a row opens a nested staff search limited to that position. search stores the keyword
 * and starts two independent requests that do not wait for each other: one writes
 * totalSearchResultCount, the other hands the current page to searchManager. searchManager is set
 * by onInit in the base class and must be set before search runs. Paging uses the inherited
 * pageSize and pageOffset: changeOffset and resetOffset move the offset and the next search call
 * reads it.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.modules;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.widget.searchx.BackStackManager;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.BaseResultItemViewHolder;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.FootViewHolder;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;

import io.rong.common.RLog;

import java.util.List;

public class PositionSearchModule extends SimpleSearchModule<SearchStaffInfo> {
    private final static String TAG = "PositionSearchModule";

    @Override
    public void search(final String keyWords) {
        searchKeyWord = keyWords;

        // On failure this only logs, so totalSearchResultCount keeps whatever value it had before.
        UserTask.getInstance().searchPositionTotalCount(keyWords, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer totalCount) {
                totalSearchResultCount = totalCount;
                RLog.i(TAG, "totalSearchResultCount = " + totalSearchResultCount);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RLog.i(TAG, "errorCode = " + errorCode);
            }
        });

        // Asks for one page at the current offset; with the default pageSize of 20, two
        // changeOffset calls put pageOffset at 40.
        UserTask.getInstance().searchPosition(keyWords, pageSize, pageOffset, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> result) {
                searchManager.onModuleSearchComplete(PositionSearchModule.this, keyWords, result);
            }
        });
        
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_position_category);
    }

    /**
     * Returns a layout resource id because the base class inflates viewType directly as a layout;
     * any itemType other than FOOT_TYPE gets the position row layout.
     */
    @Override
    public int getItemViewType(SearchStaffInfo item, int itemType) {
        int layoutId = R.layout.rce_searchx_fragment_position_result_item;
        if (itemType == NORMAL_TYPE) {
            layoutId = R.layout.rce_searchx_fragment_position_result_item;
        } else if (itemType == FOOT_TYPE) {
            layoutId = R.layout.rce_searchx_item_footview;
        }
        return layoutId;
    }

    /**
     * Matches the ids from getItemViewType, and any other id yields null; false turns off the
     * holder's to-top option.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType, List resultList) {
        if (viewType == R.layout.rce_searchx_fragment_position_result_item) {
            return new PositionItemViewHolder(view, false);
        } else if (viewType == R.layout.rce_searchx_item_footview) {
            return new FootViewHolder(view, resultList);
        }
        return null;
    }

    @Override
    public int getTotalSearchResultCount(List resultItems) {
        return totalSearchResultCount;
    }

    @Override
    public String getSearchWord() {
        return searchKeyWord;
    }

    /**
     * Adds one slot for the footer, so 20 results give 21 items with the last bound to
     * FootViewHolder; a null list gives 0 and no footer.
     */
    @Override
    public int getItemCount(List resultList) {
        return resultList == null ? 0 : resultList.size() + 1;
    }

    @Override
    public void changeOffset() {
        pageOffset += pageSize;
    }

    @Override
    public void resetOffset() {
        pageOffset = 0;
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    /**
     * Every non-footer holder is cast to PositionItemViewHolder, so only holders created by
     * onCreateViewHolder here may be passed in.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SearchStaffInfo item, boolean isLast) {
        if (viewHolder instanceof FootViewHolder) {
            ((FootViewHolder) viewHolder).update(isLast);
        } else {
            ((PositionItemViewHolder) viewHolder).update(item);
        }
    }

    /**
     * The sub-module gets this module's click listener so staff taps inside the position reach the
     * same handler. onInit must run before startSubSearch, because the sub-module's search uses
     * searchManager in its callback.
     */
    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo item) {
        PositionStaffSearchModule module = new PositionStaffSearchModule(context, item.getPosition());
        module.setOnSearchResultItemClickListener(getOnSearchResultItemClickListener());
        module.onInit(searchManager, context);
        searchManager.startSubSearch(this, module, item.getPosition());
    }

    @Override
    public int getPriority() {
        return 900;
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_category_position);
    }

    protected class PositionItemViewHolder extends BaseResultItemViewHolder<SearchStaffInfo> {
        public PositionItemViewHolder(View view, final boolean enableToTop) {
            super(view, enableToTop);
        }

        /**
         * Highlights the matched span of the position name, then appends the
         * rce_search_result_item text formatted with the item's count.
         */
        @Override
        public void update(SearchStaffInfo keyWordItem) {
            title.setTextAndStyle(keyWordItem.getPosition(), keyWordItem.getPositionMatchStart(),
                    keyWordItem.getPositionMatchEnd());
            title.append(String.format(itemView.getContext().getResources().getString(R.string.rce_search_result_item), keyWordItem.getCount()));

            portrait.setImageResource(R.drawable.rce_search_category_position);
        }
    }

}
