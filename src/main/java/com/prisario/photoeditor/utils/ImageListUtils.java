/*
 * Turns material and picture paths into the names and local paths that download and picker code
 * use, and checks or lists what is on disk. isDownloaded and getImagePaths both place each
 * catalogue entry's file in its group folder under DownloadTask.getFileName of its url, so they
 * agree on where a file lives. All methods are static and keep no state.
 */
package com.prisario.photoeditor.utils;

import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for the file names of pictures.
 */
public class ImageListUtils {

    /**
     * The lower-case extension after the last dot of the file name, such as "jpg" for
     * "/a/b.JPG"; an empty string when the name has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // Comparing against the last slash keeps a dot in a folder name from counting: for
        // "/a.b/c" the dot (2) comes before the slash (4), so the answer is empty. A name that
        // ends in a dot also gives an empty extension.
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The local name of a downloaded material: the last part of its path, such as "b1.zip" for
     * "border/b1.zip", or without its extension ("b1", the folder it is unpacked into) when
     * withExtension is false.
     */
    public static String getLocalName(String path, boolean withExtension) {
        // A path with no slash gives -1 from lastIndexOf, so the whole path is the name; a null
        // path throws.
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            // Requiring dot > 0 leaves a name that starts with a dot, such as ".nomedia", whole.
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    /** True when every file of a downloaded group is in its folder. */
    public static boolean isDownloaded(List<DownloadBean.GroupBean.DataListBean> items, String folderPath) {
        // A null or empty group is reported as not downloaded.
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (DownloadBean.GroupBean.DataListBean item : items) {
            // Only regular files count, so a folder that has the expected name fails the check.
            if (!new File(folderPath, DownloadTask.getFileName(item.getUrl())).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The local files of a downloaded group, in the catalogue's order; type 0 is a background
     * group (under {@link DownloadPaths#groupDir}), 1 a sticker group.
     */
    public static List<String> getImagePaths(List<DownloadBean.GroupBean.DataListBean> items, String groupName, int type) {
        // Any type other than 0 takes the sticker folder. groupDir is joined to the group name
        // with no separator, while the sticker branch adds its own slashes.
        String dir = type == 0 ? DownloadPaths.groupDir + groupName : DownloadTask.downloadRoot + "/Sticker/" + groupName;
        List<String> paths = new ArrayList<>();
        for (DownloadBean.GroupBean.DataListBean item : items) {
            paths.add(dir + "/" + DownloadTask.getFileName(item.getUrl()));
        }
        return paths;
    }

    /**
     * The files in a folder (no folders), in no particular order; with recursive set, also the
     * files of its subfolders. An unreadable folder gives an empty list.
     */
    public static List<File> listFiles(File folder, boolean recursive) {
        List<File> result = new ArrayList<>();
        // listFiles answers null when the folder cannot be read or is not a folder.
        File[] children = folder.listFiles();
        if (children == null) {
            return result;
        }
        for (File child : children) {
            if (child.isFile()) {
                result.add(child);
            } else if (recursive && child.isDirectory()) {
                // Depth-first: a subfolder's files are added at the point where the subfolder is
                // met, after the files found before it.
                result.addAll(listFiles(child, true));
            }
        }
        return result;
    }
}
