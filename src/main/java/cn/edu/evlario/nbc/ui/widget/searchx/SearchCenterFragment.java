/*
 * Supplies the staff, position and organization modules for global search. The order in which they
 * appear comes from SearchManager sorting by each module's priority, not from the order of this
 * list.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

import cn.edu.evlario.nbc.ui.widget.searchx.modules.OrganizationSearchModule;
import cn.edu.evlario.nbc.ui.widget.searchx.modules.PositionSearchModule;
import cn.edu.evlario.nbc.ui.widget.searchx.modules.StaffSearchModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局搜索的结果页：联系人、职务、部门。
 */
public class SearchCenterFragment extends BaseSearchFragment {
    @Override
    protected List<SearchableModule> onCreateSearchModules() {
        List<SearchableModule> modules = new ArrayList<>();
        modules.add(new StaffSearchModule());
        modules.add(new PositionSearchModule());
        modules.add(new OrganizationSearchModule());
        return modules;
    }
}
