// Stand-in for the list helper of the maker's utility library (not available), which callers name
// ListUtils, CollectionUtils and CollectionUtil: one class under the most-used name.
package com.lb.library;

import java.util.Iterator;
import java.util.List;

public class ListUtils {

    /** Decides whether an item is removed. */
    public interface Filter<T> {
        boolean accept(T item);
    }

    /** Removes, in place, every item of list the filter accepts. Returns the same list. */
    public static <T> List<T> filter(List<T> list, Filter<T> filter) {
        if (list != null) {
            Iterator<T> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (filter.accept(iterator.next())) {
                    iterator.remove();
                }
            }
        }
        return list;
    }
}
