/*
 * Hosts single-person picking: a search bar on top and two entries, friends and organization,
 * which push their list fragments into containerViewId on the back stack. The search page is added
 * to the same container on the first non-empty search, without a back stack entry, and is reused
 * until it is removed. Every list reports the picked id back through this activity's
 * onStaffItemClick, which subclasses implement. Back presses unwind pushed pages first, then the
 * search page, and only then the activity.
 */
package cn.edu.evlario.nbc.ui.picker.portal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.contactx.common.OnStaffItemClickListener;
import cn.edu.evlario.nbc.ui.contactx.organization.OrganizationMemberFragment;
import cn.edu.evlario.nbc.ui.picker.SearchAndSinglePickFragment;
import cn.edu.evlario.nbc.ui.search.SearchBarListener;
import cn.edu.evlario.nbc.ui.search.SearchBarView;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchSupportFragment;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * 单选一个人的入口页：顶部搜索框，下面是“我的好友”和“组织架构”两个入口。
 * 好友列表、部门成员和搜索结果都放进 containerViewId，选中的人交给 onStaffItemClick。
 */
public abstract class ContactSinglePickActivity extends BaseActivity implements OnStaffItemClickListener, SearchBarListener {
    private static final String SEARCH_FRAGMENT_TAG = "pickSearchFragment";

    /**
     * 好友列表、部门成员、搜索结果所在的容器。
     */
    protected int containerViewId = R.id.searchFragmentContainer;
    protected SearchBarView searchBar;
    /**
     * Null while no search page is shown. onSearchStart creates it and removeSearchFragment clears
     * it.
     */
    private Fragment searchFragment;
    private View.OnClickListener optionClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_contact_single_pick);
        searchBar = findViewById(R.id.search_bar);
        searchBar.setHint(getString(R.string.rce_search_center_hint));
        searchBar.setSearchBarListener(this);
        findViewById(R.id.rce_pick_my_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyFriendItemClick();
            }
        });
        View organizationEntry = findViewById(R.id.rce_pick_organization);
        organizationEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrganizationItemClick();
            }
        });
        // 访客等不属于任何公司的人没有组织架构入口
        StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        // onOrganizationItemClick repeats the same check, so the hidden entry and the handler
        // agree on who has an organization.
        if (myStaffInfo == null || TextUtils.isEmpty(myStaffInfo.getCompanyId())) {
            organizationEntry.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题栏：标题，以及是否显示右侧按钮和它的点击。
     */
    public void updateActionBar(boolean showOption, String optionText, View.OnClickListener optionClickListener, String title) {
        // The listener is kept even when there is no action bar, so onOptionClick can still reach
        // it later.
        this.optionClickListener = optionClickListener;
        if (actionBar == null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        }
        actionBar.setOptionVisible(showOption ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onOptionClick() {
        if (optionClickListener != null) {
            // The listener receives null instead of a view, so it must not rely on its argument.
            optionClickListener.onClick(null);
        }
    }

    /**
     * 点“我的好友”：在容器里打开好友列表。
     */
    public void onMyFriendItemClick() {
        FriendListSinglePickFragment fragment = new FriendListSinglePickFragment();
        // The friend list reports picks to this activity. Its back stack entry lets back return to
        // the entry page.
        fragment.setExistFileTransferRobot(true);
        fragment.setOnStaffItemClickListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(containerViewId, fragment).addToBackStack("friendPickFragment").commitAllowingStateLoss();
    }

    /**
     * 点“组织架构”：从自己所在公司的最上一级开始列成员。
     */
    public void onOrganizationItemClick() {
        StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        if (myStaffInfo == null || TextUtils.isEmpty(myStaffInfo.getCompanyId())) {
            return;
        }
        // Starts from the user's own company id, which was checked just above to be non-empty.
        OrganizationMemberFragment fragment = OrganizationMemberFragment.newCompanyFragment(myStaffInfo.getCompanyId(), false);
        fragment.setOnStaffItemClickListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(containerViewId, fragment).addToBackStack("organizationPickFragment").commitAllowingStateLoss();
    }

    /**
     * 搜索框有内容时显示的搜索页，子类可换。
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        // The cast is unchecked. The page returned must also implement SearchSupportFragment,
        // because onSearchStart and onBackPressed cast it to that type.
        SearchAndSinglePickFragment fragment = new SearchAndSinglePickFragment();
        fragment.setOnStaffItemClickListener(this);
        return (T) fragment;
    }

    @Override
    public void onSearchStart(String content) {
        // The search page is created once and committed synchronously, so it is attached before
        // search is called on it. Later searches reuse it.
        if (searchFragment == null) {
            searchFragment = onResolveSearchFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(containerViewId, searchFragment, SEARCH_FRAGMENT_TAG)
                    .commitNowAllowingStateLoss();
        }
        ((SearchSupportFragment) searchFragment).search(content);
    }

    @Override
    public void onClearButtonClick() {
        removeSearchFragment();
    }

    @Override
    public void onSoftSearchKeyClick() {
    }

    private void removeSearchFragment() {
        if (searchFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            // 搜索里压入的部门成员页一并退出
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack,
            // including friend or organization pages pushed before the search. The search page
            // itself is removed only after that.
            fm.beginTransaction().remove(searchFragment).commitNowAllowingStateLoss();
            searchFragment = null;
        }
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // 部门成员页先逐级回到上一级部门
            Fragment top = fm.findFragmentById(containerViewId);
            if (top instanceof OrganizationMemberFragment && ((OrganizationMemberFragment) top).onBackPressed()) {
                return;
            }
            fm.popBackStack();
            return;
        }
        // With nothing pushed, a shown search page first gets to handle back itself. If it does
        // not, the search box is emptied and the activity stays open.
        if (searchFragment != null) {
            if (((SearchSupportFragment) searchFragment).onBackPressed()) {
                return;
            }
            searchBar.setText("");
            return;
        }
        super.onBackPressed();
    }
}
