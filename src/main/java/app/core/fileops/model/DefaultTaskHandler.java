/*
 * Finds a free file name next to a taken target by adding a counter in parentheses before the
 * extension. It tests each candidate on disk until one is free.
 */
package app.core.fileops.model;

import java.io.File;

/**
 * Settles name conflicts of a file task: a target path that is already taken is changed to a
 * free name beside it, "IMG.jpg" to "IMG (1).jpg", "IMG (2).jpg", ... so no file is overwritten.
 * A task without a handler leaves such an item failed.
 */
public class DefaultTaskHandler {

    public DefaultTaskHandler() {
    }

    /** The target path, or a free one in the same folder if a file is there already. */
    public String resolveConflict(String targetPath) {
        File target = new File(targetPath);
        if (!target.exists()) {
            return targetPath;
        }
        String name = target.getName();
        int dot = name.lastIndexOf('.');
        // The dot must not be first, so ".nomedia" becomes ".nomedia (1)" with no extension.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File candidate;
        int index = 1;
        do {
            // Starts at 1 and counts up: with "IMG.jpg" and "IMG (1).jpg" present, the result is
            // "IMG (2).jpg".
            candidate = new File(target.getParentFile(), base + " (" + index++ + ")" + extension);
        } while (candidate.exists());
        return candidate.getPath();
    }
}
