/*
 * Visitor version of the own-profile screen. It reuses the staff detail layout, hides the
 * department row, and makes the name row open VisitorModifyNameActivity for a result. The new name
 * comes back in the Const.NAME extra and is applied to the kept detailView through updateName.
 */
package cn.edu.evlario.nbc.ui.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.widget.ListItemTextView;

/**
 * 访客查看自己的资料：头像和姓名都可以修改（姓名在 VisitorModifyNameActivity 里改），
 * 其余为注册时填写的手机号等。
 */
public class SetMyVisitorProfileActivity extends SetMyBaseProfileActivity {

    private static final int REQUEST_CODE_MODIFY_NAME = 50;

    /**
     * Kept as a field so onActivityResult can update the name row after the edit screen returns.
     */
    private View detailView;

    @Override
    protected void initDetailInfo() {
        super.initDetailInfo();
        detailView = LayoutInflater.from(this).inflate(R.layout.rce_view_my_profile_detail, detailInfoLayout, false);
        detailInfoLayout.addView(detailView);
        displayViewByStaffInfo(staffInfo, detailView);
        detailView.findViewById(R.id.liv_department).setVisibility(View.GONE);

        ListItemTextView nameView = detailView.findViewById(R.id.liv_name);
        // 访客没有姓名时也显示这一行，以便填写
        nameView.setVisibility(View.VISIBLE);
        nameView.setArrowVisibility(View.VISIBLE);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SetMyVisitorProfileActivity.this, VisitorModifyNameActivity.class),
                        REQUEST_CODE_MODIFY_NAME);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The name request is handled here and not passed to the superclass. A cancelled result,
        // missing data or an empty name leaves the shown name unchanged; other request codes go to
        // the superclass.
        if (requestCode == REQUEST_CODE_MODIFY_NAME) {
            if (resultCode == RESULT_OK && data != null) {
                String name = data.getStringExtra(Const.NAME);
                if (!TextUtils.isEmpty(name)) {
                    updateName(name, detailView);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
