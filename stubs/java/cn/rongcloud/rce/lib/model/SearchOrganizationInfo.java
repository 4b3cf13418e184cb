// Stand-in for the enterprise library's SearchOrganizationInfo: a department found by a search.
package cn.rongcloud.rce.lib.model;

public class SearchOrganizationInfo {
    private final String id;
    private final String name;

    public SearchOrganizationInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
