/*
 * A fieldless marker event; subscribers react to its type, and create() builds one.
 */
package app.gallery.event;

/** Posted when album order or visibility changed, so album lists sort and load again. */
public class SortTypeChangeEvent {

    public static SortTypeChangeEvent create() {
        return new SortTypeChangeEvent();
    }
}
