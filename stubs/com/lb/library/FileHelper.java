// Stand-in for com.lb.library.FileHelper from the maker's utility library (not available).
package com.lb.library;

import java.io.File;

public class FileHelper {

    /** Whether a file or folder exists at the path; false for null. */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
