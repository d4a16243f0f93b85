// Stand-in for com.lb.library.LogUtil from the maker's utility library (not available).
package com.lb.library;

public class LogUtil {
    /** Whether debug logging is on; the app switches it off at start. */
    public static boolean isDebug;
}
