// Stand-in for the enterprise library's OrganizationType: the kinds of node in the organisation tree.
package cn.rongcloud.rce.lib.model;

public enum OrganizationType {
    NORMAL_COMPANY,
    DEPARTMENT,
    STAFF
}
