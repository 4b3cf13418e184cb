/*
 * Shows the member list of one organization whose id comes in the launching intent. start builds
 * that intent. onCreate adds the member fragment once and passes its title changes to the action
 * bar. Back presses go to the fragment first, so it can step up a level before the activity
 * closes.
 */
package cn.edu.evlario.nbc.ui.contactx.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;

/**
 * 单独打开一个部门的成员列表（个人资料里的部门行、部门搜索结果）。
 */
public class OrganizationMemberActivity extends BaseActivity {
    private static final String EXTRA_ORGANIZATION_ID = "organizationId";
    private static final String FRAGMENT_TAG = "organizationMember";

    private OrganizationMemberFragment fragment;

    /**
     * Does nothing on a null context or an empty id, so callers need not check either value.
     */
    public static void start(Context context, String organizationId) {
        if (context == null || TextUtils.isEmpty(organizationId)) {
            return;
        }
        Intent intent = new Intent(context, OrganizationMemberActivity.class);
        intent.putExtra(EXTRA_ORGANIZATION_ID, organizationId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_organization_member);
        String organizationId = getIntent().getStringExtra(EXTRA_ORGANIZATION_ID);
        // Without an id there is nothing to list, so the activity closes at once.
        if (TextUtils.isEmpty(organizationId)) {
            finish();
            return;
        }
        // After recreation the fragment manager restores the earlier fragment under FRAGMENT_TAG,
        // and reusing it avoids stacking a second list. Passing false gives staff rows no check
        // boxes.
        fragment = (OrganizationMemberFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = OrganizationMemberFragment.newFragment(organizationId, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.organization_container, fragment, FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
        // Set on every create, including for a restored fragment, because the listener is a plain
        // field that a recreated fragment instance does not keep.
        fragment.setOnTitleChangeListener(new OrganizationMemberFragment.OnTitleChangeListener() {
            @Override
            public void onTitleChange(String title) {
                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_organization_member_title);
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Returns early when the fragment stepped up a level; only at the top level does the activity
     * handle back as usual.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
