// Stand-in for the phone's media store (the system MediaProvider behind content://media), which
// Robolectric lacks. Tests and the start command register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media"); the app's manifest does
// not name it.
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

/**
 * The host's media store over an SQLite table of picture and video files. It answers
 * content://media/&lt;volume&gt;/images/media, .../video/media and .../file (each optionally
 * followed by a row id), honours projection, selection, selection arguments and sort order, and
 * keeps the app's inserts, updates and deletes.
 * <p>
 * It is filled from a folder of real files: either name the folder with {@link #setFolder(File)}
 * before registering, or call {@link #scan(File)} on the registered provider. Every picture or
 * video below the folder becomes a row: path, bucket id and name from its folder, size, width and
 * height read from the file, dates from the file's last change.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final int MEDIA_TYPE_NONE = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 3;

    private static final String TABLE = "files";

    private static File folder;

    private SQLiteOpenHelper helper;

    /** The folder the next provider created scans when it starts. */
    public static void setFolder(File scanFolder) {
        folder = scanFolder;
    }

    @Override
    public boolean onCreate() {
        // The database has no file name, so its rows live in memory only as long as this provider
        // object, whereas the platform media store keeps its rows on disk across processes and
        // restarts.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_data TEXT UNIQUE,"
                        + "_display_name TEXT,"
                        + "title TEXT,"
                        + "bucket_id INTEGER,"
                        + "bucket_display_name TEXT,"
                        + "mime_type TEXT,"
                        + "media_type INTEGER DEFAULT 0,"
                        + "_size INTEGER,"
                        + "width INTEGER,"
                        + "height INTEGER,"
                        + "date_added INTEGER,"
                        + "date_modified INTEGER,"
                        + "datetaken INTEGER,"
                        + "orientation INTEGER DEFAULT 0,"
                        + "duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        if (folder != null) {
            scan(folder);
        }
        return true;
    }

    /**
     * Adds every picture and video below dir that is not listed yet; returns how many were added.
     */
    public int scan(File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                count += scan(file);
                continue;
            }
            String mimeType = getMimeType(file.getName());
            if (mimeType == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("mime_type", mimeType);
            values.put("_size", file.length());
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            // The taken date is always the file's last change here, while the platform's scanner
            // takes the capture time from the picture's or video's own metadata where it has one.
            values.put("datetaken", file.lastModified());
            if (mimeType.startsWith("image/")) {
                values.put("media_type", MEDIA_TYPE_IMAGE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                values.put("width", Math.max(options.outWidth, 0));
                values.put("height", Math.max(options.outHeight, 0));
                values.put("orientation", readOrientation(file));
            } else {
                values.put("media_type", MEDIA_TYPE_VIDEO);
                readVideo(file, values);
            }
            completeValues(values);
            long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (id != -1) {
                count++;
            }
        }
        return count;
    }

    private static int readOrientation(File file) {
        try {
            return new ExifInterface(file.getAbsolutePath()).getRotationDegrees();
        } catch (Throwable e) {
            return 0;
        }
    }

    private static void readVideo(File file, ContentValues values) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            values.put("duration", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            values.put("width", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            values.put("height", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (Throwable e) {
            // The host could not read the video's metadata; its size and length stay unknown.
        } finally {
            try {
                retriever.release();
            } catch (Throwable ignored) {
            }
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** MIME type of a picture or video file name, or null for any other file. */
    private static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        switch (name.substring(dot + 1).toLowerCase(Locale.US)) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "heic":
                return "image/heic";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "webm":
                return "video/webm";
            case "mov":
                return "video/quicktime";
            default:
                return null;
        }
    }

    /** Derives what the host computes itself: names and bucket from the path, media type. */
    private static void completeValues(ContentValues values) {
        String path = values.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            values.put("_display_name", file.getName());
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            values.put("title", dot > 0 ? name.substring(0, dot) : name);
            File parent = file.getParentFile();
            if (parent != null) {
                values.put("bucket_id", parent.getPath().toLowerCase().hashCode());
                values.put("bucket_display_name", parent.getName());
            }
            if (values.getAsString("mime_type") == null) {
                String mimeType = getMimeType(name);
                if (mimeType != null) {
                    values.put("mime_type", mimeType);
                }
            }
        }
        if (values.getAsInteger("media_type") == null) {
            String mimeType = values.getAsString("mime_type");
            int mediaType = MEDIA_TYPE_NONE;
            if (mimeType != null && mimeType.startsWith("image/")) {
                mediaType = MEDIA_TYPE_IMAGE;
            } else if (mimeType != null && mimeType.startsWith("video/")) {
                mediaType = MEDIA_TYPE_VIDEO;
            }
            values.put("media_type", mediaType);
        }
    }

    /**
     * Media type the URI is limited to (images or video table), or -1 for the files table.
     */
    private static int getUriMediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && "media".equals(segments.get(2))) {
            if ("images".equals(segments.get(1))) {
                return MEDIA_TYPE_IMAGE;
            }
            if ("video".equals(segments.get(1))) {
                return MEDIA_TYPE_VIDEO;
            }
        }
        if (segments.size() >= 2 && "file".equals(segments.get(1))) {
            return -1;
        }
        // Only the images, video and file tables are answered, so audio and the platform's other
        // media URIs throw here, though the platform media store serves them.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** The row id at the end of the URI, or -1 for a whole table. */
    private static long getUriId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int tableLength = "file".equals(segments.get(1)) ? 2 : 3;
        if (segments.size() > tableLength) {
            try {
                return Long.parseLong(segments.get(tableLength));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    private static String buildSelection(Uri uri, String selection) {
        StringBuilder where = new StringBuilder();
        int mediaType = getUriMediaType(uri);
        if (mediaType != -1) {
            where.append("media_type=").append(mediaType);
        }
        long id = getUriId(uri);
        if (id != -1) {
            where.append(where.length() > 0 ? " AND " : "").append("_id=?");
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(where.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
        }
        return where.length() == 0 ? null : where.toString();
    }

    /** The selection's arguments, after the URI's row id when it names one (see buildSelection). */
    private static String[] buildArgs(Uri uri, String[] selectionArgs) {
        long id = getUriId(uri);
        if (id == -1) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = String.valueOf(id);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    /**
     * No permission check is made, so every caller sees every row, unlike the platform media
     * store, which requires a storage or media read permission and limits which other apps' files
     * a caller can see.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, buildSelection(uri, selection), buildArgs(uri, selectionArgs),
                null, null, sortOrder);
        Context context = getContext();
        if (context != null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int mediaType = getUriMediaType(uri);
        if (getUriId(uri) != -1) {
            Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        if (mediaType == MEDIA_TYPE_IMAGE) {
            return "vnd.android.cursor.dir/image";
        }
        if (mediaType == MEDIA_TYPE_VIDEO) {
            return "vnd.android.cursor.dir/video";
        }
        return "vnd.android.cursor.dir/file";
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        int mediaType = getUriMediaType(uri);
        if (mediaType != -1) {
            values.put("media_type", mediaType);
        }
        long now = System.currentTimeMillis();
        if (values.getAsLong("date_added") == null) {
            values.put("date_added", now / 1000);
        }
        if (values.getAsLong("date_modified") == null) {
            values.put("date_modified", now / 1000);
        }
        // Since Android 10 an app names the folder below the storage (relative_path) and the file
        // name; the host places the file there itself and keeps its path.
        String relativePath = values.getAsString("relative_path");
        // The relative path is dropped instead of kept as a column, so a query or update that
        // names relative_path fails here with an unknown column, unlike the platform from Android
        // 10 on, which stores it.
        values.remove("relative_path");
        if (values.getAsString("_data") == null && relativePath != null && values.getAsString("_display_name") != null) {
            File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
            values.put("_data", new File(dir, values.getAsString("_display_name")).getAbsolutePath());
        }
        completeValues(values);
        long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues(initialValues);
        if (values.containsKey("_data")) {
            // A moved or renamed file gets its names and bucket from the new path.
            completeValues(values);
        }
        int count = helper.getWritableDatabase().update(TABLE, values, buildSelection(uri, selection), buildArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Only the rows are removed and the files on disk stay, whereas deleting a row from the
     * platform media store also deletes its file.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, buildSelection(uri, selection), buildArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** Opens the file of a row (an app writing a picture it inserted), making its folder first. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        File file = new File(path);
        if (mode.contains("w") && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
