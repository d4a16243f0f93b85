/*
 * A static helper that maps a picture Uri to a filesystem path according to its scheme.
 */
package com.prisario.photoeditor.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the picture Uris the editor gets (its own file Uris, the picker's media-store Uris) into
 * file paths.
 */
public final class ImageManager {

    private ImageManager() {
    }

    /** The file path of a picture Uri, or null when the Uri names no file. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri with no scheme, such as a bare "/storage/x.jpg", is taken as a path just like a
        // file Uri.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // The first row's DATA column holds the path. A null cursor, an empty result or a
            // RuntimeException from the provider all end in null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Any other scheme, such as http, also gives null.
        return null;
    }
}
