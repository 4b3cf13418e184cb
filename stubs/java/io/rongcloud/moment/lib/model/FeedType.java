// Stand-in for the moments client's FeedType: the kind of content a feed has.
package io.rongcloud.moment.lib.model;

public enum FeedType {
    TYPE_TEXT(1), TYPE_IMAGE(2), TYPE_TEXT_AND_IMAGE(3);

    private final int value;

    FeedType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
