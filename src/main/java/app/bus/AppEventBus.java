/*
 * A process-wide singleton that passes subscriber registration and removal unchanged to the
 * gallery's EventBus instance, so both sides share one set of subscribers.
 */
package app.bus;

import app.gallery.event.EventBus;

/** The sticker pages' entry point to the app's one event bus; every call goes to {@link EventBus}. */
public class AppEventBus {
    private static final AppEventBus INSTANCE = new AppEventBus();

    private AppEventBus() {
    }

    public static AppEventBus getDefault() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        EventBus.getInstance().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getInstance().unregister(subscriber);
    }
}
