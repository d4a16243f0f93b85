// Stand-in for com.lb.library.LogUtil from the maker's utility library (not available).
package com.lb.library;

public class LogUtil {
    /** Whether debug logging is on; the app switches it off at start. */
    public static boolean isDebug;

    /** Logs a debug message under the tag, only while debug logging is on. */
    public static void log(String tag, String message) {
        if (isDebug) {
            android.util.Log.d(tag, message);
        }
    }

    /** Logs an error with its stack trace under the tag. */
    public static void error(String tag, Throwable throwable) {
        android.util.Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
