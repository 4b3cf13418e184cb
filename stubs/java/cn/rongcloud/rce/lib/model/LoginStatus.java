// Stand-in for the enterprise library's LoginStatus: a user's login state on one platform.
package cn.rongcloud.rce.lib.model;

public class LoginStatus {
    public enum LOGIN_STATUS {
        online,
        busy,
        left,
        offline;

        public static LOGIN_STATUS fromString(String value) {
            if (value != null) {
                for (LOGIN_STATUS s : values()) {
                    if (s.name().equalsIgnoreCase(value)) {
                        return s;
                    }
                }
            }
            return offline;
        }
    }

    private final String platform;
    private final LOGIN_STATUS status;
    private final long updateDt;

    public LoginStatus(String platform, LOGIN_STATUS status, long updateDt) {
        this.platform = platform;
        this.status = status;
        this.updateDt = updateDt;
    }

    public String getPlatform() {
        return platform;
    }

    public LOGIN_STATUS getStatus() {
        return status;
    }

    public long getUpdateDt() {
        return updateDt;
    }
}
