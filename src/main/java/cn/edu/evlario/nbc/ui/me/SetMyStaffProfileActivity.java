/*
 * Adds the staff detail view under the profile set up by the base class, then fills in the
 * department and company rows. The company name is read from the local database using the staff
 * member's company id.
 */
package cn.edu.evlario.nbc.ui.me;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.widget.ListItemTextView;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.model.CompanyInfo;

/**
 * 教职工 / 学生查看自己的资料：头像（可修改）、姓名、手机、电话、邮箱、职务、单位、部门和上级。
 * 资料由组织架构维护，这里不能修改文字信息。
 */
public class SetMyStaffProfileActivity extends SetMyBaseProfileActivity {

    @Override
    protected void initDetailInfo() {
        super.initDetailInfo();
        View view = LayoutInflater.from(this).inflate(R.layout.rce_view_my_profile_detail, detailInfoLayout, false);
        detailInfoLayout.addView(view);
        displayViewByStaffInfo(staffInfo, view);
        if (staffInfo != null) {
            ListItemTextView departmentView = view.findViewById(R.id.liv_department);
            departmentView.setDetail(staffInfo.getDepartmentName());
            // The department row is shown only when a department name exists.
            departmentView.setVisibility(TextUtils.isEmpty(staffInfo.getDepartmentName()) ? View.GONE : View.VISIBLE);
            // 单位名称取自主企业
            ListItemTextView enterpriseView = view.findViewById(R.id.liv_enterprise_name);
            CompanyInfo company = TextUtils.isEmpty(staffInfo.getCompanyId()) ? null
                    : CompanyTask.getInstance().getCompanyInfoFromDb(staffInfo.getCompanyId());
            String companyName = company == null ? null : company.getName();
            enterpriseView.setDetail(companyName);
            // A missing company id, no stored company, or an empty name hides the row; otherwise
            // its visibility is left as it was.
            if (TextUtils.isEmpty(companyName)) {
                enterpriseView.setVisibility(View.GONE);
            }
        }
    }
}
