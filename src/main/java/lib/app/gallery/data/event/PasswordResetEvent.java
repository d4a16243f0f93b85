/*
 * An empty marker event; create() only returns a new instance to post.
 */
package lib.app.gallery.data.event;

/** Posted after a password was set, changed or reset. */
public class PasswordResetEvent {

    public static PasswordResetEvent create() {
        return new PasswordResetEvent();
    }
}
