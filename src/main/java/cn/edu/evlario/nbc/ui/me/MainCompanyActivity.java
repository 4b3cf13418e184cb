/*
 * Lets the user pick which of their companies is the major one. onCreate reads the cached
 * StaffInfo, remembers its company id, fetches all the user's companies, moves the current major
 * one to the top and builds the list only once that data arrives. Tapping a non-major row goes
 * through the adapter callback to a confirm dialog, then to a server update. On success that
 * update writes the new id into the shared StaffInfo and lets the adapter reorder. finish reports
 * RESULT_OK only if the major company id ended up different from the one at start.
 */
package cn.edu.evlario.nbc.ui.me;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.SystemUtil;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.List;

public class MainCompanyActivity extends BaseActivity {

    private MainCompanyAdapter adapter;
    private StaffInfo staffInfo;
    /**
     * Snapshot taken at creation and compared in finish to tell whether the major company actually
     * changed.
     */
    private String oldCompanyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_main_company);

        staffInfo = CacheTask.getInstance().getMyStaffInfo();
        oldCompanyId = staffInfo.getCompanyId();

        CompanyTask.getInstance().getStaffCompanyInfos(staffInfo.getUserId(), new SimpleResultCallback<List<CompanyInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CompanyInfo> companyInfos) {
                moveMainCompanyToFirst(companyInfos);
                // The RecyclerView is set up inside the callback, so no adapter exists until the
                // company list has loaded.
                RecyclerView recyclerView = findViewById(R.id.recycle_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                recyclerView.addItemDecoration(new MyDecoration());
                // The adapter receives the same StaffInfo object, so a later setCompanyId on it
                // changes which row it renders as major.
                adapter = new MainCompanyAdapter(staffInfo, companyInfos, callback);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private MainCompanyAdapter.Callback callback = new MainCompanyAdapter.Callback() {
        @Override
        public void onSettingClick(final CompanyInfo companyInfo) {
            String promptMessage = getString(R.string.rce_set_as_major_company, companyInfo.getName());
            PromptDialog dialog = PromptDialog.newInstance(MainCompanyActivity.this, promptMessage);
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // Only the positive button changes anything; the negative one just lets the
                    // dialog close.
                    updateStaffCompany(companyInfo);
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            dialog.show();
        }
    };

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton leftBtn = view.findViewById(R.id.imgbtn_custom_nav_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = view.findViewById(R.id.tv_custom_nav_title);
        textView.setText(R.string.rce_major_company);
    }

    @Override
    public void finish() {
        // Switching to another company and then back to the original gives equal ids, so no result
        // is set.
        if (!oldCompanyId.equals(staffInfo.getCompanyId())) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void moveMainCompanyToFirst(List<CompanyInfo> companyInfoList) {
        // Defaults to 0, so when no company matches the major id the list stays in the order
        // received.
        int selectedIndex = 0;
        for (int i = 0; i < companyInfoList.size(); i++) {
            if (staffInfo.getCompanyId().equals(companyInfoList.get(i).getId())) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex != 0) {
            // Moves the match to the front and keeps the others in order: for [A, B, C] with C as
            // major, removing index 2 and inserting at 0 gives [C, A, B].
            companyInfoList.add(0, companyInfoList.remove(selectedIndex));
        }
    }

    private void updateStaffCompany(final CompanyInfo companyInfo) {
        UserTask.getInstance().updateStaffCompanyId(staffInfo.getUserId(), companyInfo.getId(), new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                // Must run before updateMainCompany, because the rebind it triggers reads the
                // company id from this StaffInfo to decide which row is labelled major.
                staffInfo.setCompanyId(companyInfo.getId());
                adapter.updateMainCompany(companyInfo.getId());
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {

            }
        });
    }

    private static class MyDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds 20 dp of space below every row, including the last.
            outRect.set(0, 0, 0, SystemUtil.dp2px(view.getContext(), 20));
        }
    }
}
