// Stand-in for the enterprise library's RegisterInfo: the account a visitor registration created.
package cn.rongcloud.rce.lib.model;

public class RegisterInfo {
    private final String userId;

    public RegisterInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
