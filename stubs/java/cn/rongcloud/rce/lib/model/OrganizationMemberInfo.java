// Stand-in for the enterprise library's OrganizationMemberInfo: where a person sits in one company (the path from the company down).
package cn.rongcloud.rce.lib.model;

import java.util.ArrayList;
import java.util.List;

public class OrganizationMemberInfo {
    private final String userId;
    private final List<OrganizationPathInfo> path = new ArrayList<>();

    public OrganizationMemberInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public List<OrganizationPathInfo> getPath() {
        return path;
    }
}
