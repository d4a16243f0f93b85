// Stand-in for com.lb.library.CloseUtils from the maker's utility library (not available).
package com.lb.library;

import java.io.Closeable;

public class CloseUtils {

    /** Closes the cursor or stream, ignoring null and any error. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
