package app.gallery.main.model.event;

/** Posted when the privacy lock was opened with the right password. */
public class UnlockPrivateEvent {
}
