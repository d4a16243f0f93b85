/*
 * A fieldless marker event; create() returns a fresh instance for each post.
 */
package app.gallery.event;

/** Posted after the sort order of the privacy items changed; privacy screens load again. */
public class PrivacySortEvent {

    public static PrivacySortEvent create() {
        return new PrivacySortEvent();
    }
}
