// Stand-in for the enterprise library's CompanyTask: the companies of the store.
package cn.rongcloud.rce.lib;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lib.model.CompanyInfo;
import stubstore.Store;

public class CompanyTask {
    private static final CompanyTask INSTANCE = new CompanyTask();

    private CompanyTask() {
    }

    public static CompanyTask getInstance() {
        return INSTANCE;
    }

    public CompanyInfo getCompanyInfoFromDb(String companyId) {
        Store.Company c = companyId == null ? null : Store.get().company(companyId);
        return c == null ? null : CompanyInfo.fromStore(c);
    }

    /** The companies a person belongs to, main company first. */
    public void getStaffCompanyInfos(String userId, SimpleResultCallback<List<CompanyInfo>> callback) {
        Store store = Store.get();
        Store.User u = userId == null ? null : store.user(userId);
        if (u == null) {
            if (callback != null) {
                callback.onFail(RceErrorCode.STAFF_NOT_FOUND);
            }
            return;
        }
        List<CompanyInfo> list = new ArrayList<>();
        for (String id : u.companyIds) {
            Store.Company c = store.company(id);
            if (c == null) {
                continue;
            }
            if (id.equals(u.mainCompanyId)) {
                list.add(0, CompanyInfo.fromStore(c));
            } else {
                list.add(CompanyInfo.fromStore(c));
            }
        }
        if (callback != null) {
            callback.onSuccess(list);
        }
    }
}
