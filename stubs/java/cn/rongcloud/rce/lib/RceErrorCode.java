// Stand-in for the enterprise library's RceErrorCode: the error codes its tasks report.
package cn.rongcloud.rce.lib;

/**
 * Each constant carries the integer code that getValue returns.
 */
public enum RceErrorCode {
    SUCCESS(0),
    UNKNOWN(-1),
    MISC_FAILURE(1),
    NETWORK_ERROR(2),
    NOT_PERMITTED(3),
    NOT_SUPPORT(4),
    NOT_IMPLEMENT(5),
    RONG_SERVER_FAILURE(6),
    INVALID_PARAMETER(7),
    USER_NOT_FOUND(10001),
    STAFF_NOT_FOUND(10002),
    USER_USERNAME_PASSWORD_NOT_MATCH(10003),
    USER_UNAUTHORIZED(10004),
    USER_NO_LOGIN(10005),
    USER_DISABLED(10006),
    USER_BLOCKED(10007),
    USER_ACCOUNT_LOCKED(10008),
    DEVICES_LOCKED(10009),
    USER_OLD_PASSWORD_INVALID(10010),
    USER_PASSWORD_FORMAT_ERROR(10011),
    USER_EXIST(10012),
    USER_SEND_CODE_OVER_FREQUENCY(10013),
    USER_INVALID_PHONE_NUMBER(10014),
    USER_VERIFY_CODE_ERROR(10015),
    USER_VERIFY_CODE_OVER_TIME(10016),
    USER_NOT_SEND_CODE(10017),
    USER_NAME_INVALID_FORMAT(10018),
    NO_NEW_VERSION(30001),
    GROUP_NOT_FOUND(20001),
    GROUP_MEMBER_NOT_FOUND(20002);

    private final int value;

    RceErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
