/*
 * Sub-search that lists the staff holding one position; it is opened from a position row and
 * reuses the checkable staff rows and clicks of CheckableStaffSearchModule, changing only how
 * results are fetched and counted.
 */
package cn.edu.evlario.nbc.ui.picker.search;

import cn.edu.evlario.nbc.ui.widget.searchx.SubSearchableModule;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;

import java.util.List;

public class CheckablePositionStaffSearchModule extends CheckableStaffSearchModule implements SubSearchableModule<SearchStaffInfo> {

    private String position;

    public CheckablePositionStaffSearchModule(String position) {
        this.position = position;
    }

    @Override
    public void search(final String keyWord) {
        //按职务搜索该职务下的人员。
        UserTask.getInstance()
                .searchStaffInDuty(position, new SimpleResultCallback<List<SearchStaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfoList) {
                        searchManager.onModuleSearchComplete(CheckablePositionStaffSearchModule.this, keyWord, searchStaffInfoList);
                    }
                });
    }

    @Override
    public String getTitle() {
        return position;
    }

    @Override
    public int getTotalSearchResultCount(List searchResults) {
        // All staff of the position arrive in one list, so its size is the total; searchResults
        // must be non-null.
        return searchResults.size();
    }
}
