// Stand-in for the moments client's HistoryMsgStatus: the state of the comment a notice points to.
package io.rongcloud.moment.lib.model;

public enum HistoryMsgStatus {
    NORMAL(0), DELETED(1);

    private final int value;

    HistoryMsgStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
