package app.photo.common;

import app.gallery.event.EventBus;

/** The photo editor's entry point to the app's one event bus; every call goes to {@link EventBus}. */
public class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getInstance().post(event);
    }
}
