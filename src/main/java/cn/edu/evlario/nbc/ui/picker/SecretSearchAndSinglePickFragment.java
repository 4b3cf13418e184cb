/*
 * Swaps in a staff module whose search fetches both the total match count and one page of results
 * through UserTask. It also rejects the file transfer robot's id before the usual pick filtering
 * runs. The robot check comes first, then the parent's checks for empty and locked ids.
 */
package cn.edu.evlario.nbc.ui.picker;

import cn.edu.evlario.nbc.ui.widget.searchx.modules.StaffSearchModule;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;

import java.util.List;

/**
 * 密聊选人的搜索页：只搜人员，不含文件传输助手（它不能密聊）。
 */
public class SecretSearchAndSinglePickFragment extends SearchAndSinglePickFragment {

    @Override
    protected StaffSearchModule createStaffSearchModule() {
        return new StaffSearchModule() {
            @Override
            public void search(final String keyWord) {
                searchKeyWord = keyWord;
                // The total count arrives on its own callback. A failure leaves the previous total
                // in place, and a null count is stored as 0.
                UserTask.getInstance().searchALLStaff(keyWord, new Callback<Integer>() {
                    @Override
                    public void onSuccess(Integer count) {
                        totalSearchResultCount = count == null ? 0 : count;
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                    }
                });
                UserTask.getInstance().searchStaff(keyWord, pageSize, pageOffset,
                        new SimpleResultCallback<List<SearchStaffInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<SearchStaffInfo> result) {
                                // getThis is needed because this, inside the callback, refers to
                                // the callback object and not to the module the search manager
                                // expects.
                                searchManager.onModuleSearchComplete(getThis(), keyWord, result);
                            }
                        });
            }

            private StaffSearchModule getThis() {
                return this;
            }
        };
    }

    @Override
    public void onStaffItemClick(String staffId) {
        String robotId = cn.rongcloud.rce.lib.config.FeatureConfigManager.getInstance().getFileTransferRobotId();
        // A null or unset robot id never matches, so every id then goes on to the parent's checks.
        if (staffId != null && staffId.equals(robotId)) {
            return;
        }
        super.onStaffItemClick(staffId);
    }
}
