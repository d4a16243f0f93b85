/*
 * Puts greenrobot's default bus behind one app-wide instance. register, unregister and post simply
 * forward to it, and this class keeps no state of its own.
 */
package app.gallery.event;

/**
 * The app's one event bus. Every accessor returns the same instance, and every call goes to
 * greenrobot's default bus, so a post from any part of the app reaches every subscriber.
 * Subscriber methods must be public and annotated with {@link org.greenrobot.eventbus.Subscribe}.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /** Same instance as {@link #getInstance()}. */
    public static EventBus getDefault() {
        return INSTANCE;
    }

    /**
     * greenrobot throws when an already registered object is registered again, so each subscriber
     * should register once per lifecycle.
     */
    public void register(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
