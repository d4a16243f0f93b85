// Stand-in for com.lb.library.FileNameUtil from the maker's utility library (not available).
package com.lb.library;

public class FileNameUtil {

    /**
     * The file name without its extension: "IMG_1.jpg" gives "IMG_1"; a name without a dot (or
     * with its only dot in front, like ".nomedia") stays as it is.
     */
    public static String removeExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
