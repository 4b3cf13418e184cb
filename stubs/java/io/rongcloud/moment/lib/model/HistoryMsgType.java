// Stand-in for the moments client's HistoryMsgType: the kind of a moments notice.
package io.rongcloud.moment.lib.model;

public enum HistoryMsgType {
    COMMENT(1), LIKE(2);

    private final int value;

    HistoryMsgType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
