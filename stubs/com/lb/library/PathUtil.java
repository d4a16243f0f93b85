// Stand-in for com.lb.library.PathUtil from the maker's utility library (not available).
package com.lb.library;

import android.content.Context;

import java.util.List;

public class PathUtil {

    /** The last part of the path, after the final '/'. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Whether path lies on a removable volume (an SD card) rather than the phone's own storage. */
    public static boolean isSdcardPath(Context context, String path) {
        if (path == null) {
            return false;
        }
        List<String> roots = StorageUtils.getStoragePaths(context);
        for (int i = 1; i < roots.size(); i++) {
            String root = roots.get(i);
            if (path.equals(root) || path.startsWith(root + "/")) {
                return true;
            }
        }
        return false;
    }
}
