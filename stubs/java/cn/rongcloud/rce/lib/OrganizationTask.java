// Stand-in for the enterprise library's OrganizationTask: the organisation tree of the store (companies, departments, people).
package cn.rongcloud.rce.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import stubstore.Store;

/**
 * Answers each organisation call from the shared Store and passes results and errors to the
 * callbacks, which post them to the main thread. A path starts with the company and leaves out
 * root departments. A company id that is not found gives an empty path, not an error. A person or
 * organisation that is not found fails with STAFF_NOT_FOUND or INVALID_PARAMETER.
 */
public class OrganizationTask {
    private static final OrganizationTask INSTANCE = new OrganizationTask();

    private OrganizationTask() {
    }

    public static OrganizationTask getInstance() {
        return INSTANCE;
    }

    /**
     * The path from the company down to a department: the company first, then the departments
     * (the root department stands for the company itself and is left out).
     */
    private static List<OrganizationPathInfo> departmentPath(String departmentId) {
        Store store = Store.get();
        List<OrganizationPathInfo> path = new ArrayList<>();
        List<Store.Department> departments = store.departmentPath(departmentId);
        if (departments.isEmpty()) {
            return path;
        }
        Store.Company company = store.company(departments.get(departments.size() - 1).companyId);
        if (company != null) {
            path.add(new OrganizationPathInfo(company.id, company.name, OrganizationType.NORMAL_COMPANY));
        }
        for (Store.Department d : departments) {
            if (d.parentId == null) {
                continue;
            }
            path.add(new OrganizationPathInfo(d.id, d.name, OrganizationType.DEPARTMENT));
        }
        return path;
    }

    /** For a DEPARTMENT id: its path; for a STAFF id: the path of the person's department. */
    public void getOrganizationChiefPath(String id, OrganizationType type, SimpleResultCallback<List<OrganizationPathInfo>> callback) {
        Store store = Store.get();
        List<OrganizationPathInfo> path;
        if (type == OrganizationType.STAFF) {
            Store.User u = id == null ? null : store.user(id);
            if (u == null) {
                if (callback != null) {
                    callback.onFail(RceErrorCode.STAFF_NOT_FOUND);
                }
                return;
            }
            path = departmentPath(u.departmentId);
        } else if (type == OrganizationType.NORMAL_COMPANY) {
            Store.Company c = id == null ? null : store.company(id);
            path = new ArrayList<>();
            if (c != null) {
                path.add(new OrganizationPathInfo(c.id, c.name, OrganizationType.NORMAL_COMPANY));
            }
        } else {
            path = departmentPath(id);
        }
        if (callback != null) {
            callback.onSuccess(path);
        }
    }

    /** For each company the person belongs to, the path company → … → their department there. */
    public void getOrganizationInfoWithCompany(String userId,
                                               SimpleResultCallback<HashMap<CompanyInfo, List<OrganizationMemberInfo>>> callback) {
        Store store = Store.get();
        Store.User u = userId == null ? null : store.user(userId);
        if (u == null) {
            if (callback != null) {
                callback.onFail(RceErrorCode.STAFF_NOT_FOUND);
            }
            return;
        }
        HashMap<CompanyInfo, List<OrganizationMemberInfo>> result = new HashMap<>();
        Store.Department department = u.departmentId == null ? null : store.department(u.departmentId);
        for (String companyId : u.companyIds) {
            Store.Company company = store.company(companyId);
            if (company == null) {
                continue;
            }
            OrganizationMemberInfo member = new OrganizationMemberInfo(u.id);
            if (department != null && companyId.equals(department.companyId)) {
                member.getPath().addAll(departmentPath(department.id));
            } else {
                member.getPath().add(new OrganizationPathInfo(company.id, company.name, OrganizationType.NORMAL_COMPANY));
            }
            List<OrganizationMemberInfo> list = new ArrayList<>();
            list.add(member);
            result.put(CompanyInfo.fromStore(company), list);
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /** Whether the department is the root of its company's tree (it stands for the company). */
    private static boolean isRoot(Store.Department d) {
        return d.parentId == null;
    }

    /**
     * The direct children of a company or a department: sub-departments first, then the people
     * in it. A company's children are those of its root department, plus the members of the
     * company who have no department in it.
     */
    public void getOrganizationChildren(String organizationId, SimpleResultCallback<List<OrganizationPathInfo>> callback) {
        Store store = Store.get();
        List<OrganizationPathInfo> children = new ArrayList<>();
        List<String> parents = new ArrayList<>();
        Store.Company company = organizationId == null ? null : store.company(organizationId);
        Store.Department department = organizationId == null ? null : store.department(organizationId);
        if (company == null && department == null) {
            if (callback != null) {
                callback.onFail(RceErrorCode.INVALID_PARAMETER);
            }
            return;
        }
        if (department != null && isRoot(department)) {
            company = store.company(department.companyId);
        }
        if (company != null) {
            for (Store.Department d : store.departments) {
                if (isRoot(d) && company.id.equals(d.companyId)) {
                    parents.add(d.id);
                }
            }
        } else {
            parents.add(department.id);
        }
        for (Store.Department d : store.departments) {
            if (d.parentId != null && parents.contains(d.parentId)) {
                children.add(new OrganizationPathInfo(d.id, d.name, OrganizationType.DEPARTMENT));
            }
        }
        for (Store.User u : store.users) {
            if (u.deleted || "ROBOT".equals(u.type)) {
                continue;
            }
            boolean inHere = u.departmentId != null && parents.contains(u.departmentId);
            if (!inHere && company != null && u.companyIds.contains(company.id)) {
                Store.Department own = u.departmentId == null ? null : store.department(u.departmentId);
                inHere = own == null || !company.id.equals(own.companyId);
            }
            if (inHere) {
                children.add(new OrganizationPathInfo(u.id, u.name, OrganizationType.STAFF));
            }
        }
        if (callback != null) {
            callback.onSuccess(children);
        }
    }

    private static List<SearchOrganizationInfo> matchDepartments(String keyword) {
        List<SearchOrganizationInfo> result = new ArrayList<>();
        if (keyword == null || keyword.isEmpty()) {
            return result;
        }
        for (Store.Department d : Store.get().departments) {
            if (!isRoot(d) && d.name != null && d.name.toLowerCase().contains(keyword.toLowerCase())) {
                result.add(new SearchOrganizationInfo(d.id, d.name));
            }
        }
        return result;
    }

    public void searchOrganizationTotalCount(String keyword, Callback<Integer> callback) {
        TaskManager.deliver(callback, matchDepartments(keyword).size());
    }

    /** Departments whose name contains the keyword, a page at a time. */
    public void searchOrganization(String keyword, int pageSize, int pageOffset,
                                   SimpleResultCallback<List<SearchOrganizationInfo>> callback) {
        List<SearchOrganizationInfo> all = matchDepartments(keyword);
        int from = Math.max(0, Math.min(pageOffset, all.size()));
        int to = pageSize <= 0 ? all.size() : Math.min(all.size(), from + pageSize);
        if (callback != null) {
            callback.onSuccess(new ArrayList<>(all.subList(from, to)));
        }
    }

    /** Ids of the executives who are not friends of the current user (their details stay hidden). */
    public void getAllExecutiveIdsExceptFriends(SimpleResultCallback<List<String>> callback) {
        Store store = Store.get();
        String me = store.currentUserId();
        ArrayList<String> ids = new ArrayList<>();
        for (Store.User u : store.users) {
            if (u.executive && !u.deleted && !u.id.equals(me) && !FriendTask.getInstance().isFriend(u.id)) {
                ids.add(u.id);
            }
        }
        if (callback != null) {
            callback.onSuccess(ids);
        }
    }
}
