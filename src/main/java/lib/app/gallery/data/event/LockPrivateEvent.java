package lib.app.gallery.data.event;

/** Posted when the app comes back to the foreground and privacy screens must lock again. */
public class LockPrivateEvent {
}
