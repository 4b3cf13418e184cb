// Stand-in for the enterprise library's RegisterInfo: the account a visitor registration created.
package cn.rongcloud.rce.lib.model;

public class RegisterInfo {
    private final String userId;
    private final String account;

    public RegisterInfo(String userId, String account) {
        this.userId = userId;
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }
}
