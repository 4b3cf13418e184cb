/*
 * Searches departments by name and feeds them into the shared search list. search starts two
 * independent async calls: one stores the total hit count, the other reports one page of results
 * to searchManager. The list asks this module for row types, view holders and bindings, with one
 * footer row after the results. pageOffset moves by pageSize through changeOffset and resetOffset,
 * and a click goes to the registered result listener or opens the department's member list.
 * searchKeyWord, totalSearchResultCount and pageOffset are inherited fields that the view holder
 * also reads.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.modules;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.contactx.organization.OrganizationMemberActivity;
import cn.edu.evlario.nbc.ui.widget.searchx.BackStackManager;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.BaseResultItemViewHolder;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.FootViewHolder;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;

import io.rong.common.RLog;

import java.util.List;

/**
 * 按名称搜索部门；点一个部门打开它的成员列表。
 */
public class OrganizationSearchModule extends SimpleSearchModule<SearchOrganizationInfo> {
    private static final String TAG = "OrganizationSearchModule";

    @Override
    public void search(final String keyWord) {
        // Saved first, because the view holder reads it to find the match in each name.
        searchKeyWord = keyWord;
        // Updates only the stored total and never notifies the list; nothing here makes the page
        // below wait for this count.
        OrganizationTask.getInstance().searchOrganizationTotalCount(keyWord, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer totalCount) {
                // A null count is stored as 0, and a failure only logs, leaving the previous total
                // in place.
                totalSearchResultCount = totalCount == null ? 0 : totalCount;
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RLog.i(TAG, "errorCode = " + errorCode);
            }
        });
        // Fetches one page from the current offset; changeOffset must be called before the next
        // search to get the following page.
        OrganizationTask.getInstance().searchOrganization(keyWord, pageSize, pageOffset,
                new SimpleResultCallback<List<SearchOrganizationInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<SearchOrganizationInfo> result) {
                        // The keyword goes along with the result so the manager can tell which
                        // search the page belongs to.
                        searchManager.onModuleSearchComplete(OrganizationSearchModule.this, keyWord, result);
                    }
                });
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_organization_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_organization_category);
    }

    @Override
    public int getPriority() {
        // 排在联系人（1000）和职务（900）之后
        return 800;
    }

    @Override
    public int getItemViewType(SearchOrganizationInfo item, int itemType) {
        // The footer row is told apart by itemType, and the layout id doubles as the view type
        // that onCreateViewHolder checks.
        return itemType == FOOT_TYPE ? R.layout.rce_searchx_item_footview
                : R.layout.rce_searchx_fragment_organization_result_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType, List resultList) {
        if (viewType == R.layout.rce_searchx_item_footview) {
            return new FootViewHolder(view, resultList);
        }
        return new OrganizationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SearchOrganizationInfo item, boolean hasMore) {
        if (viewHolder instanceof FootViewHolder) {
            ((FootViewHolder) viewHolder).update(hasMore);
        } else {
            ((OrganizationViewHolder) viewHolder).update(item);
        }
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchOrganizationInfo item) {
        // A registered listener takes over the click entirely, so the member list opens only when
        // there is none.
        if (onSearchResultItemClickListener != null) {
            onSearchResultItemClickListener.onResultItemClick(item);
        } else {
            OrganizationMemberActivity.start(context, item.getId());
        }
    }

    @Override
    public int getTotalSearchResultCount(List resultList) {
        return totalSearchResultCount;
    }

    @Override
    public String getSearchWord() {
        return searchKeyWord;
    }

    @Override
    public int getItemCount(List resultList) {
        // One row more than the results holds the footer: 20 departments give 21 rows, while a
        // null list gives none, not even a footer.
        return resultList == null ? 0 : resultList.size() + 1;
    }

    @Override
    public void changeOffset() {
        // With a page size of 20, offsets go 0, 20, 40 until resetOffset sets 0 again.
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

    private class OrganizationViewHolder extends BaseResultItemViewHolder<SearchOrganizationInfo> {
        OrganizationViewHolder(View view) {
            super(view, false);
        }

        @Override
        public void update(SearchOrganizationInfo item) {
            // Department results carry no match range, so the range is found here by a
            // case-insensitive search of the name.
            String name = item.getName() == null ? "" : item.getName();
            // 部门结果不带命中位置，在名称里找关键词来标色
            int start = searchKeyWord == null || searchKeyWord.isEmpty() ? -1
                    : name.toLowerCase().indexOf(searchKeyWord.toLowerCase());
            // For the keyword "Dev" in "R&D dev team" the lowercase match is at 4, so characters 4
            // to 7 are coloured; with no match, start -1 makes StyledTextView show plain text.
            title.setTextAndStyle(name, start, start < 0 ? -1 : start + searchKeyWord.length());
            portrait.setImageResource(R.drawable.rce_ic_organization);
        }
    }
}
