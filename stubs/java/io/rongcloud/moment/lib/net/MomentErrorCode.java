// Stand-in for the moments client's MomentErrorCode: why a moments call failed.
package io.rongcloud.moment.lib.net;

public enum MomentErrorCode {
    UNKNOWN(-1),
    NOT_LOGIN(1001),
    USER_NOT_FOUND(1002),
    FEED_NOT_FOUND(2001),
    COMMENT_NOT_FOUND(2002),
    NO_PERMISSION(2003),
    PARAMETER_ERROR(3001),
    NETWORK_ERROR(4001);

    private final int value;

    MomentErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
