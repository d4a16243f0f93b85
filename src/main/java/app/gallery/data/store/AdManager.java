/*
 * Maps a gallery image entity to and from media store columns. toValues builds insert values from
 * the entity and divides its millisecond dates by 1000. fillImageEntity reads the cursor's current
 * row and multiplies the second-based dates back by 1000. It falls back to the path for bucket
 * data and to the MIME type for the media type. The private getString and getLong helpers let
 * projections lack any column, returning null or 0 instead. PROJECTION lists every column
 * fillImageEntity reads.
 */
package app.gallery.data.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import app.common.utils.PathUtils;

import java.io.File;

/**
 * Converts between media store rows and {@link ImageEntity}. (Not the ad manager: this one only
 * maps columns.) Dates are kept in milliseconds on the entity; the media store keeps date_added
 * and date_modified in seconds.
 */
public class AdManager {

    /** The media store columns an entity is filled from. */
    public static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.ORIENTATION,
            MediaStore.MediaColumns.DURATION,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
    };

    /**
     * Values for inserting the entity's file into the media store (images or videos table).
     */
    public static ContentValues toValues(ImageEntity entity) {
        ContentValues values = new ContentValues();
        String path = entity.getPath();
        values.put(MediaStore.MediaColumns.DATA, path);
        // The display name is the last part of the path, derived here rather than read from the
        // entity.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, PathUtils.getFileName(path));
        // A null or empty MIME type leaves the column out of the values instead of storing it
        // empty.
        if (!TextUtils.isEmpty(entity.getMimeType())) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, entity.getMimeType());
        }
        values.put(MediaStore.MediaColumns.SIZE, entity.getSize());
        values.put(MediaStore.MediaColumns.WIDTH, entity.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, entity.getHeight());
        // DATE_TAKEN is written unscaled, and fillImageEntity reads it unscaled too, so it stays
        // in milliseconds both ways.
        values.put(MediaStore.MediaColumns.DATE_TAKEN, entity.getDateTaken());
        // Integer division drops the sub-second part. For example, 5,999 ms is written as 5 s and
        // read back by fillImageEntity as 5,000 ms.
        values.put(MediaStore.MediaColumns.DATE_ADDED, entity.getDateAdded() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, entity.getLastModify() / 1000);
        // Only one of the two columns is written: the rotation for images, the duration for every
        // other media type.
        if (entity.isImage()) {
            values.put(MediaStore.MediaColumns.ORIENTATION, entity.getRotation());
        } else {
            values.put(MediaStore.MediaColumns.DURATION, entity.getDuration());
        }
        return values;
    }

    /**
     * Fills the entity from the cursor's current row. Missing columns leave their field as it
     * is; a missing bucket is derived from the path.
     */
    public static void fillImageEntity(Cursor cursor, ImageEntity entity) {
        // The same _ID value fills both the id and the media id, so an entity read from the store
        // starts with the two equal.
        int index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        if (index != -1) {
            entity.setId(cursor.getLong(index));
            entity.setMediaId(cursor.getLong(index));
        }
        // The path is null when the DATA column is absent or holds NULL. The bucket fallbacks
        // below then do nothing.
        String path = getString(cursor, MediaStore.MediaColumns.DATA);
        if (path != null) {
            entity.setPath(path);
        }
        index = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID);
        // A present, non-null BUCKET_ID wins and is narrowed to int. Otherwise the id is computed
        // from the parent folder, so "/sdcard/DCIM/a.jpg" uses "/sdcard/DCIM". With neither, the
        // field keeps its value.
        if (index != -1 && !cursor.isNull(index)) {
            entity.setBucketId((int) cursor.getLong(index));
        } else if (path != null && new File(path).getParent() != null) {
            entity.setBucketId(PathUtils.getBucketId(new File(path).getParent()));
        }
        // The name falls back to the parent folder's last part ("DCIM" above). It is set even when
        // still null, which overwrites any earlier value.
        String bucketName = getString(cursor, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
        if (bucketName == null && path != null && new File(path).getParentFile() != null) {
            bucketName = new File(path).getParentFile().getName();
        }
        entity.setBucketName(bucketName);
        // The MIME type is set even when the column is absent, in which case the field becomes
        // null.
        String mimeType = getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
        entity.setMimeType(mimeType);
        // A non-null MEDIA_TYPE column wins. Otherwise "video/mp4" gives MEDIA_TYPE_VIDEO and any
        // other non-null type gives MEDIA_TYPE_IMAGE. With neither, the field is unchanged.
        index = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        if (index != -1 && !cursor.isNull(index)) {
            entity.setMediaType(cursor.getInt(index));
        } else if (mimeType != null) {
            entity.setMediaType(mimeType.startsWith("video") ? ImageEntity.MEDIA_TYPE_VIDEO : ImageEntity.MEDIA_TYPE_IMAGE);
        }
        // getLong yields 0 for absent or NULL columns, so these fields are overwritten with 0
        // rather than kept. Width, height and rotation are narrowed to int.
        entity.setSize(getLong(cursor, MediaStore.MediaColumns.SIZE));
        entity.setWidth((int) getLong(cursor, MediaStore.MediaColumns.WIDTH));
        entity.setHeight((int) getLong(cursor, MediaStore.MediaColumns.HEIGHT));
        // Seconds are turned back into milliseconds, so 1,600,000,000 becomes 1,600,000,000,000.
        entity.setDateAdded(getLong(cursor, MediaStore.MediaColumns.DATE_ADDED) * 1000);
        entity.setLastModify(getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED) * 1000);
        // This is read unscaled, being in milliseconds already. The fallback below reads
        // getLastModify, so setLastModify must run before it.
        long dateTaken = getLong(cursor, MediaStore.MediaColumns.DATE_TAKEN);
        // Files without a capture date (screenshots, downloads) are dated by their last change.
        entity.setDateTaken(dateTaken > 0 ? dateTaken : entity.getLastModify());
        entity.setRotation((int) getLong(cursor, MediaStore.MediaColumns.ORIENTATION));
        entity.setDuration(getLong(cursor, MediaStore.MediaColumns.DURATION));
    }

    /**
     * This returns null both for an absent column and for a NULL value, and callers treat the two
     * alike.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    /**
     * This returns 0 for an absent column, a NULL value and a stored zero alike, so callers cannot
     * tell them apart.
     */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }
}
