// Stand-in for the enterprise library's UserType: the kinds of account.
package cn.rongcloud.rce.lib.model;

public enum UserType {
    STAFF,
    VISITOR,
    ROBOT,
    APPLICATION;

    /** The type of a store account ("STAFF", "VISITOR", "ROBOT"); unknown names count as staff. */
    public static UserType fromName(String name) {
        if (name != null) {
            for (UserType t : values()) {
                if (t.name().equalsIgnoreCase(name)) {
                    return t;
                }
            }
        }
        return STAFF;
    }
}
