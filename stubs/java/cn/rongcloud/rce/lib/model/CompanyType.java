// Stand-in for the enterprise library's CompanyType.
package cn.rongcloud.rce.lib.model;

public enum CompanyType {
    INDEPENDENT,
    SUBSIDIARY
}
