/*
 * Opens the app's SQLite database through SQLiteOpenHelper, as one instance per application
 * context, and creates its four tables when the file is first made. Other classes name tables by
 * the TABLE_ constants and reach the connection through getInstance, as MediaRepository does.
 */
package app.gallery.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lb.library.ApplicationHolder;

/**
 * The app's own database. The pictures themselves live in the phone's media store; this keeps
 * what the app adds to them:
 * <ul>
 * <li>{@code album}: per album folder the user's settings (new name, cover, custom order, pin,
 * excluded from the gallery);</li>
 * <li>{@code collected}: the favourite pictures, by path;</li>
 * <li>{@code private_media}: the privacy vault and the trash, one row per file moved into the
 * app's private storage, with the path it came from;</li>
 * <li>{@code private_album}: the privacy folders (creation date, custom order, cover).</li>
 * </ul>
 */
public class GalleryDatabase extends SQLiteOpenHelper {

    public static final String TABLE_ALBUM = "album";
    public static final String TABLE_COLLECTED = "collected";
    public static final String TABLE_PRIVATE_MEDIA = "private_media";
    public static final String TABLE_PRIVATE_ALBUM = "private_album";

    /**
     * The file name and schema version given to SQLiteOpenHelper; onCreate runs only when no
     * database file of this name exists yet.
     */
    private static final String NAME = "gallery.db";
    private static final int VERSION = 1;

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static GalleryDatabase instance;

    /**
     * The application context this helper was opened with, compared on each getInstance call.
     */
    private final Context context;

    private GalleryDatabase(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    /** The database of the running application. */
    public static synchronized GalleryDatabase getInstance() {
        Context application = ApplicationHolder.getInstance().getApplication();
        // A new helper is made when none exists or the holder's application differs from this
        // one's. Otherwise every caller shares one helper and the connection it has open.
        if (instance == null || instance.context != application) {
            instance = new GalleryDatabase(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // album_path is unique, so each folder has at most one settings row. The order columns
        // default to 9999, and pin_time, album_type and hidden default to 0.
        db.execSQL("CREATE TABLE " + TABLE_ALBUM + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "album_path TEXT NOT NULL UNIQUE,"
                + "name TEXT,"
                + "cover_path TEXT,"
                + "sort INTEGER DEFAULT 9999,"
                + "photo_album_sort INTEGER DEFAULT 9999,"
                + "video_album_sort INTEGER DEFAULT 9999,"
                + "default_sort INTEGER DEFAULT 9999,"
                + "pin_time INTEGER DEFAULT 0,"
                + "album_type INTEGER DEFAULT 0,"
                + "hidden INTEGER DEFAULT 0)");
        // The path is the key, so a picture is recorded as a favourite at most once.
        db.execSQL("CREATE TABLE " + TABLE_COLLECTED + " ("
                + "path TEXT PRIMARY KEY,"
                + "time INTEGER)");
        // path is unique, which lets an insert with replace overwrite a file's earlier record.
        // hide_time and delete_time default to 0, which the queries read as not hidden and not in
        // the trash.
        db.execSQL("CREATE TABLE " + TABLE_PRIVATE_MEDIA + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "path TEXT NOT NULL UNIQUE,"
                + "original_path TEXT,"
                + "private_album_name TEXT,"
                + "bucket_id INTEGER,"
                + "bucket_name TEXT,"
                + "media_type INTEGER,"
                + "mime_type TEXT,"
                + "size INTEGER,"
                + "width INTEGER,"
                + "height INTEGER,"
                + "date_taken INTEGER,"
                + "date_added INTEGER,"
                + "last_modify INTEGER,"
                + "rotation INTEGER,"
                + "duration INTEGER,"
                + "hide_time INTEGER DEFAULT 0,"
                + "delete_time INTEGER DEFAULT 0)");
        // The folder name is the key; sort defaults to -1 and the cover to null.
        db.execSQL("CREATE TABLE " + TABLE_PRIVATE_ALBUM + " ("
                + "name TEXT PRIMARY KEY,"
                + "date_taken INTEGER,"
                + "sort INTEGER DEFAULT -1,"
                + "cover_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
