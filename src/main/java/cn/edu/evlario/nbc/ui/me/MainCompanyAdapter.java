/*
 * Binds a list of companies to rows that each show a name and a setting label. The row whose id
 * equals the staff's company id is labelled as the major company in gray and cannot be clicked.
 * Every other row shows a primary-colored prompt whose click passes that row's CompanyInfo to the
 * Callback. updateMainCompany moves a chosen company to the top and rebinds all rows.
 */
package cn.edu.evlario.nbc.ui.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.List;

class MainCompanyAdapter extends RecyclerView.Adapter<MainCompanyAdapter.CompanyItemVH> {

    /**
     * This is the caller's list object, so updateMainCompany reorders the caller's list in place.
     */
    private List<CompanyInfo> dataList;
    private StaffInfo staffInfo;
    private Callback callback;

    MainCompanyAdapter(StaffInfo staffInfo, List<CompanyInfo> dataList, Callback callback) {
        this.staffInfo = staffInfo;
        this.dataList = dataList;
        this.callback = callback;
    }

    @NonNull
    @Override
    public CompanyItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_main_company_list_item, parent, false);
        return new CompanyItemVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CompanyItemVH holder, int position) {
        CompanyInfo companyInfo = dataList.get(position);
        // Stored on the holder so the click listener reports whichever company the recycled row
        // currently shows.
        holder.companyInfo = companyInfo;
        holder.companyNameTv.setText(companyInfo.getName());
        int textId;
        int color;
        if (staffInfo.getCompanyId().equals(companyInfo.getId())) {
            textId = R.string.rce_major_company;
            color = ContextCompat.getColor(holder.itemView.getContext(), R.color.color_gray_text);
            // Clearing the listener matters for recycled rows that earlier held a non-major
            // company.
            holder.settingTv.setOnClickListener(null);
        } else {
            textId = R.string.rce_set_major_company;
            color = ContextCompat.getColor(holder.itemView.getContext(), R.color.color_primary);
            holder.settingTv.setOnClickListener(holder.onClickListener);
        }
        holder.settingTv.setText(textId);
        holder.settingTv.setTextColor(color);

        // Set on each bind rather than in the constructor, since the holder is built without
        // access to the adapter's callback.
        holder.callback = callback;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void updateMainCompany(String companyId) {
        // An id that is not found, or one already at index 0, leaves the list and views untouched.
        int selectedIndex = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (companyId.equals(dataList.get(i).getId())) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex != 0) {
            CompanyInfo companyInfo = dataList.remove(selectedIndex);
            dataList.add(0, companyInfo);
            // A full refresh rebinds every row, so the old major row gets its clickable prompt
            // back and the new one shows the major label.
            notifyDataSetChanged();
        }
    }

    static class CompanyItemVH extends RecyclerView.ViewHolder {
        TextView companyNameTv;
        TextView settingTv;
        CompanyInfo companyInfo;
        Callback callback;
        /**
         * Reads companyInfo and callback at click time, so it uses the values from the latest
         * bind.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSettingClick(companyInfo);
            }
        };

        CompanyItemVH(@NonNull View itemView) {
            super(itemView);
            companyNameTv = itemView.findViewById(R.id.company_name_tv);
            settingTv = itemView.findViewById(R.id.setting_tv);
        }

    }


    public interface Callback {
        void onSettingClick(CompanyInfo companyInfo);
    }
}
