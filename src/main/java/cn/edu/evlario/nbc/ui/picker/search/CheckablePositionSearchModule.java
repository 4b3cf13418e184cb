/*
 * Supplies the position category for the picker's search. It queries positions that match a
 * keyword and shows each one as a row with a check box. From a row the user can select every staff
 * member under that position at once, or open a sub-search listing that position's staff. search
 * starts a count request and a paged database query, and hands the page to the search manager,
 * which then drives the item-type, holder and bind methods. Rows read their check state from
 * PickManager when bound and write to it when clicked.
 */
package cn.edu.evlario.nbc.ui.picker.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.picker.PickManager;
import cn.edu.evlario.nbc.ui.picker.organization.CheckStatus;
import cn.edu.evlario.nbc.ui.widget.searchx.BackStackManager;
import cn.edu.evlario.nbc.ui.widget.searchx.modules.SimpleSearchModule;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.BaseResultItemViewHolder;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.FootViewHolder;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchPositionInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.IAM;

import io.rong.common.RLog;

import java.util.ArrayList;
import java.util.List;

public class CheckablePositionSearchModule extends SimpleSearchModule<SearchPositionInfo> {

    private static final String TAG = "CheckablePositionSearchModule";

    /**
     * Builds a holder from the layout id that getItemViewType returned: either the checkable
     * position row or the footer, which also receives the result list; any other view type yields
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType, List list) {
        if (viewType == R.layout.rce_searchx_fragment_position_result_item_checkable) {
            return new PositionCheckableItemViewHolder(view, false);
        } else if (viewType == R.layout.rce_searchx_item_footview) {
            return new FootViewHolder(view,list);
        }
        return null;
    }


    @Override
    public int getTotalSearchResultCount(List list) {
        return totalSearchResultCount;
    }

    @Override
    public String getSearchWord() {
        return searchKeyWord;
    }

    /**
     * Adds one slot for the footer after the results, so 5 positions give 6 items; a null list
     * gives 0 and no footer.
     */
    @Override
    public int getItemCount(List list) {
        return list == null ? 0 : list.size() + 1;
    }

    /**
     * Advances by one page: with a page size of 20 the offset goes 0, 20, 40 across calls,
     * resetOffset returns it to 0, and search reads the current value.
     */
    @Override
    public void changeOffset() {
        pageOffset = pageOffset + pageSize;
    }

    @Override
    public void resetOffset() {
        pageOffset = 0;
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    @Override
    public void search(final String keyWord) {
        searchKeyWord = keyWord;

        // The total count and the current page are requested independently. The count callback
        // only stores the number that getTotalSearchResultCount returns, and a failure just logs
        // and keeps the previous total.
        UserTask.getInstance().searchPositionTotalCount(keyWord, new Callback<Integer>() {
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

        UserTask.getInstance()
                .searchPositionInfosFromDb(keyWord, pageSize, pageOffset, new SimpleResultCallback<List<SearchPositionInfo>>() {

                    @Override
                    public void onSuccessOnUiThread(List<SearchPositionInfo> searchPositionInfos) {
                        // Only the page request reports to the search manager, on the UI thread,
                        // passing back the keyword that started this search.
                        searchManager.onModuleSearchComplete(CheckablePositionSearchModule.this, keyWord, searchPositionInfos);
                    }
                });
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getResources()
                .getString(R.string.rce_search_position_category);
    }

    @Override
    public int getItemViewType(SearchPositionInfo searchPositionInfo, int itemType) {
        // FOOT_TYPE maps to the footer layout. Every other item type uses the checkable item
        // layout.
        if (itemType == NORMAL_TYPE) {
            return R.layout.rce_searchx_fragment_position_result_item_checkable;
        } else if (itemType == FOOT_TYPE) {
            return R.layout.rce_searchx_item_footview;
        }
        return R.layout.rce_searchx_fragment_position_result_item_checkable;
    }

    /**
     * The footer is updated with showMore; any other holder is cast to a position row, so it must
     * have come from onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchPositionInfo resultItem, boolean showMore) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            footViewHolder.update(showMore);
        } else {
            PositionCheckableItemViewHolder viewHolder = (PositionCheckableItemViewHolder) holder;
            viewHolder.update(resultItem);
        }

    }

    /**
     * 职务点击后，进入下一层次的搜索。
     *
     * @param context
     * @param backStackManager
     * @param resultItem
     */
    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchPositionInfo resultItem) {
        // The staff sub-search is scoped to the clicked position and must be initialised with the
        // search manager before startSubSearch, because its search callback reports through that
        // manager.
        CheckablePositionStaffSearchModule module = new CheckablePositionStaffSearchModule(resultItem.getPosition());
        module.onInit(searchManager, context);
        searchManager.startSubSearch(this, module, resultItem.getPosition());
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_category_position);
    }

    @Override
    public int getPriority() {
        return 900;
    }

    /**
     * Row holder for one position; it keeps the check status computed at bind time so a click can
     * decide whether to select or clear that position's staff.
     */
    protected class PositionCheckableItemViewHolder extends BaseResultItemViewHolder<SearchPositionInfo> implements View.OnClickListener {

        private TextView next;
        private ImageView checkbox;

        private CheckStatus checkStatus;

        public PositionCheckableItemViewHolder(View parent, boolean showDetail) {
            super(parent, showDetail);
            next = (TextView) parent.findViewById(R.id.nextLevelTextView);
            checkbox = (ImageView) parent.findViewById(R.id.check_iv);
            setItemView(next);
            // The whole row is the click target, so tapping it toggles selection through onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void update(SearchPositionInfo resultItem) {
            // The title is the position name followed by its staff count, formatted with the item
            // string. The match range points into the leading position name, and appending does
            // not move that name, so the highlight still covers the matched characters.
            StringBuilder titleBuilder = new StringBuilder(resultItem.getPosition());
            String itemFormat = itemView.getContext()
                    .getResources()
                    .getString(R.string.rce_search_result_item);
            titleBuilder.append(String.format(itemFormat, resultItem.getStaffCount()));
            title.setTextAndStyle(titleBuilder.toString(), resultItem.getPositionMatchStart(), resultItem.getPositionMatchEnd());
            portrait.setImageResource(R.drawable.rce_search_category_position);

            ArrayList<SearchStaffInfo> searchStaffInfos = resultItem.getSearchStaffInfos();

            // Permissions are only counted when the current user's staff record is cached and the
            // user is not an executive. Otherwise unGrantedCount stays 0, so the row is not
            // disabled unless its ID list is empty.
            StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
            int unGrantedCount = 0;
            if (staffInfo != null && !staffInfo.isExecutive()) {
                for (SearchStaffInfo searchStaffInfo : searchStaffInfos) {
                    //统计无权限选择的员工数。
                    if (!IAM.granted(searchStaffInfo.getId(), searchStaffInfo.isExecutive())) {
                        unGrantedCount++;
                    }
                }
            }

            // 该职务下所有员工都无权限选择时，该职务不可选。
            ArrayList<String> searchStaffIds = resultItem.getSearchStaffIds();
            // With 3 IDs and 3 ungranted staff the row is DISABLED; with 2 ungranted it falls
            // through to PickManager. An empty ID list gives 0 == 0 and also DISABLED, while a
            // null list goes straight to PickManager.
            if (searchStaffIds != null && unGrantedCount == searchStaffIds.size()) {
                checkStatus = CheckStatus.DISABLED;
            } else {
                checkStatus = PickManager.getInstance()
                        .getTempMemberCheckStatus(searchStaffIds);
            }

            updateCheckBox(checkStatus);
            // The tag carries the staff IDs to onClick, which reads them from the clicked view.
            itemView.setTag(resultItem.getSearchStaffIds());
        }

        private void updateCheckBox(CheckStatus status) {
            //先恢复透明度，DISABLED 状态下再置灰。
            title.setAlpha(1.0f);
            detail.setAlpha(1.0f);
            checkbox.setImageAlpha(255);

            switch (status) {
                case DISABLED:
                    checkbox.setImageAlpha(128);
                    title.setAlpha(0.5f);
                    detail.setAlpha(0.5f);
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    break;
                case UN_CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    break;
                case PART_CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_part);
                    break;
                case UN_CHECKABLE:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                    break;
                case CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_full);
                    break;
                case PART_UNCHECKABLE:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            List<String> checkIds = (List<String>) v.getTag();
            // A DISABLED row, whose staff may not be picked, changes nothing. Every other state
            // except CHECKED, including PART_CHECKED, checks all IDs. Only CHECKED unchecks them.
            if (checkStatus == CheckStatus.DISABLED) {
                return;
            }
            boolean willCheck = checkStatus != CheckStatus.CHECKED;

            PickManager pickManager = PickManager.getInstance();
            // Each ID is passed to PickManager separately with the same target state.
            for (String checkId : checkIds) {
                pickManager.checkStaff(checkId, willCheck);
            }
        }
    }
}
