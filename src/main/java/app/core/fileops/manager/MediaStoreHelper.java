/*
 * A singleton that updates, inserts and removes media store rows by matching the stored file path
 * column, using the application context from ApplicationHolder. Every resolver call catches and
 * prints its own exception, so callers never see a failure. A missed update or insert instead
 * falls back to deleting the old row and asking the media scanner to index the file. Updates and
 * deletes go through the files collection, which spans images and video, while inserts and lookups
 * pick the images or video collection from the file extension.
 */
package app.core.fileops.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.lb.library.ApplicationHolder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps the system media store in step with what the file jobs did to files on disk. A change
 * the media store refuses is left to the media scanner, which reads the file itself.
 */
public class MediaStoreHelper {
    private static final String DATA = MediaStore.MediaColumns.DATA;
    /**
     * Lower-case extensions without the dot; any other extension, or none, is treated as an image.
     */
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "3gpp", "3g2", "mkv", "webm", "avi", "mov", "m4v", "ts", "flv", "wmv",
            "mpg", "mpeg", "asf"));

    private static final MediaStoreHelper INSTANCE = new MediaStoreHelper();

    private MediaStoreHelper() {
    }

    public static MediaStoreHelper getInstance() {
        return INSTANCE;
    }

    private Context getContext() {
        return ApplicationHolder.getInstance().getApplication();
    }

    private ContentResolver getResolver() {
        return getContext().getContentResolver();
    }

    /** The file moved from oldPath to newPath: its row follows it. */
    public void move(String oldPath, String newPath) {
        updatePath(oldPath, newPath);
    }

    /** The file was renamed from oldPath to newPath: its row follows it. */
    public void rename(String oldPath, String newPath) {
        updatePath(oldPath, newPath);
    }

    private void updatePath(String oldPath, String newPath) {
        int count = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(DATA, newPath);
            // The display name follows the new path's last segment, so "/b/trip.jpg" gives
            // "trip.jpg".
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
            // Rows are matched by the exact path string, so the same file written as a different
            // path string does not match.
            count = getResolver().update(getFilesUri(), values, DATA + "=?", new String[]{oldPath});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count <= 0) {
            // No row followed: the old one goes, the scanner makes a new one from the file.
            delete(oldPath);
            scan(newPath);
        }
    }

    /**
     * Adds a row with the values for a picture or video file; the path tells which (the values
     * hold the row's own path, which is taken as the path if they have none).
     */
    public void insert(String path, ContentValues values) {
        // Works on a copy so the caller's values stay unchanged.
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(DATA)) {
            row.put(DATA, path);
        }
        Uri uri = null;
        try {
            // The collection comes from the path argument, even when the values carry a path of
            // their own.
            uri = getResolver().insert(getCollectionUri(path), row);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            // A null URI, from a refusal or an exception, leaves indexing to the scanner, which
            // uses the row's own path.
            scan(row.getAsString(DATA));
        }
    }

    /** The file is gone from the gallery: its rows go too. */
    public void delete(String path) {
        try {
            getResolver().delete(getFilesUri(), DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is now in the app's private storage: no row may list it, so it never shows in
     * a gallery (its folder holds a ".nomedia" file, so the scanner leaves it out as well).
     */
    public void addPrivateFile(String path) {
        // Only the row is removed and nothing is scanned, so the file gets no new row.
        delete(path);
    }

    /** The content URI of the file's row, in the images or video collection, or null. */
    public Uri getMediaUri(String path) {
        Uri collection = getCollectionUri(path);
        try (Cursor cursor = getResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                DATA + "=?", new String[]{path}, null)) {
            // A null cursor or no match yields null; if several rows share the path, the first one
            // wins.
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Uri getFilesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    /** The images or video collection, by the file's extension. */
    private static Uri getCollectionUri(String path) {
        return isVideo(path) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private static boolean isVideo(String path) {
        String name = path == null ? "" : new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    private void scan(String path) {
        if (path != null) {
            // With no callback the scan runs in the background and its result is not awaited.
            MediaScannerConnection.scanFile(getContext(), new String[]{path}, null, null);
        }
    }
}
