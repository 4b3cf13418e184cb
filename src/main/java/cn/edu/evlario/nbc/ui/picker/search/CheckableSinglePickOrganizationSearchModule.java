/*
 * Organization search results used when picking a single staff member. Clicking an organization
 * opens its member list in the search container, and a staff click there is forwarded to the
 * listener set on this module.
 */
package cn.edu.evlario.nbc.ui.picker.search;

import android.content.Context;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.contactx.common.OnStaffItemClickListener;
import cn.edu.evlario.nbc.ui.contactx.organization.OrganizationMemberFragment;
import cn.edu.evlario.nbc.ui.widget.searchx.BackStackManager;
import cn.edu.evlario.nbc.ui.widget.searchx.modules.OrganizationSearchModule;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;

/**
 * A checkable module support single pick.
 */
public class CheckableSinglePickOrganizationSearchModule extends OrganizationSearchModule
    implements OnStaffItemClickListener {

  private OnStaffItemClickListener onStaffItemClickListener;

  @Override
  public void onItemClick(Context context, BackStackManager backStackManager,
      SearchOrganizationInfo resultItem) {
    OrganizationMemberFragment fragment = OrganizationMemberFragment.newFragment(
        resultItem.getId(), false);
    // The module listens to the fragment itself and relays each click, so
    // setOnStaffItemClickListener must be called before any staff item can be clicked.
    fragment.setOnStaffItemClickListener(this);
    // Pushed onto the search back stack in the search fragment container under a fixed tag.
    backStackManager.push(R.id.searchFragmentContainer, fragment, "organizationPick");
  }

  @Override
  public void onStaffItemClick(String staffId) {
    onStaffItemClickListener.onStaffItemClick(staffId);
  }

  public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
    this.onStaffItemClickListener = onStaffItemClickListener;
  }
}
