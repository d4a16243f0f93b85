package lib.app.gallery.data.event;

/** Posted when the user backed out of the lock screen; privacy screens close on it. */
public class CancelLockEvent {
}
