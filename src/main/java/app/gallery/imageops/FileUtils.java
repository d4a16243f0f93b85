/*
 * Static file helpers shared by the gallery's jobs. checkTarget vets a move or copy destination by
 * walking up to the nearest existing folder to test writability. delete removes trees depth first.
 * getFileSize memoizes positive sizes in a concurrent map keyed by path, which clearCache and
 * resetCache empty so that changed files are measured again. New album folders go under external
 * storage plus StoragePaths.getAlbumDirName().
 */
package app.gallery.imageops;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lb.library.ToastUtils;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import photo.view.hd.gallery.R;

/**
 * File helpers of the gallery: album targets and folders, file types, and a cache of file sizes
 * that the jobs clear when they change a file.
 */
public class FileUtils {
    private static final Map<String, Long> SIZE_CACHE = new ConcurrentHashMap<>();

    private FileUtils() {
    }

    /**
     * Whether the images can be moved or copied into the album folder. It fails, with a toast,
     * when every image is already in that folder or the folder cannot be written.
     */
    public static boolean checkTarget(Context context, List<ImageEntity> images, String albumPath) {
        // The writability check comes first, so an unwritable target shows that toast even when
        // every image is already there.
        if (TextUtils.isEmpty(albumPath) || !isWritableTarget(new File(albumPath))) {
            ToastUtils.show(context, R.string.file_target_not_writable);
            return false;
        }
        String target = new File(albumPath).getAbsolutePath();
        // This starts true only for a non-empty list, so a null or empty list passes. One image
        // outside the folder is enough to allow the action. Paths compare absolute and case-blind,
        // so "/sdcard/Pics" equals "/SDCARD/pics".
        boolean allInTarget = images != null && !images.isEmpty();
        if (images != null) {
            for (ImageEntity image : images) {
                String parent = new File(image.getPath()).getParent();
                if (parent == null || !target.equalsIgnoreCase(new File(parent).getAbsolutePath())) {
                    allInTarget = false;
                    break;
                }
            }
        }
        if (allInTarget) {
            ToastUtils.show(context, R.string.file_target_same_album);
            return false;
        }
        return true;
    }

    /** A folder can take files if it is a writable folder, or can be made below one. */
    private static boolean isWritableTarget(File dir) {
        File existing = dir;
        // For "/sdcard/New/Sub" with only /sdcard present, /sdcard decides. The check fails if the
        // nearest existing ancestor is a file, or if no ancestor exists at all.
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        return existing != null && existing.isDirectory() && existing.canWrite();
    }

    /** Forgets what is cached about the file at the path; called after a job changed it. */
    public static void clearCache(String path) {
        if (path != null) {
            SIZE_CACHE.remove(path);
        }
    }

    /** Forgets everything cached about files. */
    public static void resetCache() {
        SIZE_CACHE.clear();
    }

    /** Deletes the file, or the folder with everything in it. Returns whether it is gone. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete fails on a non-empty folder. Their
                    // results are ignored, and only the folder's own removal is reported.
                    delete(child);
                }
            }
        }
        // A file that is already gone when delete fails still counts as success.
        return file.delete() || !file.exists();
    }

    /** The album (bucket) name of a folder path: its last part. */
    public static String getBucketNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getName();
    }

    /** A name for a new album whose folder does not exist yet: "New album", "New album 2", ... */
    public static String getDefaultAlbumName(Context context) {
        String base = context.getString(R.string.file_default_album_name);
        String name = base;
        // This tries the base name, then "base 2", "base 3" and so on, until no folder with that
        // name exists in the album folder.
        for (int i = 2; newAlbumFile(name).exists(); i++) {
            name = base + " " + i;
        }
        return name;
    }

    /**
     * The size of the file, as text ("1.5 MB") when formatted, else the byte count; "" when the
     * file is missing or empty.
     */
    public static String getFileSize(String path, boolean formatted) {
        if (path == null) {
            return "";
        }
        Long size = SIZE_CACHE.get(path);
        // Only positive sizes are cached. A missing or empty file is therefore measured again on
        // every call, and its size shows once it has content.
        if (size == null) {
            File file = new File(path);
            size = file.isFile() ? file.length() : 0L;
            if (size > 0) {
                SIZE_CACHE.put(path, size);
            }
        }
        if (size <= 0) {
            return "";
        }
        return formatted ? formatSize(size) : String.valueOf(size);
    }

    private static String formatSize(long size) {
        if (size < 1024L) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // The size is divided by 1024 until it is below 1024 or the unit reaches TB. For example,
        // 1,572,864 bytes becomes 1536 KB, then 1.5, printed as "1.50 MB" with a US decimal point.
        do {
            value /= 1024.0;
            unit++;
        } while (value >= 1024.0 && unit < units.length - 1);
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static boolean isGifFile(String path) {
        // The extension test is case-blind under Locale.US, so "IMG.GIF" matches whatever the
        // device language's case rules are.
        return path != null && path.toLowerCase(Locale.US).endsWith(".gif");
    }

    public static boolean isSvg(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(".svg");
    }

    /** The folder of a new album with the name on the phone's own storage. */
    public static File newAlbumFile(String name) {
        // The album folder name is appended straight to the absolute root, with no separator added
        // in between.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + StoragePaths.getAlbumDirName(), name);
    }
}
