// Stand-in for the enterprise library's OrganizationPathInfo: one node on the path from a company down to a person.
package cn.rongcloud.rce.lib.model;

public class OrganizationPathInfo {
    private final String id;
    private final String name;
    private final OrganizationType type;

    public OrganizationPathInfo(String id, String name, OrganizationType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public OrganizationType getType() {
        return type;
    }
}
