// Stand-in for com.lb.library.CollectionUtil from the maker's utility library (not available).
package com.lb.library;

import java.util.ArrayList;
import java.util.List;

/** Collection helpers. */
public class CollectionUtil {

    /** Converts one element into another. */
    public interface Converter<A, B> {
        B convert(A object);
    }

    /** A new list with each element of list converted, in order. */
    public static <A, B> List<B> transform(List<A> list, Converter<A, B> converter) {
        List<B> result = new ArrayList<B>(list.size());
        for (A item : list) {
            result.add(converter.convert(item));
        }
        return result;
    }
}
