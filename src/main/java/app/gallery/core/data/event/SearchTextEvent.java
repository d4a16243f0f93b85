/*
 * An event with no data: being posted is the whole signal.
 */
package app.gallery.core.data.event;

/** Posted when a search result is opened: the search screen keeps its query in the history. */
public class SearchTextEvent {

    public static SearchTextEvent create() {
        return new SearchTextEvent();
    }
}
