/*
 * Searches all staff for the picker and shows each match as a checkable row. search stores the
 * keyword, requests the total count and fetches one page at the current offset; the page goes to
 * the search manager, which then drives the item-type, holder and bind methods. Each row shows the
 * avatar, the name or alias with the matched span highlighted, and the check state from
 * PickManager. It also shows the organization path, which pathMap caches per staff ID. Tapping a
 * row toggles the pick, and onInit must run before search, since the callbacks report through the
 * stored manager.
 */
package cn.edu.evlario.nbc.ui.picker.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.contact.OrganizationHelper;
import cn.edu.evlario.nbc.ui.contact.RobotDetailActivity;
import cn.edu.evlario.nbc.ui.contact.UserDetailActivity;
import cn.edu.evlario.nbc.ui.picker.PickManager;
import cn.edu.evlario.nbc.ui.picker.organization.CheckStatus;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.widget.searchx.BackStackManager;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchManager;
import cn.edu.evlario.nbc.ui.widget.searchx.modules.StaffSearchModule;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.FootViewHolder;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.utils.IAM;

import io.rong.common.RLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckableStaffSearchModule extends StaffSearchModule {

  private static final String TAG = "CheckableStaffSearchModule";

  /**
   * Kept here so search callbacks, including those of subclasses such as the position staff
   * sub-search, can report results.
   */
  protected SearchManager searchManager;

  private PickManager pickManager;
  private Context context;
  /**
   * Cache from staff ID to organization path text, shared by every row of this module and filled
   * by the path lookups.
   */
  private Map<String, String> pathMap = new HashMap<>();

  @Override
  public void onInit(SearchManager searchManager, Context context) {
    super.onInit(searchManager, context);
    this.context = context;
    this.searchManager = searchManager;
    pickManager = PickManager.getInstance();
  }

  @Override
  public void search(final String keyWord) {
    searchKeyWord = keyWord;

    // The total comes from a separate count request whose result is only stored for
    // getTotalSearchResultCount; a failure is logged and the previous total stays.
    UserTask.getInstance().searchALLStaff(keyWord, new Callback<Integer>() {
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

    // Only the page request reports to the manager, on the UI thread, with the keyword that
    // started it.
    UserTask.getInstance()
        .searchStaff(keyWord, pageSize, pageOffset,
            new SimpleResultCallback<List<SearchStaffInfo>>() {

              @Override
              public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfos) {
                searchManager.onModuleSearchComplete(CheckableStaffSearchModule.this, keyWord,
                    searchStaffInfos);
              }
            });
  }

  @Override
  public int getItemViewType(SearchStaffInfo searchStaffInfo, int itemType) {
    // FOOT_TYPE maps to the footer layout. Every other item type uses the checkable item layout.
    if (itemType == NORMAL_TYPE) {
      return R.layout.rce_searchx_fragment_base_checkable_result_item;
    } else if (itemType == FOOT_TYPE) {
      return R.layout.rce_searchx_item_footview;
    }
    return R.layout.rce_searchx_fragment_base_checkable_result_item;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType, List searchResults) {
    // Maps the layout id from getItemViewType to its holder; the footer holder receives the result
    // list, and unknown types give null.
    if (viewType == R.layout.rce_searchx_fragment_base_checkable_result_item) {
      return new CheckableStaffItemViewHolder(view);
    } else if (viewType == R.layout.rce_searchx_item_footview) {
      return new FootViewHolder(view, searchResults);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchStaffInfo data,
      boolean showMore) {
    if (holder instanceof FootViewHolder) {
      FootViewHolder footViewHolder = (FootViewHolder) holder;
      footViewHolder.update(showMore);
    } else {
      CheckableStaffItemViewHolder viewHolder = (CheckableStaffItemViewHolder) holder;
      viewHolder.update(data);
    }
  }

  @Override
  public void onItemClick(Context context, BackStackManager backStackManager,
      SearchStaffInfo resultItem) {
    // A registered result listener takes precedence. Otherwise the staff whose ID equals
    // fileTransferRobotId opens RobotDetailActivity, and every other staff member opens
    // UserDetailActivity with the select flag set.
    if (onSearchResultItemClickListener != null) {
      onSearchResultItemClickListener.onResultItemClick(resultItem);
    } else if (resultItem.getId().equals(fileTransferRobotId)) {
      Intent intent = new Intent(context, RobotDetailActivity.class);
      intent.putExtra(Const.USER_ID, fileTransferRobotId);
      context.startActivity(intent);
    } else {
      Intent intent = new Intent(context, UserDetailActivity.class);
      intent.putExtra(Const.USER_ID, resultItem.getId());
      intent.putExtra(Const.IS_SELECT, true);
      context.startActivity(intent);
    }
  }

  /**
   * 根据当前Check状态判断点击后应选中还是取消选中：
   * 部分选中、部分不可选或未选中时选中，其余情况取消选中。
   *
   * @param checkStatus
   * @return
   */
  protected boolean isToCheck(CheckStatus checkStatus) {
    return checkStatus == CheckStatus.PART_CHECKED
        || checkStatus == CheckStatus.PART_UNCHECKABLE
        || checkStatus == CheckStatus.UN_CHECKED;
  }

  @Override
  public int getItemCount(List data) {
    // One extra slot for the footer: 8 results give 9 items, and null gives 0.
    return data == null ? 0 : data.size() + 1;
  }

  @Override
  public int getTotalSearchResultCount(List searchResults) {
    return totalSearchResultCount;
  }

  @Override
  public String getSearchWord() {
    return searchKeyWord;
  }

  @Override
  public void changeOffset() {
    // Advances by one page: with a page size of 20 the offset goes 0, 20, 40 across calls, and
    // resetOffset starts again at 0.
    pageOffset = pageOffset + pageSize;
  }

  @Override
  public void resetOffset() {
    pageOffset = 0;
  }

  /**
   * Row holder for one staff result. status is the check state read at bind time, and boundStaffId
   * records which staff member the row currently shows, for the async path lookup.
   */
  protected class CheckableStaffItemViewHolder extends BaseCheckableResultItemViewHolder<SearchStaffInfo>
      implements View.OnClickListener {
    private ImageView rightIcon;
    private CheckStatus status;
    private String boundStaffId;

    public CheckableStaffItemViewHolder(View itemView) {
      super(itemView, false);
      rightIcon = (ImageView) itemView.findViewById(R.id.rce_right_icon);
      setItemView(rightIcon);
      itemView.setOnClickListener(this);
    }

    @Override
    public void update(final SearchStaffInfo data) {
      //头像
      if (TextUtils.isEmpty(data.getPortraitUrl())) {
        portrait.setAvatar(data.getId(), data.getName(), R.drawable.rc_default_portrait);
      } else {
        portrait.setAvatar(data.getPortraitUrl(), R.drawable.rc_default_portrait);
      }

      String finalName;
      int start;
      int end;
      // The alias is shown alone when it exists and matched; otherwise any alias is put in
      // parentheses before the name and the name match is shifted past it. Example: alias "Bob",
      // name "Robert" and a name match from 0 to 3 give "(Bob)Robert", with keywordStart 3 + 2 =
      // 5, so the highlight spans 5 to 8, "Rob".
      if (!TextUtils.isEmpty(data.getAlias()) && data.getAliasMatchStart() >= 0) {
        start = data.getAliasMatchStart();
        end = data.getAliasMatchEnd();
        finalName = data.getAlias();
      } else {
        int keywordStart = 0;
        if (!TextUtils.isEmpty(data.getAlias())) {
          finalName = "(" + data.getAlias() + ")" + data.getName();
          keywordStart = data.getAlias().length() + 2;
        } else {
          finalName = data.getName();
        }
        start = keywordStart + data.getNameMatchStart();
        end = keywordStart + data.getNameMatchEnd();
      }
      // Without an alias, a name match start of -1 leaves start at -1 and the title is shown
      // without a highlight.
      if (start > -1) {
        title.setTextAndStyle(finalName, start, end);
      } else {
        title.setText(finalName);
      }
      //是否选中
      checkBox.setVisibility(View.VISIBLE);
      String staffId = data.getId();
      itemView.setTag(staffId);
      this.status = PickManager.getInstance().getStaffCheckStatus(staffId);
      updateCheckBox(status);
      updateDetail(data);

      //设定头像显示状态
      final boolean granted = IAM.granted(data.getId(), data.isExecutive());
      // Both branches set alpha so a recycled holder never keeps a previous row's dimming; staff
      // that IAM does not grant are shown at half opacity.
      if (granted) {
        portrait.setImageAlpha(255);
        title.setAlpha(1.0f);
      } else {
        portrait.setImageAlpha(128);
        title.setAlpha(0.5f);
      }
    }

    /**
     * 若已缓存该员工的部门路径则直接显示，否则调用getOrganizationChiefPath异步获取。
     *
     * @param data
     */
    protected void updateDetail(final SearchStaffInfo data) {
      // Recorded before the lookup so the callback can tell whether this holder has since been
      // rebound to another staff member.
      boundStaffId = data.getId();
      String detailCache = pathMap.get(data.getId());
      // An empty cached path counts as missing, so staff whose path came back empty are looked up
      // again on each bind.
      if (!TextUtils.isEmpty(detailCache)) {
        detail.setText(detailCache);
        detail.setVisibility(View.VISIBLE);
      } else {
        // Clears text left by the previous row while the lookup runs.
        detail.setText("");
        OrganizationTask.getInstance()
            .getOrganizationChiefPath(data.getId(), OrganizationType.STAFF,
                new SimpleResultCallback<List<OrganizationPathInfo>>() {
                  @Override
                  public void onSuccessOnUiThread(
                      List<OrganizationPathInfo> organizationPathInfoList) {
                    String pathString = OrganizationHelper.getPathString(organizationPathInfoList);
                    // The path is cached even if this holder has moved on, so the next bind of
                    // that staff member uses the cache.
                    pathMap.put(data.getId(), pathString);

                    // If the holder now shows a different staff member, the result is not written
                    // into its views.
                    if (boundStaffId != null) {
                      if (!boundStaffId.equals(data.getId())) {
                        return;
                      }
                    }
                    if (TextUtils.isEmpty(pathString)) {
                      detail.setVisibility(View.GONE);
                    } else {
                      detail.setText(pathString);
                      detail.setVisibility(View.VISIBLE);
                    }
                  }

                  @Override
                  public void onFailOnUiThread(RceErrorCode errorCode) {
                    detail.setVisibility(View.GONE);
                  }
                });
      }
    }

    private void updateCheckBox(CheckStatus status) {
      // Clicks are re-enabled first because a recycled holder may have been made unclickable by
      // its previous row; UN_CHECKABLE, DISABLED and any unlisted state turn them off again, so
      // onClick is not reached.
      itemView.setClickable(true);
      switch (status) {
        case UN_CHECKED:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
          break;
        case PART_CHECKED:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_part);
          break;
        case UN_CHECKABLE:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
          itemView.setClickable(false);
          break;
        case CHECKED:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
          break;
        case DISABLED:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
          itemView.setClickable(false);
          break;
        case PART_UNCHECKABLE:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
          break;
        default:
          checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
          itemView.setClickable(false);
          break;
      }
    }

    @Override
    public void onClick(View v) {
      String staffId = (String) v.getTag();
      // Uses the status read at bind time, not a fresh lookup from PickManager, to pick the target
      // state.
      pickManager.checkStaff(staffId, isToCheck(status));
    }
  }
}
