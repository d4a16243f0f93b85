// Stand-in for com.lb.library.StorageUtils from the maker's utility library (not available).
package com.lb.library;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    /** The size of a storage volume. */
    public static class StorageInfo {
        /** Total bytes. */
        public long size;
    }

    /**
     * Root paths of the mounted storage volumes: index 0 is the phone's own storage, later ones
     * are SD cards or other removable volumes.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return paths;
        }
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            // .../Android/data/<package>/files lies inside the volume's root
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            String root = index > 0 ? path.substring(0, index) : path;
            if (!paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }

    /** Size of the volume holding path; 0 when it cannot be read. */
    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        try {
            info.size = new StatFs(path).getTotalBytes();
        } catch (Exception ignored) {
        }
        return info;
    }
}
