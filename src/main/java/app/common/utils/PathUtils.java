/*
 * Static string helpers for paths that use the platform separator. They trim trailing separators
 * before splitting, so "/a/b/" and "/a/b" give the same answers.
 */
package app.common.utils;

import java.io.File;

/**
 * Path helpers for media files and album folders.
 */
public class PathUtils {

    /**
     * The last path segment, e.g. "IMG_1.jpg" for "/sdcard/DCIM/IMG_1.jpg"; null for a null or
     * empty path.
     */
    public static String getFileName(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        String trimmed = stripSeparator(path);
        int index = trimmed.lastIndexOf(File.separatorChar);
        // A path with no separator is its own name, and the root "/" gives an empty name.
        return index < 0 ? trimmed : trimmed.substring(index + 1);
    }

    /**
     * Path of the file's name inside directory, whether or not directory ends with a separator:
     * ("/a/IMG.jpg", "/b") and ("/a/IMG.jpg", "/b/") both give "/b/IMG.jpg".
     */
    public static String getPathInDirectory(String filePath, String directory) {
        return stripSeparator(directory) + File.separator + getFileName(filePath);
    }

    /**
     * Bucket id of the folder at path, as MediaStore computes it for the files inside it: the
     * hash code of the lower-cased folder path.
     */
    public static int getBucketId(String folderPath) {
        // Trailing separators are removed first, so "/sdcard/DCIM/" and "/sdcard/DCIM" share one
        // id.
        return stripSeparator(folderPath).toLowerCase().hashCode();
    }

    /**
     * Path after renaming the file to newName in the same folder, keeping its extension:
     * ("/a/IMG.jpg", "trip") gives "/a/trip.jpg".
     */
    public static String getRenamedPath(String path, String newName) {
        String fileName = getFileName(path);
        int dot = fileName.lastIndexOf('.');
        // The dot must come after the first character, so a hidden name such as ".nomedia" keeps
        // no extension and becomes just newName.
        String extension = dot > 0 ? fileName.substring(dot) : "";
        File parent = new File(path).getParentFile();
        String directory = parent == null ? "" : parent.getPath();
        return directory + File.separator + newName + extension;
    }

    private static String stripSeparator(String path) {
        String result = path;
        // Stops at one character so the root "/" is kept instead of becoming an empty string.
        while (result.length() > 1 && result.endsWith(File.separator)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
