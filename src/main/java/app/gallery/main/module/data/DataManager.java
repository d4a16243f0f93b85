/*
 * Reads pictures and videos from the media store's files table and merges them with the app's own
 * SQLite tables: favourites keyed by path, and an album table keyed by folder path that holds
 * name, cover, sort keys, pin time and the excluded flag. Nearly every read goes through
 * queryMedia, which filters by media type and the caller's selection, drops files in excluded
 * folders and small pictures, flags favourites and sorts by date taken; album, search and date
 * views then group or filter that list in memory. Album table writes all go through
 * updateAlbumRow, which makes a folder's row on first use.
 */
package app.gallery.main.module.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lb.library.ApplicationHolder;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchItem;

import app.common.utils.PathUtils;
import app.core.fileops.manager.MediaStoreHelper;
import app.gallery.album.AlbumHelper;
import app.gallery.data.GalleryDatabase;
import app.gallery.data.store.AdManager;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.FileUtils;
import app.gallery.imageops.TimeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The gallery's pictures and albums. Pictures and videos are read from the phone's media store
 * each time; what the app adds to them (favourites, and per album folder a new name, cover,
 * custom order, pin and whether it is excluded from the gallery) is kept in the app's own
 * database ({@link GalleryDatabase}).
 */
public class DataManager {

    /** Bucket ids of the folders the built-in albums show. */
    public static final int BUCKET_ID_CAMERA = PathUtils.getBucketId(AlbumHelper.cameraPath);
    public static final int BUCKET_ID_COLLAGES = PathUtils.getBucketId(AlbumHelper.collagesPath);
    public static final int BUCKET_ID_PICTURES = PathUtils.getBucketId(AlbumHelper.picturesPath);
    public static final int BUCKET_ID_SCREENSHOTS = PathUtils.getBucketId(AlbumHelper.screenshotsPath);
    public static final int BUCKET_ID_PICTURES_SCREENSHOTS = PathUtils.getBucketId(AlbumHelper.picturesScreenshotsPath);

    /**
     * Bucket id of the files lying directly in the storage root. The album list shows them as
     * one album under {@link #ALL_BUCKET_REPLACEMENT_ID}, an id no folder has.
     */
    public static final int ALL_BUCKET_ID = PathUtils.getBucketId(Environment.getExternalStorageDirectory().getAbsolutePath());
    /**
     * Mapped at the edges: queryFolderGroups gives the root folder this id, and queryBuckets turns
     * it back into ALL_BUCKET_ID before querying.
     */
    public static final int ALL_BUCKET_REPLACEMENT_ID = -1;

    /**
     * The files table holds images and videos together, so one query with a media type test serves
     * every album data type.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DataManager instance;

    private DataManager() {
    }

    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return ApplicationHolder.getInstance().getApplication();
    }

    private SQLiteDatabase getDatabase() {
        return GalleryDatabase.getInstance().getWritableDatabase();
    }

    // ---------------------------------------------------------------- media store

    /**
     * With the "hide small pictures" setting ({@link AppConfig#hidePic}) on, a picture whose width
     * and height are both under this many pixels (icons, thumbnails) is left out of the gallery.
     */
    private static final int SMALL_PICTURE_SIDE = 200;

    /**
     * Pictures and/or videos (by album data type) matching selection, newest first, with their
     * favourite flag. Files in excluded albums are left out unless withHidden, small pictures
     * while the setting hides them.
     */
    private List<ImageEntity> queryMedia(int type, String selection, String[] selectionArgs, boolean withHidden) {
        // Reads AppConfig.hidePic at call time, so a change of the setting applies to the next
        // query.
        return queryMedia(type, selection, selectionArgs, withHidden, AppConfig.hidePic);
    }

    /**
     * Both sides must be known and under 200: 150x120 is small, 150x300 is not, and a picture
     * whose size the media store lacks (0) is never dropped. Videos are never small.
     */
    private static boolean isSmallPicture(ImageEntity entity) {
        return entity.isImage() && entity.getWidth() > 0 && entity.getHeight() > 0
                && entity.getWidth() < SMALL_PICTURE_SIDE && entity.getHeight() < SMALL_PICTURE_SIDE;
    }

    private List<ImageEntity> queryMedia(int type, String selection, String[] selectionArgs, boolean withHidden, boolean withoutSmall) {
        String typeSelection;
        if (type == AppConfig.ALBUM_TYPE_PHOTO) {
            typeSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (type == AppConfig.ALBUM_TYPE_VIDEO) {
            typeSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else {
            // All types: image or video, in parentheses so the AND that may follow binds to the
            // whole test.
            typeSelection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
        }
        // The caller's selection is wrapped too, so an OR inside it, as queryBuckets builds, stays
        // under the type test: type AND (bucket_id=? OR bucket_id=?).
        String where = selection == null ? typeSelection : typeSelection + " AND (" + selection + ")";
        List<ImageEntity> list = new ArrayList<>();
        // Excluded folders are read from the album table once per query; withHidden skips that
        // read and keeps every folder.
        Set<Integer> hiddenBuckets = withHidden ? Collections.<Integer>emptySet() : getHiddenBuckets();
        // Favourites are loaded into a set once, so flagging each row is a lookup rather than a
        // database query.
        Set<String> collected = getCollectedPaths();
        Cursor cursor = null;
        try {
            // The projection and fillImageEntity both come from AdManager and must agree on
            // columns; the date-modified order is replaced by sortByDateTaken below.
            cursor = getContext().getContentResolver().query(FILES_URI, AdManager.PROJECTION, where, selectionArgs,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                ImageEntity entity = new ImageEntity();
                AdManager.fillImageEntity(cursor, entity);
                // Rows without a file path are dropped, as are files in excluded folders and, when
                // withoutSmall, small pictures.
                if (TextUtils.isEmpty(entity.getPath()) || hiddenBuckets.contains(entity.getBucketId())
                        || (withoutSmall && isSmallPicture(entity))) {
                    continue;
                }
                entity.setCollected(collected.contains(entity.getPath()));
                list.add(entity);
            }
        } catch (Exception e) {
            // Any failure while querying or reading is printed and the rows read so far are
            // returned, possibly none; the caller never sees the exception.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, and a null cursor from query is allowed.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Collections.sort is stable, so files taken at the same time keep the
        // newest-modified-first order of the query.
        sortByDateTaken(list);
        return list;
    }

    private static void sortByDateTaken(List<ImageEntity> list) {
        Collections.sort(list, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity a, ImageEntity b) {
                // Long.compare rather than subtraction, whose long result could not be returned as
                // an int; b before a gives newest first.
                return Long.compare(b.getDateTaken(), a.getDateTaken());
            }
        });
    }

    /**
     * One placeholder per bucket: ids {A, B} give bucket_id=? OR bucket_id=? with args A and B.
     * withHidden is passed so an album opened on purpose shows even when it is excluded from the
     * gallery.
     */
    private List<ImageEntity> queryBuckets(int type, int... bucketIds) {
        StringBuilder selection = new StringBuilder();
        String[] args = new String[bucketIds.length];
        for (int i = 0; i < bucketIds.length; i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.BUCKET_ID).append("=?");
            // ALL_BUCKET_REPLACEMENT_ID is no media store bucket, so it is mapped back to the
            // root's bucket id before querying.
            args[i] = String.valueOf(bucketIds[i] == ALL_BUCKET_REPLACEMENT_ID ? ALL_BUCKET_ID : bucketIds[i]);
        }
        return queryMedia(type, selection.toString(), args, true);
    }

    private List<ImageEntity> queryCollected(int type) {
        // Filters in memory over the full gallery query, so excluded folders and small pictures
        // stay out as elsewhere.
        List<ImageEntity> list = queryMedia(type, null, null, false);
        List<ImageEntity> collected = new ArrayList<>();
        for (ImageEntity entity : list) {
            if (entity.isCollected()) {
                collected.add(entity);
            }
        }
        return collected;
    }

    /**
     * All pictures and videos of the gallery, newest first.
     */
    public List<ImageEntity> getAllImages() {
        return queryMedia(AppConfig.ALBUM_TYPE_ALL, null, null, false);
    }

    /**
     * All pictures and/or videos of the gallery (by album data type), newest first.
     */
    public List<ImageEntity> getAllImages(int type) {
        return queryMedia(type, null, null, false);
    }

    /**
     * The pictures and/or videos (by album data type) of the albums, album by album, each file
     * once even where albums overlap (a folder and the built-in albums).
     */
    public List<ImageEntity> getImagesByGroups(List<GroupEntity> groups, int type) {
        List<ImageEntity> list = new ArrayList<>();
        Set<String> paths = new HashSet<>();
        for (GroupEntity group : groups) {
            for (ImageEntity entity : getGroupImages(group, type)) {
                // HashSet.add returns false for a path already taken, so the first album that
                // shows a file decides its place.
                if (paths.add(entity.getPath())) {
                    list.add(entity);
                }
            }
        }
        return list;
    }

    /**
     * The gallery's pictures or videos (by album data type), newest first, under a header per day
     * or month taken.
     */
    public List<ImageGroupEntity> getImagesByType(int type) {
        return groupByDate(queryMedia(type, null, null, false));
    }

    /**
     * The group's pictures and/or videos (by album data type), newest first. Built-in groups
     * collect theirs by kind (all, videos, favourites), the others by folder.
     */
    public List<ImageEntity> getGroupImages(GroupEntity group, int type) {
        switch (group.getId()) {
            // All Photos honours the requested type; Videos always asks for videos whatever type
            // is passed.
            case GroupEntity.ALL_PHOTO_ID:
                return queryMedia(type, null, null, false);
            case GroupEntity.VIDEO_ID:
                return queryMedia(AppConfig.ALBUM_TYPE_VIDEO, null, null, false);
            case GroupEntity.FAVORITE_ID:
                return queryCollected(type);
            case GroupEntity.SCREENSHOT_ID:
                return queryBuckets(type, BUCKET_ID_SCREENSHOTS, BUCKET_ID_PICTURES_SCREENSHOTS);
            default:
                int bucketId = group.getBucketId();
                // A group made from stored settings may carry only its folder path; its bucket id
                // is then computed from that path.
                if (bucketId == 0 && !TextUtils.isEmpty(group.getAlbumPath())) {
                    bucketId = PathUtils.getBucketId(group.getAlbumPath());
                }
                return queryBuckets(type, bucketId);
        }
    }

    /**
     * Fills count, cover and dates of a built-in group for the album data type. Favourites
     * count only the favourite files, Videos only videos.
     */
    public void insertGroup(GroupEntity group, int type) {
        fillGroup(group, getGroupImages(group, type));
    }

    private static void fillGroup(GroupEntity group, List<ImageEntity> images) {
        // Every non-image counts as a video: videoCount is the total minus the pictures. For 5
        // items with 3 pictures: count 5, imageCount 3, videoCount 2.
        int imageCount = 0;
        long size = 0;
        for (ImageEntity entity : images) {
            if (entity.isImage()) {
                imageCount++;
            }
            size += entity.getSize();
        }
        group.setCount(images.size());
        group.setImageCount(imageCount);
        group.setVideoCount(images.size() - imageCount);
        group.setSize(size);
        // On an empty list only the counts and size change, all to 0; cover path and dates keep
        // their earlier values.
        if (!images.isEmpty()) {
            // The list is newest first: its head is the cover and gives the album's dates.
            ImageEntity newest = images.get(0);
            group.setPath(newest.getPath());
            group.setOrientation(newest.getRotation());
            group.setDateTaken(newest.getDateTaken());
            long lastModify = 0;
            // Last modification is a maximum over all items, since the list is ordered by date
            // taken, not by modification.
            for (ImageEntity entity : images) {
                lastModify = Math.max(lastModify, entity.getLastModify());
            }
            group.setLastModify(lastModify);
        }
    }

    /**
     * One group per folder holding pictures and/or videos of the type, with the user's album
     * name where renamed.
     */
    private List<GroupEntity> queryFolderGroups(int type, boolean withHidden) {
        // Queries with excluded folders included, because here the album's own hidden flag
        // decides, which also lets callers ask for excluded albums.
        List<ImageEntity> images = queryMedia(type, null, null, true);
        // LinkedHashMap keeps folders in order of their newest item, as the list is newest first.
        Map<Integer, List<ImageEntity>> buckets = new LinkedHashMap<>();
        for (ImageEntity entity : images) {
            List<ImageEntity> bucket = buckets.get(entity.getBucketId());
            if (bucket == null) {
                bucket = new ArrayList<>();
                buckets.put(entity.getBucketId(), bucket);
            }
            bucket.add(entity);
        }
        Map<String, ContentValues> settings = getAlbumRows();
        List<GroupEntity> groups = new ArrayList<>();
        for (Map.Entry<Integer, List<ImageEntity>> bucket : buckets.entrySet()) {
            ImageEntity first = bucket.getValue().get(0);
            // The folder path comes from the first file's parent and must equal the stored
            // album_path text exactly for the settings lookup to find its row.
            File folder = new File(first.getPath()).getParentFile();
            GroupEntity group = new GroupEntity();
            group.setAlbumPath(folder == null ? "" : folder.getPath());
            group.setBucketId(bucket.getKey() == ALL_BUCKET_ID ? ALL_BUCKET_REPLACEMENT_ID : bucket.getKey());
            group.setBucketName(first.getBucketName());
            ContentValues setting = settings.get(group.getAlbumPath());
            if (setting != null) {
                // A stored empty or null name keeps the media store's folder name.
                if (!TextUtils.isEmpty(setting.getAsString("name"))) {
                    group.setBucketName(setting.getAsString("name"));
                }
                group.setHide(setting.getAsInteger("hidden") == 1);
            }
            if (group.isHide() && !withHidden) {
                continue;
            }
            group.setDataType(type);
            fillGroup(group, bucket.getValue());
            groups.add(group);
        }
        return groups;
    }

    /**
     * Every album folder of the gallery; excluded albums too when includeHidden.
     */
    public List<GroupEntity> getAlbumGroups(boolean includeHidden) {
        return queryFolderGroups(AppConfig.ALBUM_TYPE_ALL, includeHidden);
    }

    /**
     * The user's album folders for the album data type: every folder except the excluded ones
     * and those the built-in albums show (Camera, Screenshots, Collages, Download).
     */
    public List<GroupEntity> getGroups(int type) {
        // Folders with these ids are left out because the built-in albums show them.
        Set<Integer> builtIn = new HashSet<>();
        builtIn.add(BUCKET_ID_CAMERA);
        builtIn.add(BUCKET_ID_SCREENSHOTS);
        builtIn.add(BUCKET_ID_PICTURES_SCREENSHOTS);
        builtIn.add(BUCKET_ID_COLLAGES);
        builtIn.add(PathUtils.getBucketId(AlbumHelper.downloadPath));
        List<GroupEntity> groups = queryFolderGroups(type, false);
        List<GroupEntity> result = new ArrayList<>();
        for (GroupEntity group : groups) {
            if (!builtIn.contains(group.getBucketId())) {
                result.add(group);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- favourites

    private Set<String> getCollectedPaths() {
        // Every favourite path, read in full on each media query.
        Set<String> paths = new HashSet<>();
        Cursor cursor = getDatabase().query(GalleryDatabase.TABLE_COLLECTED, new String[]{"path"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    /**
     * Adds the images to the favourites or takes them out; returns how many changed.
     */
    public int updateCollected(List<ImageEntity> images, boolean collected) {
        SQLiteDatabase db = getDatabase();
        int count = 0;
        for (ImageEntity entity : images) {
            if (collected) {
                ContentValues values = new ContentValues();
                values.put("path", entity.getPath());
                values.put("time", System.currentTimeMillis());
                // With CONFLICT_IGNORE a constraint conflict does not throw; a row counts only
                // when the insert does not return -1, while deletes count the rows removed.
                if (db.insertWithOnConflict(GalleryDatabase.TABLE_COLLECTED, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    count++;
                }
            } else {
                count += db.delete(GalleryDatabase.TABLE_COLLECTED, "path=?", new String[]{entity.getPath()});
            }
            // The entity's flag is set even when nothing changed in the database.
            entity.setCollected(collected);
        }
        return count;
    }

    // ---------------------------------------------------------------- album settings

    private Map<String, ContentValues> getAlbumRows() {
        Map<String, ContentValues> rows = new LinkedHashMap<>();
        // Ordered by _id; when two rows share a path, the later row's values replace the earlier's
        // in the map.
        Cursor cursor = getDatabase().query(GalleryDatabase.TABLE_ALBUM, null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.put(values.getAsString("album_path"), values);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Makes sure the album has a settings row, then applies values to it. Returns the number of
     * rows changed.
     */
    private int updateAlbumRow(String albumPath, ContentValues values) {
        SQLiteDatabase db = getDatabase();
        ContentValues key = new ContentValues();
        key.put("album_path", albumPath);
        // Inserting only the path with IGNORE makes sure a row exists for the update that follows,
        // without touching an existing row's values.
        db.insertWithOnConflict(GalleryDatabase.TABLE_ALBUM, null, key, SQLiteDatabase.CONFLICT_IGNORE);
        // With nothing to set, only the row is made and 0 is returned; getAlbumId calls it this
        // way.
        if (values.size() == 0) {
            return 0;
        }
        // The count of updated rows lets renameAlbum tell whether the name was stored.
        return db.update(GalleryDatabase.TABLE_ALBUM, values, "album_path=?", new String[]{albumPath});
    }

    /**
     * The stored settings of every album: path, cover, sort keys, pin time, album type, name
     * and excluded flag.
     */
    public List<GroupEntity> getAlbumSettings() {
        List<GroupEntity> list = new ArrayList<>();
        for (ContentValues row : getAlbumRows().values()) {
            GroupEntity group = new GroupEntity();
            group.setAlbumPath(row.getAsString("album_path"));
            group.setBucketName(row.getAsString("name"));
            group.setCoverPath(row.getAsString("cover_path"));
            group.setSort(row.getAsInteger("sort"));
            group.setPhotoAlbumSort(row.getAsInteger("photo_album_sort"));
            group.setVideoAlbumSort(row.getAsInteger("video_album_sort"));
            group.setDefaultSort(row.getAsInteger("default_sort"));
            group.setPinTime(row.getAsLong("pin_time"));
            group.setAlbumType(row.getAsInteger("album_type"));
            group.setHide(row.getAsInteger("hidden") == 1);
            list.add(group);
        }
        return list;
    }

    /**
     * Stores the list's order as the albums' sort keys (first = 0), with their album types.
     */
    public void saveGroupOrder(List<GroupEntity> groups) {
        SQLiteDatabase db = getDatabase();
        // One transaction, so either every sort key is stored or none are.
        db.beginTransaction();
        try {
            for (int i = 0; i < groups.size(); i++) {
                GroupEntity group = groups.get(i);
                // Groups without a folder path are skipped but still use up their index: for [A,
                // no path, B], A gets 0 and B gets 2.
                if (TextUtils.isEmpty(group.getAlbumPath())) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("sort", i);
                values.put("album_type", group.getAlbumType());
                updateAlbumRow(group.getAlbumPath(), values);
                group.setSort(i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores a newly made album with its sort keys and album type.
     */
    public void insertGroup(GroupEntity group) {
        // Unlike insertGroup(GroupEntity, int), which only fills a group in memory, this one
        // writes the album table.
        ContentValues values = new ContentValues();
        values.put("sort", group.getSort());
        values.put("photo_album_sort", group.getPhotoAlbumSort());
        values.put("video_album_sort", group.getVideoAlbumSort());
        values.put("default_sort", group.getDefaultSort());
        values.put("album_type", group.getAlbumType());
        updateAlbumRow(group.getAlbumPath(), values);
    }

    /**
     * The id of the album's settings row, made if missing.
     */
    public int getAlbumId(GroupEntity group) {
        // The empty update only makes sure the row exists, so the lookup below normally finds it;
        // 0 is returned when it does not.
        updateAlbumRow(group.getAlbumPath(), new ContentValues());
        Cursor cursor = getDatabase().query(GalleryDatabase.TABLE_ALBUM, new String[]{"_id"}, "album_path=?",
                new String[]{group.getAlbumPath()}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Gives the album a new display name; returns the number of albums renamed.
     */
    public int renameAlbum(GroupEntity group, String newName) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        int count = updateAlbumRow(group.getAlbumPath(), values);
        // The entity takes the new name only when the database row changed.
        if (count > 0) {
            group.setBucketName(newName);
        }
        return count;
    }

    /**
     * Excludes the albums from the gallery, or brings them back.
     */
    public void setGroupsHidden(List<GroupEntity> groups, boolean hidden) {
        for (GroupEntity group : groups) {
            ContentValues values = new ContentValues();
            values.put("hidden", hidden ? 1 : 0);
            updateAlbumRow(group.getAlbumPath(), values);
            group.setHide(hidden);
        }
    }

    /**
     * Pins the albums (newest pin first in the lists), or unpins them.
     */
    public void setGroupsPinned(List<GroupEntity> groups, boolean pinned) {
        // Taken once, so albums pinned together share one pin time.
        long now = System.currentTimeMillis();
        for (GroupEntity group : groups) {
            ContentValues values = new ContentValues();
            // 0 marks an album as not pinned.
            values.put("pin_time", pinned ? now : 0L);
            updateAlbumRow(group.getAlbumPath(), values);
            group.setPinTime(pinned ? now : 0L);
        }
    }

    private Set<Integer> getHiddenBuckets() {
        Set<Integer> buckets = new HashSet<>();
        Cursor cursor = getDatabase().query(GalleryDatabase.TABLE_ALBUM, new String[]{"album_path"}, "hidden=1", null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Stored folder paths become bucket ids through PathUtils.getBucketId, as the
                // built-in ids do, and queryMedia compares them with each row's bucket id.
                buckets.add(PathUtils.getBucketId(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return buckets;
    }

    // ---------------------------------------------------------------- single files

    /**
     * After a file was moved or renamed: its favourite entry and any album cover pointing at it
     * follow it to the entity's new path.
     */
    public void updatePath(ImageEntity entity, String oldPath) {
        // entity must already hold the new path; rows are matched by oldPath in both the
        // favourites path and the album cover column.
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("path", entity.getPath());
        db.update(GalleryDatabase.TABLE_COLLECTED, values, "path=?", new String[]{oldPath});
        ContentValues cover = new ContentValues();
        cover.put("cover_path", entity.getPath());
        db.update(GalleryDatabase.TABLE_ALBUM, cover, "cover_path=?", new String[]{oldPath});
    }

    /**
     * A file came (back) into the gallery: keeps its favourite flag.
     */
    public void insertImage(ImageEntity entity) {
        if (entity.isCollected()) {
            ContentValues values = new ContentValues();
            values.put("path", entity.getPath());
            values.put("time", System.currentTimeMillis());
            // REPLACE lets a conflicting row be replaced with the new time rather than fail.
            getDatabase().insertWithOnConflict(GalleryDatabase.TABLE_COLLECTED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * A file left the gallery: drops its favourite entry and album covers showing it.
     */
    public void deleteImage(ImageEntity entity) {
        SQLiteDatabase db = getDatabase();
        db.delete(GalleryDatabase.TABLE_COLLECTED, "path=?", new String[]{entity.getPath()});
        ContentValues cover = new ContentValues();
        cover.putNull("cover_path");
        // Covers are cleared to null, the value setAlbumCover uses for an album's default cover.
        db.update(GalleryDatabase.TABLE_ALBUM, cover, "cover_path=?", new String[]{entity.getPath()});
    }

    /**
     * Stores the picture's new orientation (0, 90, 180 or 270) in the media store.
     */
    public void updateRotation(ImageEntity entity, int rotation) {
        ContentValues values = new ContentValues();
        // Normalizes into 0..359 for either sign: -90 gives ((-90 % 360) + 360) % 360 = 270, and
        // 450 gives 90.
        values.put(MediaStore.MediaColumns.ORIENTATION, ((rotation % 360) + 360) % 360);
        try {
            getContext().getContentResolver().update(FILES_URI, values, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{entity.getPath()});
        } catch (Exception e) {
            // A failed update is printed and ignored; the caller gets no signal.
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- pictures by date

    /** Days after which an added picture no longer counts as recent. */
    private static final int RECENT_DAYS = 30;

    /**
     * The media-store row of the file at path (excluded albums and small pictures too), or null
     * when it has none.
     */
    public ImageEntity findImage(String path) {
        // withHidden true and withoutSmall false, so any indexed file is found whatever its folder
        // or size.
        List<ImageEntity> list = queryMedia(AppConfig.ALBUM_TYPE_ALL, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, true, false);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Adds the entity's file to the media store, so the gallery lists it.
     */
    public void addImage(ImageEntity entity) {
        MediaStoreHelper.getInstance().insert(entity.getPath(), AdManager.toValues(entity));
    }

    /**
     * The gallery's pictures and/or videos (by album data type) outside the folder with bucket id
     * excludeBucketId, under a header per day or month (by {@link AppConfig#dateViewType}).
     */
    public List<ImageGroupEntity> loadAllImages(int excludeBucketId, int type) {
        // The bucket id is compared as passed, without the -1 mapping queryBuckets applies.
        return groupByDate(queryMedia(type, MediaStore.MediaColumns.BUCKET_ID + "<>?",
                new String[]{String.valueOf(excludeBucketId)}, false));
    }

    /**
     * The album's pictures and/or videos outside the folder with bucket id excludeBucketId, under
     * a header per day or month.
     */
    public List<ImageGroupEntity> loadAlbumImages(GroupEntity group, int excludeBucketId, int type) {
        List<ImageEntity> images = new ArrayList<>();
        for (ImageEntity entity : getGroupImages(group, type)) {
            // Filters after the album query, so the group's own rules (favourites, built-ins)
            // still apply.
            if (entity.getBucketId() != excludeBucketId) {
                images.add(entity);
            }
        }
        return groupByDate(images);
    }

    /**
     * The group's pictures and videos of its album data type, under a header per day or month.
     */
    public List<ImageGroupEntity> getImageGroups(GroupEntity group) {
        return groupByDate(getGroupImages(group, group.getDataType()));
    }

    /**
     * The pictures and/or videos (by album data type) added in the last {@link #RECENT_DAYS}
     * days, newest first.
     */
    public List<ImageEntity> getRecentImages(int type) {
        // DATE_ADDED is in seconds, so the cutoff is turned from ms into s. 30 days is
        // 2,592,000,000 ms, more than an int holds, so the product is taken in long from 24L on.
        long since = (System.currentTimeMillis() - RECENT_DAYS * 24L * 60L * 60L * 1000L) / 1000L;
        return queryMedia(type, MediaStore.MediaColumns.DATE_ADDED + ">=?", new String[]{String.valueOf(since)}, false);
    }

    /**
     * Splits the list, in its order, into runs of the same day (or month, when
     * {@link AppConfig#dateViewType} is {@link AppConfig#dateViewMonth}) taken, each titled with
     * its date.
     */
    public static List<ImageGroupEntity> groupByDate(List<ImageEntity> images) {
        Context context = ApplicationHolder.getInstance().getApplication();
        // FORMAT_SHOW_YEAR keeps the same day of different years apart; the month view adds
        // FORMAT_NO_MONTH_DAY so every day of a month gives one title.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        if (AppConfig.dateViewType == AppConfig.dateViewMonth) {
            flags |= DateUtils.FORMAT_NO_MONTH_DAY;
        }
        List<ImageGroupEntity> groups = new ArrayList<>();
        ImageGroupEntity group = null;
        for (ImageEntity entity : images) {
            String title = DateUtils.formatDateTime(context, entity.getDateTaken(), flags);
            // A new group starts whenever the title differs from the previous item's, so the input
            // must already be in date order; a date that comes back later starts a second group.
            if (group == null || !title.equals(group.getTitle())) {
                group = new ImageGroupEntity();
                group.setTitle(title);
                groups.add(group);
            }
            group.getImages().add(entity);
        }
        return groups;
    }

    // ---------------------------------------------------------------- album cover

    /**
     * Makes the picture at path the album's cover; an empty path gives the album back its default
     * cover (its newest picture).
     */
    public void setAlbumCover(GroupEntity group, String path) {
        ContentValues values = new ContentValues();
        // Null in the column marks the default cover; the entity gets null too, never an empty
        // string.
        if (TextUtils.isEmpty(path)) {
            values.putNull("cover_path");
        } else {
            values.put("cover_path", path);
        }
        updateAlbumRow(group.getAlbumPath(), values);
        group.setCoverPath(TextUtils.isEmpty(path) ? null : path);
    }

    // ---------------------------------------------------------------- picker and search

    /**
     * The images of the groups in the groups' order; an image shown by two of them comes once.
     */
    public List<ImageEntity> getImages(List<GroupEntity> groups) {
        List<ImageEntity> images = new ArrayList<>();
        Set<String> paths = new HashSet<>();
        for (GroupEntity group : groups) {
            // Each group is read with its own data type, unlike getImagesByGroups, which uses one
            // type for all.
            for (ImageEntity entity : getGroupImages(group, group.getDataType())) {
                if (paths.add(entity.getPath())) {
                    images.add(entity);
                }
            }
        }
        return images;
    }

    /**
     * The gallery's pictures, newest first, under a header per day or month (the picker's
     * timeline).
     */
    public List<ImageGroupEntity> getTimelineImages() {
        return groupByDate(queryMedia(AppConfig.ALBUM_TYPE_PHOTO, null, null, false));
    }

    /**
     * The gallery's pictures and videos by the day they were taken, newest day first: one group
     * per day ({@link GroupEntity#TIME_ID}, named as {@link TimeFormat#formatDay} writes the day),
     * with its count, its newest item as cover and the first and last time taken.
     */
    public List<GroupEntity> getTimeGroups(Context context) {
        Map<String, List<ImageEntity>> days = new LinkedHashMap<>();
        // getAllImages is newest first, so days enter the LinkedHashMap newest first and each
        // day's list runs from newest to oldest.
        for (ImageEntity entity : getAllImages()) {
            // Days are keyed by their formatted text, the same text a date search entry compares
            // against.
            String day = TimeFormat.formatDay(entity.getDateTaken());
            List<ImageEntity> list = days.get(day);
            if (list == null) {
                list = new ArrayList<>();
                days.put(day, list);
            }
            list.add(entity);
        }
        List<GroupEntity> groups = new ArrayList<>();
        for (Map.Entry<String, List<ImageEntity>> day : days.entrySet()) {
            GroupEntity group = new GroupEntity(GroupEntity.TIME_ID, day.getKey());
            fillGroup(group, day.getValue());
            // Start is the day's oldest item, the list's last; end is its newest, the first.
            group.setStartTime(day.getValue().get(day.getValue().size() - 1).getDateTaken());
            group.setEndTime(day.getValue().get(0).getDateTaken());
            groups.add(group);
        }
        return groups;
    }

    /**
     * The gallery's pictures and videos by the place they were taken: one group per known
     * address ({@link GroupEntity#LOCATION_ID}, named by the address), largest first. Items
     * whose place is not known are in none.
     */
    public List<GroupEntity> getPlaceGroups() {
        Map<String, List<ImageEntity>> places = new LinkedHashMap<>();
        for (ImageEntity entity : getAllImages()) {
            String address = entity.getAddress();
            // Empty and unknown addresses form no place group.
            if (TextUtils.isEmpty(address) || ImageEntity.UNKNOWN_ADDRESS.equals(address)) {
                continue;
            }
            List<ImageEntity> list = places.get(address);
            if (list == null) {
                list = new ArrayList<>();
                places.put(address, list);
            }
            list.add(entity);
        }
        List<GroupEntity> groups = new ArrayList<>();
        for (Map.Entry<String, List<ImageEntity>> place : places.entrySet()) {
            GroupEntity group = new GroupEntity(GroupEntity.LOCATION_ID, place.getKey());
            fillGroup(group, place.getValue());
            groups.add(group);
        }
        Collections.sort(groups, new Comparator<GroupEntity>() {
            @Override
            public int compare(GroupEntity a, GroupEntity b) {
                // Most items first; the sort is stable, so places with equal counts keep the order
                // of their newest item.
                return b.getCount() - a.getCount();
            }
        });
        return groups;
    }

    /**
     * The pictures and videos that match every entry, newest first; none for no entries. A text
     * entry (type 0) matches a part of the file name, album name, day taken or address (any
     * case); a date entry (1) the day taken; a place entry (2) the address; the kind entries
     * videos (3), pictures (4) and GIFs (5).
     */
    public List<ImageEntity> getImagesMatching(List<SearchItem> entries) {
        List<ImageEntity> result = new ArrayList<>();
        // No entries gives an empty list, not the whole gallery.
        if (entries == null || entries.isEmpty()) {
            return result;
        }
        for (ImageEntity entity : getAllImages()) {
            boolean matches = true;
            for (SearchItem entry : entries) {
                // Entries are combined with AND: the first one that fails ends the check for this
                // file.
                if (!matches(entity, entry)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                result.add(entity);
            }
        }
        return result;
    }

    private static boolean matches(ImageEntity entity, SearchItem entry) {
        // A null keyword is treated as empty text.
        String keyword = entry.getKeyword() == null ? "" : entry.getKeyword();
        switch (entry.getType()) {
            case SearchItem.TYPE_DATE:
                // Compares whole day texts, so the keyword must come from TimeFormat.formatDay in
                // the same locale, as GroupAdapter's day groups supply.
                return keyword.equals(TimeFormat.formatDay(entity.getDateTaken()));
            case SearchItem.TYPE_ADDRESS:
                return keyword.equals(entity.getAddress());
            case SearchItem.TYPE_VIDEO:
                return !entity.isImage();
            case SearchItem.TYPE_PHOTO:
                return entity.isImage();
            case SearchItem.TYPE_GIF:
                return FileUtils.isGifFile(entity.getPath());
            default:
                String text = keyword.trim().toLowerCase(Locale.getDefault());
                // A blank text entry matches every file.
                if (text.isEmpty()) {
                    return true;
                }
                // The unknown-address marker is not searched, so its text cannot match.
                String address = ImageEntity.UNKNOWN_ADDRESS.equals(entity.getAddress()) ? null : entity.getAddress();
                return contains(new File(entity.getPath()).getName(), text) || contains(entity.getBucketName(), text)
                        || contains(TimeFormat.formatDay(entity.getDateTaken()), text) || contains(address, text);
        }
    }

    private static boolean contains(String value, String lowerCaseText) {
        // Both sides are lower-cased with the default locale; a null value never matches.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(lowerCaseText);
    }

    /**
     * The album folders whose name holds the text of every text entry (any case); none when no
     * entry is text.
     */
    public List<GroupEntity> getGroupsMatching(List<SearchItem> entries) {
        List<String> texts = new ArrayList<>();
        if (entries != null) {
            for (SearchItem entry : entries) {
                // Only non-blank text entries count; date, place and kind entries do not filter
                // albums.
                if (entry.getType() == SearchItem.TYPE_TEXT && !TextUtils.isEmpty(entry.getKeyword())
                        && !entry.getKeyword().trim().isEmpty()) {
                    texts.add(entry.getKeyword().trim().toLowerCase(Locale.getDefault()));
                }
            }
        }
        List<GroupEntity> result = new ArrayList<>();
        if (texts.isEmpty()) {
            return result;
        }
        // Searches only albums not excluded from the gallery, each name checked against every
        // text.
        for (GroupEntity group : getAlbumGroups(false)) {
            boolean matches = true;
            for (String text : texts) {
                if (!contains(group.getBucketName(), text)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                result.add(group);
            }
        }
        return result;
    }
}
