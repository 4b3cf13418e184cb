/*
 * Lists the staff who hold one position; it is the nested search opened from a position row, and
 * it inherits row rendering, clicks and the footer from StaffSearchModule. search does not use the
 * keyword in the query and searches by the stored position instead; the keyword is only passed on
 * to searchManager with the results. The total is the size of the returned list.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.modules;

import android.content.Context;

import cn.edu.evlario.nbc.ui.widget.searchx.SubSearchableModule;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;

import java.util.List;

public class PositionStaffSearchModule extends StaffSearchModule implements SubSearchableModule<SearchStaffInfo> {
    private String position;
    public PositionStaffSearchModule(Context context, String position) {
        this.position = position;
    }

    @Override
    public void search(String keyWord) {
        UserTask.getInstance().searchStaffInDuty(position,new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> result) {
                searchManager.onModuleSearchComplete(PositionStaffSearchModule.this, keyWord, result);
            }
        });
    }

    @Override
    public String getTitle() {
        return position;
    }

    @Override
    public int getTotalSearchResultCount(List resultItems) {
        return resultItems.size();
    }
}
