// Stand-in for com.lb.library.StringUtil from the maker's utility library (not available).
package com.lb.library;

/** String helpers. */
public class StringUtil {

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
