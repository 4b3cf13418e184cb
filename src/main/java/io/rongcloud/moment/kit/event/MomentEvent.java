package io.rongcloud.moment.kit.event;

/**
 * Events posted on io.rong.eventbus.EventBus when the moments change.
 */
public class MomentEvent {

    /**
     * Someone else posted a feed.
     */
    public static class FeedHaveNewEvent {
    }

    /**
     * The number of unread comments and likes on my feeds changed.
     */
    public static class UnReadCountEvent {
    }
}
