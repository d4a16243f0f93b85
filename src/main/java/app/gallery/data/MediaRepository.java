/*
 * Reads and writes the private_media and private_album tables of GalleryDatabase, and deletes rows
 * from the album table, through a process-wide singleton. Each call fetches the writable database
 * anew and works on it directly. Rows of private_media are found by their path, so an entity's
 * path must equal the stored path for an update to land. Lists come back as new ImageEntity or
 * GroupEntity objects built from the rows, and several write methods also set the matching fields
 * on the entities passed in.
 */
package app.gallery.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy vault and the trash: the files the app moved into its private storage, each with
 * the gallery path it came from, plus the vault's folders. A hidden item has a hide time and,
 * if it was put into a folder, that folder's name; an item in the trash has a delete time.
 */
public class MediaRepository {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile MediaRepository instance;

    private MediaRepository() {
    }

    public static MediaRepository getInstance() {
        if (instance == null) {
            synchronized (MediaRepository.class) {
                if (instance == null) {
                    instance = new MediaRepository();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper keeps the database it opened, so repeated calls reuse one connection
        // while the helper lives.
        return GalleryDatabase.getInstance().getWritableDatabase();
    }

    /**
     * Turns each private_media row into an ImageEntity. A null selection returns every row, and no
     * matching row gives an empty list.
     */
    private List<ImageEntity> query(String selection, String[] selectionArgs, String orderBy) {
        List<ImageEntity> list = new ArrayList<>();
        Cursor cursor = getDatabase().query(GalleryDatabase.TABLE_PRIVATE_MEDIA, null, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                ImageEntity entity = new ImageEntity();
                entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                entity.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                entity.setOriginalPath(cursor.getString(cursor.getColumnIndexOrThrow("original_path")));
                entity.setPrivateAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("private_album_name")));
                entity.setBucketId(cursor.getInt(cursor.getColumnIndexOrThrow("bucket_id")));
                entity.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow("bucket_name")));
                entity.setMediaType(cursor.getInt(cursor.getColumnIndexOrThrow("media_type")));
                entity.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
                entity.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                entity.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("width")));
                entity.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
                entity.setDateTaken(cursor.getLong(cursor.getColumnIndexOrThrow("date_taken")));
                entity.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow("date_added")));
                entity.setLastModify(cursor.getLong(cursor.getColumnIndexOrThrow("last_modify")));
                entity.setRotation(cursor.getInt(cursor.getColumnIndexOrThrow("rotation")));
                entity.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                entity.setHideTime(cursor.getLong(cursor.getColumnIndexOrThrow("hide_time")));
                entity.setDeleteTime(cursor.getLong(cursor.getColumnIndexOrThrow("delete_time")));
                list.add(entity);
            }
        } finally {
            // Closed in finally, so a failing column lookup does not leave the cursor open.
            cursor.close();
        }
        return list;
    }

    /**
     * Records a file just moved into private storage (the entity's path), replacing any record
     * of that path.
     */
    public void insert(ImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("path", entity.getPath());
        values.put("original_path", entity.getOriginalPath());
        values.put("private_album_name", entity.getPrivateAlbumName());
        values.put("bucket_id", entity.getBucketId());
        values.put("bucket_name", entity.getBucketName());
        values.put("media_type", entity.getMediaType());
        values.put("mime_type", entity.getMimeType());
        values.put("size", entity.getSize());
        values.put("width", entity.getWidth());
        values.put("height", entity.getHeight());
        values.put("date_taken", entity.getDateTaken());
        values.put("date_added", entity.getDateAdded());
        values.put("last_modify", entity.getLastModify());
        values.put("rotation", entity.getRotation());
        values.put("duration", entity.getDuration());
        values.put("hide_time", entity.getHideTime());
        values.put("delete_time", entity.getDeleteTime());
        // With replace on conflict, a path already recorded loses its old row and gets a new _id.
        // A result of -1 means the insert failed, and the entity's id is then left unchanged.
        long id = getDatabase().insertWithOnConflict(GalleryDatabase.TABLE_PRIVATE_MEDIA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id != -1) {
            entity.setId(id);
        }
    }

    /** Forgets the record of the file at path (deleted, or moved back to the gallery). */
    public void deleteByPath(String path) {
        // Removes nothing when no row has that path.
        getDatabase().delete(GalleryDatabase.TABLE_PRIVATE_MEDIA, "path=?", new String[]{path});
    }

    /**
     * The items in the vault (not those in the trash), newest first: all of them, or with
     * looseOnly only those in no privacy folder (the ones a folder can take in).
     */
    public List<ImageEntity> getImages(boolean looseOnly) {
        // hide_time > 0 marks an item hidden and delete_time = 0 keeps trashed items out. With
        // looseOnly, an item in folder "A" is left out, while items whose folder name is null or
        // empty are kept.
        return query("hide_time>0 AND delete_time=0"
                + (looseOnly ? " AND (private_album_name IS NULL OR private_album_name='')" : ""), null, "hide_time DESC");
    }

    /**
     * The hidden items of the privacy folder with the given name (not those in the trash), newest
     * first.
     */
    public List<ImageEntity> queryImagesByBucket(String folderName) {
        // A null name becomes the empty string. That matches items stored with an empty folder
        // name but not those with a null one, since SQL equality never matches NULL.
        return query("hide_time>0 AND delete_time=0 AND private_album_name=?",
                new String[]{folderName == null ? "" : folderName}, "hide_time DESC");
    }

    /**
     * Puts hidden items into the privacy folder with the given name, or takes them out of any
     * folder when the name is empty; a named folder is recorded. Their files stay where they are.
     *
     * @return whether every item was updated
     */
    public boolean moveImagesToFolder(List<ImageEntity> images, String folderName) {
        if (images == null || images.isEmpty()) {
            return false;
        }
        // An empty name clears the folder: the items get "" and hideAlbum records no folder.
        String name = folderName == null ? "" : folderName;
        boolean allUpdated = renameImages(images, name);
        // The folder is recorded even when some items failed to update. A folder already recorded
        // keeps its date, order and cover.
        hideAlbum(name);
        return allUpdated;
    }

    /**
     * Renames the privacy folder the items are in: each item is recorded under the new folder
     * name. The folder's own record is renamed by {@link #updateGroupName}.
     *
     * @return whether every item was updated
     */
    public boolean renameImages(List<ImageEntity> images, String folderName) {
        if (images == null || images.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        boolean allUpdated = true;
        // One transaction for all items, committed even when some paths matched no row.
        db.beginTransaction();
        try {
            for (ImageEntity entity : images) {
                ContentValues values = new ContentValues();
                values.put("private_album_name", folderName);
                // An item's in-memory folder name changes only when its row was updated; a path
                // with no row turns the result false.
                if (db.update(GalleryDatabase.TABLE_PRIVATE_MEDIA, values, "path=?", new String[]{entity.getPath()}) > 0) {
                    entity.setPrivateAlbumName(folderName);
                } else {
                    allUpdated = false;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return allUpdated;
    }

    /**
     * Gives the privacy folder's record (creation date, sort key, cover) the new name, and the
     * folder entity too.
     */
    public void updateGroupName(GroupEntity group, String folderName) {
        ContentValues values = new ContentValues();
        values.put("name", folderName);
        // Matched by the group's current bucket name. When no folder record has that name, a new
        // record is made under the new name instead.
        if (getDatabase().update(GalleryDatabase.TABLE_PRIVATE_ALBUM, values, "name=?", new String[]{group.getBucketName()}) == 0) {
            hideAlbum(folderName);
        }
        // The entity takes the new name whether the record was renamed or newly created.
        group.setBucketName(folderName);
    }

    /** Everything in the trash, hidden or not, most recently deleted first. */
    public List<ImageEntity> getTrashImages() {
        // Includes trashed items whether or not their hide_time is set.
        return query("delete_time>0", null, "delete_time DESC");
    }

    /**
     * Puts the items into the trash (delete time now) or takes them out of it; their files stay
     * where they are.
     */
    public void setRecycled(List<ImageEntity> images, boolean recycled) {
        // All items in one call share one timestamp, and 0 takes them out of the trash.
        long deleteTime = recycled ? System.currentTimeMillis() : 0;
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ImageEntity entity : images) {
                ContentValues values = new ContentValues();
                values.put("delete_time", deleteTime);
                db.update(GalleryDatabase.TABLE_PRIVATE_MEDIA, values, "path=?", new String[]{entity.getPath()});
                // The entity's delete time is set even when its path matched no row.
                entity.setDeleteTime(deleteTime);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the new rotation in the file's row, found by path. Only the row changes; the entity
     * passed in keeps its own rotation value.
     */
    public void updateRotation(ImageEntity entity, int rotation) {
        ContentValues values = new ContentValues();
        values.put("rotation", rotation);
        getDatabase().update(GalleryDatabase.TABLE_PRIVATE_MEDIA, values, "path=?", new String[]{entity.getPath()});
    }

    /**
     * Records a new privacy folder, created now. A folder already recorded keeps its data.
     */
    public void hideAlbum(String name) {
        // Null or empty names record nothing, so clearing a folder never creates a nameless folder
        // record.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date_taken", System.currentTimeMillis());
        // Ignore on conflict keeps an existing row, so that folder's date, sort and cover stay. A
        // new folder gets sort -1 and no cover from the table defaults.
        getDatabase().insertWithOnConflict(GalleryDatabase.TABLE_PRIVATE_ALBUM, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The stored data of the privacy folders: name (as bucket name), creation date, sort key and
     * cover.
     */
    public List<GroupEntity> getGroupSortInfos() {
        List<GroupEntity> list = new ArrayList<>();
        // No order is requested, so rows come back in whatever order the database returns them.
        Cursor cursor = getDatabase().query(GalleryDatabase.TABLE_PRIVATE_ALBUM, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                GroupEntity group = new GroupEntity();
                group.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                group.setDateTaken(cursor.getLong(cursor.getColumnIndexOrThrow("date_taken")));
                group.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("sort")));
                group.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow("cover_path")));
                list.add(group);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * After whole gallery albums were hidden: forgets the app's settings of those album folders
     * (name, cover, order, pin), which are empty now.
     */
    public void deleteGroups(List<GroupEntity> groups) {
        SQLiteDatabase db = getDatabase();
        for (GroupEntity group : groups) {
            // Groups without an album path are skipped, since no settings row can be matched for
            // them.
            if (!TextUtils.isEmpty(group.getAlbumPath())) {
                db.delete(GalleryDatabase.TABLE_ALBUM, "album_path=?", new String[]{group.getAlbumPath()});
            }
        }
    }
}
