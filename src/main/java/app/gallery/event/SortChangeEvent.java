/*
 * A fieldless marker event whose type alone carries meaning; create() returns a new instance each
 * call.
 */
package app.gallery.event;

/**
 * Posted after the order of the privacy tab changed (the hidden pictures' sort, the privacy
 * folders' sort or its reversal); the privacy page loads again.
 */
public class SortChangeEvent {

    public static SortChangeEvent create() {
        return new SortChangeEvent();
    }
}
