/*
 * Builds path strings only: nothing here creates folders or touches files. getPrivatePath maps a
 * gallery file into the private folders, and getRestorePath maps a private file back out.
 */
package app.core.fileops.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Paths of the app's private storage, where hidden and trashed files are kept out of every
 * gallery: a hidden folder on the phone's storage, named after the app, with one folder for
 * pictures and one for videos. A file keeps its name there; a taken name is settled when the
 * file task runs.
 */
public class PrivatePathUtils {
    /** Type of a video, as the media store numbers it. */
    private static final int TYPE_VIDEO = 3;

    private PrivatePathUtils() {
    }

    /** The private path for the file at path; type 1 is a picture, 3 a video. */
    public static String getPrivatePath(Context context, String path, int type) {
        // The root is the external storage folder plus a dot and the package name. The leading dot
        // follows the common convention that keeps a folder out of media scans.
        File root = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName());
        // Any type other than 3, unknown values included, lands in the image folder.
        File folder = new File(root, type == TYPE_VIDEO ? "video" : "image");
        // Only the last name of path is kept. For type 1, .../DCIM/Camera/a.jpg becomes
        // <root>/image/a.jpg, so two files named a.jpg from different folders map to the same
        // private path.
        return new File(folder, new File(path).getName()).getPath();
    }

    /**
     * Where a private file goes back to: the path it had before (originalPath), or, when that
     * is unknown, the DCIM folder under its private name.
     */
    public static String getRestorePath(String privatePath, String originalPath) {
        // An empty original path counts as unknown, the same as null.
        if (originalPath != null && !originalPath.isEmpty()) {
            return originalPath;
        }
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        // For example, <root>/video/b.mp4 with no original path restores to <external
        // storage>/DCIM/b.mp4.
        return new File(dcim, new File(privatePath).getName()).getPath();
    }
}
