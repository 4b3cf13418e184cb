/*
 * Searches staff, including the file-transfer robot, and shows each match with avatar, highlighted
 * name and organization path, with a footer row after them. search first checks the local database
 * for the robot's user info and asks the server only when that returns null. doSearch then stores
 * the keyword and starts a count request and a page request. Organization paths are cached in
 * pathMap by staff id and fetched asynchronously when missing. A click goes to the listener if one
 * is set, otherwise to a detail screen; subclasses can override isHalfGrey to dim rows and make
 * them unclickable.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.modules;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.contact.OrganizationHelper;
import cn.edu.evlario.nbc.ui.contact.RobotDetailActivity;
import cn.edu.evlario.nbc.ui.contact.UserDetailActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.widget.searchx.BackStackManager;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchManager;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.BaseResultItemViewHolder;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.FootViewHolder;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;

import io.rong.common.RLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffSearchModule extends SimpleSearchModule<SearchStaffInfo> {
    private final static String TAG = "StaffSearchModule";

    /**
     * Overwritten by every StaffViewHolder.update, so it holds the item bound most recently, not a
     * selected one.
     */
    protected SearchStaffInfo searchStaffInfo;
    /**
     * Read once when the module is created; update compares it in a null-safe way before choosing
     * the robot icon.
     */
    protected String fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();

    private Context mContext;

    private class StaffViewHolder extends BaseResultItemViewHolder<SearchStaffInfo> {
        /**
         * Id of the item this holder shows now; the path callback uses it to tell whether the
         * holder has been rebound since the request started.
         */
        private String id;
        private Context context;
        public StaffViewHolder(View view) {
            super(view, true);
            context = view.getContext();
        }

        @Override
        public void update(final SearchStaffInfo resultItem) {
            searchStaffInfo = resultItem;
            id = resultItem.getId();
            // With no portrait URL, the robot gets its fixed icon and anyone else gets an avatar
            // built from id and name; otherwise the image comes from the URL.
            if (TextUtils.isEmpty(resultItem.getPortraitUrl())) {
                if (fileTransferRobotId != null && fileTransferRobotId.equals(resultItem.getId())) {
                    portrait.setImageResource(R.drawable.common_file_robot);
                } else {
                    portrait.setAvatar(resultItem.getId(), resultItem.getName(), R.drawable.rc_default_portrait);
                }
            } else {
                portrait.setAvatar(resultItem.getPortraitUrl(), R.drawable.rc_default_portrait);
            }
            String showName = "";
            int namePrefixLength = 0;
            int matchStart = -1;
            int matchEnd = -1;

            // If the alias itself matched, only the alias is shown, with its own match range.
            // Otherwise the name is shown, prefixed by "(alias)" when an alias exists, and the
            // name's match range is shifted by that prefix: alias "Bob", name "Robert" and a name
            // match of 0 to 3 give "(Bob)Robert" highlighted from 5 to 8.
            if (!TextUtils.isEmpty(resultItem.getAlias()) && resultItem.getAliasMatchStart() >= 0) {
                namePrefixLength = 0;
                matchStart = resultItem.getAliasMatchStart();
                matchEnd = resultItem.getAliasMatchEnd();
                showName = resultItem.getAlias();
            } else {
                if (!TextUtils.isEmpty(resultItem.getAlias())) {
                    showName = "(" + resultItem.getAlias() + ")" +  resultItem.getName();
                    namePrefixLength = resultItem.getAlias().length() + 2; // (alias)
                }else {
                    showName = resultItem.getName();
                }
                matchStart = resultItem.getNameMatchStart() + namePrefixLength;
                matchEnd = resultItem.getNameMatchEnd() + namePrefixLength;
            }
            title.setTextAndStyle(showName, matchStart, matchEnd);

            // A cached path is shown at once. Otherwise the detail text is cleared, so a reused
            // holder does not show the previous row's path while the request runs.
            String path = pathMap.get(resultItem.getId());
            if(!TextUtils.isEmpty(path)) {
                detail.setText(path);
                detail.setVisibility(View.VISIBLE);
            }else{
                detail.setText("");
                OrganizationTask.getInstance().getOrganizationChiefPath(resultItem.getId(), OrganizationType.STAFF,
                        new SimpleResultCallback<List<OrganizationPathInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfos) {
                                String pathString = OrganizationHelper.getPathString(organizationPathInfos);
                                pathMap.put(resultItem.getId(), pathString);
                                // The cache is filled either way, but the view is only touched if
                                // this holder still shows the same staff, since it may have been
                                // rebound to another row meanwhile.
                                if(id == null || id.equals(resultItem.getId())) {
                                    if(TextUtils.isEmpty(pathString)) {
                                        detail.setVisibility(View.GONE);
                                    }else {
                                        detail.setText(pathString);
                                        detail.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                                detail.setVisibility(View.GONE);
                            }
                        });

            }
            //半灰色不可点击
            if (isHalfGrey()) {
                portrait.setImageAlpha(128);   //半透明度
                title.setAlpha(0.5f);
                itemView.setClickable(false);
                itemView.setEnabled(false);
            } else {
                // Full alpha and clickability are set again because a reused holder may have been
                // dimmed for an earlier row.
                portrait.setImageAlpha(255);   //不透明度
                title.setAlpha(1f);
                itemView.setClickable(true);
                itemView.setEnabled(true);
            }
        }
    }

    /**
     * Maps staff id to organization path string and is shared by all holders; entries are never
     * removed here, so a path fetched once is reused whenever the row is bound again.
     */
    private Map<String, String> pathMap = new HashMap<>();


    @Override
    public void onInit(SearchManager searchManager, Context context) {
        super.onInit(searchManager, context);
        mContext = context;
    }

    /**
     * Returns layout ids, which the base class inflates directly; any itemType other than
     * FOOT_TYPE gets the staff row layout.
     */
    @Override
    public int getItemViewType(SearchStaffInfo item, int itemType) {
        int layoutId = R.layout.rce_searchx_fragment_staff_result_item;
        if (itemType == NORMAL_TYPE) {
            layoutId = R.layout.rce_searchx_fragment_staff_result_item;
        } else if (itemType == FOOT_TYPE) {
            layoutId = R.layout.rce_searchx_item_footview;
        }
        return layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, int viewType, final List resultList) {
        if (viewType == R.layout.rce_searchx_fragment_staff_result_item) {
            return new StaffViewHolder(view);
        } else if (viewType == R.layout.rce_searchx_item_footview) {
            return new FootViewHolder(view, resultList);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SearchStaffInfo item, boolean isLast) {
        if (viewHolder instanceof FootViewHolder) {
            ((FootViewHolder) viewHolder).update(isLast);
        } else {
            ((BaseResultItemViewHolder) viewHolder).update(item);
        }
    }

    /**
     * The search runs after the server request whether it succeeds or fails. In that branch
     * doSearch reads pageSize and pageOffset when the callback fires, not when search was called.
     */
    @Override
    public void search(final String keyWord) {
        if (UserTask.getInstance().getRobotUserInfoFromDb(fileTransferRobotId) != null) {
            doSearch(keyWord, pageSize, pageOffset);

        } else {
            UserTask.getInstance().getRobotUserInfoFromServer(fileTransferRobotId, new SimpleResultCallback<UserBasicInfo>() {
                @Override
                public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                    doSearch(keyWord, pageSize, pageOffset);
                }

                @Override
                public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                    //即使文件中转助手获取失败，仍然要进行搜索
                    doSearch(keyWord, pageSize, pageOffset);
                }
            });

        }
    }

    /**
     * The parameters shadow the paging fields and only the page query uses them; the count query
     * covers all matches.
     */
    private void doSearch(final String keyWord, int pageSize, int pageOffset) {
        searchKeyWord = keyWord;
        UserTask.getInstance().searchALLStaffAndFileRobotFromDb(keyWord, fileTransferRobotId, new Callback<Integer>() {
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
        UserTask.getInstance().searchStaffAndFileRobotFromDb(keyWord, fileTransferRobotId, pageSize, pageOffset, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> result) {
                searchManager.onModuleSearchComplete(StaffSearchModule.this, keyWord, result);
            }
        });
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_friend_category);
    }

    /**
     * A set listener takes the click entirely. Without one, the robot's id opens
     * RobotDetailActivity and any other id opens UserDetailActivity, each given the id under
     * Const.USER_ID.
     */
    @Override
    public void onItemClick(Context context, final BackStackManager backStackManager, SearchStaffInfo item) {
        if(onSearchResultItemClickListener != null) {
            onSearchResultItemClickListener.onResultItemClick(item);
        }else {
            if (item.getId().equals(fileTransferRobotId)) {
                Intent intent = new Intent(context, RobotDetailActivity.class);
                intent.putExtra(Const.USER_ID, fileTransferRobotId);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra(Const.USER_ID, item.getId());
                context.startActivity(intent);
            }
        }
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
     * Adds one slot for the footer, so 20 results give 21 items; a null list gives 0.
     */
    @Override
    public int getItemCount(List resultList) {
        return resultList == null ? 0 : resultList.size() + 1;
    }

    /**
     * With pageSize 20, successive calls move the offset through 0, 20 and 40.
     */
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
     * Defaults to false; a subclass that returns true gets rows at half alpha that cannot be
     * clicked.
     */
    protected boolean isHalfGrey() {
        return false;
    }

    @Override
    public int getPriority() {
        return 1000;
    }

    @Override
    public String getHint(Context context) {
        return context.getResources().getString(R.string.rce_search_category_contact);
    }
}
