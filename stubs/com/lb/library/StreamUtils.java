// Stand-in for com.lb.library.StreamUtils from the maker's utility library (not available).
package com.lb.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stream reading helpers. */
public class StreamUtils {

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readText(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            StreamUtil.close(stream);
        }
    }
}
