/*
 * Forwards register, unregister and post unchanged to EventBus's shared instance, so subscribers
 * registered here, directly on EventBus or reached through EventCenter all see the same events.
 */
package app.module.gallery.logic.event;

import app.gallery.event.EventBus;

/** Another entry point to the app's one event bus; every call goes to {@link EventBus}. */
public class EventManager {
    /**
     * One eagerly created instance that holds no state of its own.
     */
    private static final EventManager INSTANCE = new EventManager();

    private EventManager() {
    }

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        EventBus.getInstance().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getInstance().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getInstance().post(event);
    }
}
