// Stand-in for com.lb.library.FileUtil from the maker's utility library (not available).
package com.lb.library;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** File helpers. */
public class FileUtil {

    /** Creates the parent folders of path and, when delete is set, deletes a file already there. */
    public static void prepareFile(String path, boolean delete) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (delete && file.exists()) {
            file.delete();
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * The root folders of the mounted storage volumes, the primary (built-in) one first, each
     * without a trailing separator.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            String root = index > 0 ? path.substring(0, index) : path;
            if (!paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }
}
