// Stand-in for the enterprise library's CompanyInfo: a company of the store (equal by id, so it can key a map).
package cn.rongcloud.rce.lib.model;

import stubstore.Store;

public class CompanyInfo {
    private final String id;
    private final String name;
    private final String fullName;
    private final CompanyType companyType;

    public CompanyInfo(String id, String name, String fullName, CompanyType companyType) {
        this.id = id;
        this.name = name;
        this.fullName = fullName;
        this.companyType = companyType;
    }

    public static CompanyInfo fromStore(Store.Company c) {
        return new CompanyInfo(c.id, c.name, c.name, CompanyType.INDEPENDENT);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public CompanyType getCompanyType() {
        return companyType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompanyInfo && id != null && id.equals(((CompanyInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
