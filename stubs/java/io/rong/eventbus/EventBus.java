// Stand-in for the chat SDK's EventBus: the greenrobot EventBus 2.4 (onEvent/onEventMainThread/onEventBackgroundThread/onEventAsync methods).
package io.rong.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    public EventBus() {
        super();
    }

    /** The one bus that the app, the UI kit and the enterprise library share. */
    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
