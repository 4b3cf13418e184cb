/*
 * Shows the children of one organization, meaning sub-organizations and staff as OrganizationTask
 * returns them, and lets the user drill down. A stack of organization ids holds the navigation
 * state. The bottom entry comes from the arguments, a tap on a non-staff row pushes its id, and
 * the back key or a tap on the path line pops one. Each change calls load, which clears the rows
 * and fetches both the children and the chief path for the id on top, dropping results that arrive
 * after the top has changed. When checkable, staff taps toggle selection in PickManager, and a
 * registered check observer redraws the list.
 */
package cn.edu.evlario.nbc.ui.contactx.organization;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.contact.OrganizationHelper;
import cn.edu.evlario.nbc.ui.contact.UserDetailActivity;
import cn.edu.evlario.nbc.ui.contactx.common.OnStaffItemClickListener;
import cn.edu.evlario.nbc.ui.picker.PickManager;
import cn.edu.evlario.nbc.ui.picker.organization.CheckStatus;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个公司或部门的成员：先列下级部门，再列人员。点部门进入下一级，返回键或点路径回到上一级；
 * 点人员交给 OnStaffItemClickListener，没有监听者时打开个人资料。
 * 可勾选时人员行带勾选框，勾选状态记在 PickManager。
 */
public class OrganizationMemberFragment extends Fragment {
    private static final String ARG_ORGANIZATION_ID = "organizationId";
    private static final String ARG_CHECKABLE = "checkable";
    private static final String ARG_IS_COMPANY = "isCompany";

    /**
     * 标题（部门名）变化时通知宿主。
     */
    public interface OnTitleChangeListener {
        void onTitleChange(String title);
    }

    /**
     * Ids from the starting organization at index 0 to the level shown last; onBackPressed never
     * removes the final entry.
     */
    private final List<String> organizationStack = new ArrayList<>();
    /**
     * Rows of the level on screen in the order the server returned them; the adapter and the click
     * handler both index into this list by position.
     */
    private final List<OrganizationPathInfo> members = new ArrayList<>();
    private boolean checkable;
    private OnStaffItemClickListener onStaffItemClickListener;
    private OnTitleChangeListener onTitleChangeListener;
    private TextView pathView;
    private TextView emptyView;
    private MemberAdapter adapter;

    /**
     * Registered in onCreate and removed in onDestroy; the null check covers a change that arrives
     * before onCreateView has built the adapter.
     */
    private final PickManager.CheckObserver checkObserver = new PickManager.CheckObserver() {
        @Override
        public void onCheckChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * @param organizationId 公司或部门 id
     * @param checkable      人员行是否带勾选框
     */
    public static OrganizationMemberFragment newFragment(String organizationId, boolean checkable) {
        OrganizationMemberFragment fragment = new OrganizationMemberFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORGANIZATION_ID, organizationId);
        args.putBoolean(ARG_CHECKABLE, checkable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 从公司的最上一级开始。
     */
    public static OrganizationMemberFragment newCompanyFragment(String companyId, boolean checkable) {
        // Only sets a flag in the arguments; load reads it to request the first level's path as a
        // company rather than a department.
        OrganizationMemberFragment fragment = newFragment(companyId, checkable);
        fragment.getArguments().putBoolean(ARG_IS_COMPANY, true);
        return fragment;
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener listener) {
        this.onStaffItemClickListener = listener;
    }

    public void setOnTitleChangeListener(OnTitleChangeListener listener) {
        this.onTitleChangeListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            checkable = args.getBoolean(ARG_CHECKABLE, false);
            String id = args.getString(ARG_ORGANIZATION_ID);
            // The emptiness check stops the starting id from being pushed twice if onCreate runs
            // again on this instance. An empty id leaves the stack empty, and load then sends no
            // request.
            if (organizationStack.isEmpty() && !TextUtils.isEmpty(id)) {
                organizationStack.add(id);
            }
        }
        // Registering here rather than in onCreateView pairs with the removal in onDestroy.
        PickManager.getInstance().addCheckObserver(checkObserver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_organization_member, container, false);
        pathView = view.findViewById(R.id.tv_org_path);
        emptyView = view.findViewById(R.id.tv_org_empty);
        ListView listView = view.findViewById(R.id.lv_org_members);
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The position maps straight into members because the adapter exposes that list
                // unchanged.
                onMemberClick(members.get(position));
            }
        });
        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the path line steps up one level, as the back key does; at the top level
                // it does nothing, and the false result is ignored.
                onBackPressed();
            }
        });
        // Loading starts only after the adapter and views exist, so the first result can be drawn.
        // If the view is rebuilt, the stack is kept and the current level is fetched again.
        load();
        return view;
    }

    /**
     * 回到上一级部门；已在最上一级时返回 false。
     */
    public boolean onBackPressed() {
        // Example: the stack [company, deptA, deptB] becomes [company, deptA] and deptA reloads;
        // with only [company] the method returns false so the host can close.
        if (organizationStack.size() > 1) {
            organizationStack.remove(organizationStack.size() - 1);
            load();
            return true;
        }
        return false;
    }

    /**
     * Returns null on an empty stack, which load treats as nothing to show.
     */
    private String currentOrganizationId() {
        return organizationStack.isEmpty() ? null : organizationStack.get(organizationStack.size() - 1);
    }

    private void onMemberClick(OrganizationPathInfo member) {
        // Any type other than STAFF counts as an organization to enter: its id is pushed and its
        // children are fetched.
        if (member.getType() != OrganizationType.STAFF) {
            organizationStack.add(member.getId());
            load();
            return;
        }
        if (checkable) {
            PickManager pickManager = PickManager.getInstance();
            CheckStatus status = pickManager.getStaffCheckStatus(member.getId());
            // Only the two settable states flip; any other status, such as UN_CHECKABLE, makes the
            // tap do nothing.
            if (status == CheckStatus.UN_CHECKED) {
                pickManager.checkStaff(member.getId(), true);
            } else if (status == CheckStatus.CHECKED) {
                pickManager.checkStaff(member.getId(), false);
            }
            return;
        }
        // Without a listener the staff profile opens with the id under Const.USER_ID. Once the
        // fragment is detached getActivity is null, and then nothing happens.
        if (onStaffItemClickListener != null) {
            onStaffItemClickListener.onStaffItemClick(member.getId());
        } else if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            intent.putExtra(Const.USER_ID, member.getId());
            startActivity(intent);
        }
    }

    /**
     * The order matters: the list is cleared and redrawn first, so the old level's rows do not
     * stay under the new level. Then both requests are sent, and each callback checks that its id
     * is still on top before touching the views.
     */
    private void load() {
        final String organizationId = currentOrganizationId();
        members.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // With no id, the empty hint is refreshed and no request is sent.
        if (TextUtils.isEmpty(organizationId)) {
            updateEmpty();
            return;
        }
        // A null result leaves the list empty instead of failing.
        OrganizationTask.getInstance().getOrganizationChildren(organizationId,
                new SimpleResultCallback<List<OrganizationPathInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationPathInfo> result) {
                        // 已切到别的部门时丢弃晚到的结果
                        if (!organizationId.equals(currentOrganizationId())) {
                            return;
                        }
                        members.clear();
                        if (result != null) {
                            members.addAll(result);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        updateEmpty();
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        // members was cleared before the request, so after a failure it is still
                        // empty and the empty hint appears.
                        updateEmpty();
                    }
                });
        // 路径：公司 > 部门 > 子部门
        OrganizationType type = organizationStack.size() == 1 && getArguments() != null
                && getArguments().getBoolean(ARG_IS_COMPANY, false) ? OrganizationType.NORMAL_COMPANY : OrganizationType.DEPARTMENT;
        // The company type is used only when the stack holds just the starting id and the fragment
        // came from newCompanyFragment. For example, [company] gives NORMAL_COMPANY and [company,
        // deptA] gives DEPARTMENT.
        OrganizationTask.getInstance().getOrganizationChiefPath(organizationId, type,
                new SimpleResultCallback<List<OrganizationPathInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationPathInfo> path) {
                        // pathView is null before onCreateView, so a path arriving then is dropped
                        // as well.
                        if (!organizationId.equals(currentOrganizationId()) || pathView == null) {
                            return;
                        }
                        String text = OrganizationHelper.getPathString(path);
                        pathView.setText(text);
                        // The path line hides when OrganizationHelper builds an empty string.
                        pathView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                        // The new title is the name of the last path entry; a null or empty path
                        // leaves the title unchanged.
                        if (onTitleChangeListener != null && path != null && !path.isEmpty()) {
                            onTitleChangeListener.onTitleChange(path.get(path.size() - 1).getName());
                        }
                    }
                });
    }

    private void updateEmpty() {
        if (emptyView != null) {
            // Visible exactly when members is empty at the time of the call; load calls this only
            // when results arrive, on failure, or when there is no id.
            emptyView.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the observer stops redrawing a destroyed
        // fragment's list.
        PickManager.getInstance().removeCheckObserver(checkObserver);
        super.onDestroy();
    }

    private class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the rows are replaced whenever the level
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the previous row's state, so every view below is set on each
            // call.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_item_organization_member, parent, false);
            OrganizationPathInfo member = members.get(position);
            AsyncImageView portrait = view.findViewById(R.id.rce_portrait);
            TextView title = view.findViewById(R.id.rce_title);
            ImageView arrow = view.findViewById(R.id.iv_arrow);
            ImageView checkBox = view.findViewById(R.id.check_iv);
            title.setText(member.getName());
            boolean isStaff = member.getType() == OrganizationType.STAFF;
            if (isStaff) {
                portrait.setAvatar(member.getId(), member.getName(), R.drawable.rc_default_portrait);
            } else {
                portrait.setImageResource(R.drawable.rce_ic_organization);
            }
            // The arrow appears only on rows that lead to a sub-level.
            arrow.setVisibility(isStaff ? View.GONE : View.VISIBLE);
            if (checkable && isStaff) {
                checkBox.setVisibility(View.VISIBLE);
                // UN_CHECKABLE draws a gray full box; any status other than CHECKED or
                // UN_CHECKABLE draws an empty box.
                switch (PickManager.getInstance().getStaffCheckStatus(member.getId())) {
                    case CHECKED:
                        checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                        break;
                    case UN_CHECKABLE:
                        checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                        break;
                    default:
                        checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                        break;
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
