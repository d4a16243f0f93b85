/*
 * Holds everything the gallery knows about one media file, whether it comes from the media store
 * or from the vault and trash records. It passes between components as a Parcelable. The Parcel
 * constructor and writeToParcel must list the same fields in the same order, and copy relies on
 * that pair to duplicate an entity. Identity is the file path alone, so equals, hashCode and
 * collections treat two records of one file as the same item. Vault and trash state are kept as
 * timestamps rather than flags, and are read through isHidden and isRecycled.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.core.fileops.model.FileModel;

/**
 * One picture or video: a row of the host's media store, or a record of the app's privacy vault
 * and trash. A vault item has a hide time, a trashed item a delete time; both keep the path the
 * file had in the gallery as original path.
 */
public class ImageEntity implements FileModel, Parcelable {

    /** Media types as the media store numbers them. */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * isImage treats any other value as an image, including one that was never set; only this
     * value marks a video.
     */
    public static final int MEDIA_TYPE_VIDEO = 3;

    /** Address of an item whose place is not known. */
    public static final String UNKNOWN_ADDRESS = "unknow_address";

    private long id;
    private long mediaId;
    private String path;
    private String targetPath;
    private String originalPath;
    private String privateAlbumName;
    private int bucketId;
    private String bucketName;
    private int albumId;
    /**
     * Defaults to image, so a record built without a type still shows as a picture.
     */
    private int mediaType = MEDIA_TYPE_IMAGE;
    private String mimeType;
    private long size;
    private int width;
    private int height;
    private long dateTaken;
    private long dateAdded;
    private long lastModify;
    private int rotation;
    private long duration;
    /**
     * Starts as the marker rather than null, and only reading a Parcel replaces it.
     */
    private String address = UNKNOWN_ADDRESS;
    private boolean collected;
    /**
     * 0 means the item is not in the vault; any positive value makes isHidden true.
     */
    private long hideTime;
    /**
     * 0 means the item is not in the trash; any positive value makes isRecycled true.
     */
    private long deleteTime;

    public ImageEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go in at the
     * same spot in both methods, or every later value is read into the wrong field.
     */
    protected ImageEntity(Parcel in) {
        id = in.readLong();
        mediaId = in.readLong();
        path = in.readString();
        targetPath = in.readString();
        originalPath = in.readString();
        privateAlbumName = in.readString();
        bucketId = in.readInt();
        bucketName = in.readString();
        albumId = in.readInt();
        mediaType = in.readInt();
        mimeType = in.readString();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        dateTaken = in.readLong();
        dateAdded = in.readLong();
        lastModify = in.readLong();
        rotation = in.readInt();
        duration = in.readLong();
        address = in.readString();
        // A boolean travels as one byte: 1 for true, 0 for false.
        collected = in.readByte() != 0;
        hideTime = in.readLong();
        deleteTime = in.readLong();
    }

    /**
     * Android looks this field up by name to rebuild an ImageEntity from a Parcel, e.g. from an
     * Intent extra.
     */
    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeLong(id);
        dest.writeLong(mediaId);
        dest.writeString(path);
        dest.writeString(targetPath);
        dest.writeString(originalPath);
        dest.writeString(privateAlbumName);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(albumId);
        dest.writeInt(mediaType);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(dateTaken);
        dest.writeLong(dateAdded);
        dest.writeLong(lastModify);
        dest.writeInt(rotation);
        dest.writeLong(duration);
        dest.writeString(address);
        dest.writeByte((byte) (collected ? 1 : 0));
        dest.writeLong(hideTime);
        dest.writeLong(deleteTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * A field-by-field duplicate, e.g. the record of a copied file before its new path is set.
     */
    public ImageEntity copy() {
        // Goes through a Parcel so every field is duplicated without listing the fields again. All
        // fields are primitives or strings, so the duplicate shares no mutable state.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds so the constructor reads what was just written rather than starting at the
            // end of the buffer.
            parcel.setDataPosition(0);
            return new ImageEntity(parcel);
        } finally {
            // Returns the Parcel to the pool in every case, including when reading throws.
            parcel.recycle();
        }
    }

    /**
     * Two entities are the same item when they point to the same file.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImageEntity)) {
            return false;
        }
        // Compares the path only: a vault record and a media store row of the same file are equal,
        // and two entities with null paths are equal too.
        return TextUtils.equals(path, ((ImageEntity) obj).path);
    }

    @Override
    public int hashCode() {
        // Hashes the path alone so it stays in line with equals.
        return path == null ? 0 : path.hashCode();
    }

    public boolean isImage() {
        return mediaType != MEDIA_TYPE_VIDEO;
    }

    /** In the privacy vault. */
    public boolean isHidden() {
        return hideTime > 0;
    }

    /** In the trash. */
    public boolean isRecycled() {
        return deleteTime > 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getPath() {
        return path;
    }

    /** The file name, the last segment of the path ("IMG_1.jpg"); null without a path. */
    public String getName() {
        // For a path with no slash, lastIndexOf gives -1, so the whole path is returned; a path
        // that ends in a slash gives an empty name.
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** Name of the privacy folder the item was hidden into; empty for the vault root. */
    public String getPrivateAlbumName() {
        return privateAlbumName;
    }

    public void setPrivateAlbumName(String privateAlbumName) {
        this.privateAlbumName = privateAlbumName;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Length of a video in milliseconds; 0 for a picture. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Never null: {@link #UNKNOWN_ADDRESS} when the place is not known. */
    public String getAddress() {
        return address;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public long getHideTime() {
        return hideTime;
    }

    public void setHideTime(long hideTime) {
        this.hideTime = hideTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }
}
