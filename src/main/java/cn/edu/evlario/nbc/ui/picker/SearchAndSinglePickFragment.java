/*
 * Builds the search page for picking one person from two modules: staff results and organization
 * results. Each module is wired so that a tapped person ends up in onStaffItemClick. That method
 * drops empty ids and ids that PickManager reports as UN_CHECKABLE, then passes the id to the
 * listener set from outside, so the hosting page decides what a pick means.
 */
package cn.edu.evlario.nbc.ui.picker;

import android.text.TextUtils;

import cn.edu.evlario.nbc.ui.contactx.common.OnStaffItemClickListener;
import cn.edu.evlario.nbc.ui.picker.organization.CheckStatus;
import cn.edu.evlario.nbc.ui.picker.search.CheckableSinglePickOrganizationSearchModule;
import cn.edu.evlario.nbc.ui.widget.searchx.BaseSearchFragment;
import cn.edu.evlario.nbc.ui.widget.searchx.OnSearchResultItemClickListener;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchableModule;
import cn.edu.evlario.nbc.ui.widget.searchx.modules.StaffSearchModule;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选一个人时的搜索页：搜联系人和部门，点联系人即选中，点部门进入部门成员再选。
 * 选中的人交给 OnStaffItemClickListener；PickManager 里不可选的人点了不算。
 */
public class SearchAndSinglePickFragment extends BaseSearchFragment implements OnStaffItemClickListener {
    private OnStaffItemClickListener onStaffItemClickListener;

    public void setOnStaffItemClickListener(OnStaffItemClickListener listener) {
        this.onStaffItemClickListener = listener;
    }

    /**
     * 本页的联系人模块，子类可换成别的搜索范围。
     */
    protected StaffSearchModule createStaffSearchModule() {
        // Subclasses override this to change how staff results are fetched. The click wiring in
        // onCreateSearchModules is applied to whatever module is returned.
        return new StaffSearchModule();
    }

    @Override
    protected List<SearchableModule> onCreateSearchModules() {
        List<SearchableModule> modules = new ArrayList<>();
        StaffSearchModule staffModule = createStaffSearchModule();
        staffModule.setOnSearchResultItemClickListener(new OnSearchResultItemClickListener<SearchStaffInfo>() {
            @Override
            public void onResultItemClick(SearchStaffInfo item) {
                // Staff rows pass through the same filter as organization rows instead of going
                // straight to the outside listener.
                onStaffItemClick(item.getId());
            }
        });
        modules.add(staffModule);
        CheckableSinglePickOrganizationSearchModule organizationModule = new CheckableSinglePickOrganizationSearchModule();
        organizationModule.setOnStaffItemClickListener(this);
        modules.add(organizationModule);
        return modules;
    }

    @Override
    public void onStaffItemClick(String staffId) {
        if (TextUtils.isEmpty(staffId)) {
            return;
        }
        // Only locked ids are refused here. DISABLED is never reported unless the pick limit is
        // above one.
        if (PickManager.getInstance().getStaffCheckStatus(staffId) == CheckStatus.UN_CHECKABLE) {
            return;
        }
        if (onStaffItemClickListener != null) {
            onStaffItemClickListener.onStaffItemClick(staffId);
        }
    }
}
