// Stand-in for com.lb.library.StreamUtil from the maker's utility library (not available).
package com.lb.library;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers. */
public class StreamUtil {

    /** Closes the stream, ignoring null and any error in closing. */
    public static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
