// Stand-in for com.lb.library.IoUtils from the maker's utility library (not available).
package com.lb.library;

import java.io.Closeable;

public class IoUtils {

    /** Closes the stream or cursor, ignoring null and any error. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
