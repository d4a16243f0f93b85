// Stand-in for com.lb.library.IoUtil from the maker's utility library (not available).
package com.lb.library;

import java.io.Closeable;
import java.net.HttpURLConnection;

/** Quiet closing of streams and connections. */
public class IoUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
