/*
 * Parcelable record of an album or group: an id (one of the *_ID constants or another value),
 * bucket data, counts, cover, time range, several sort keys, pin time and flags. Constructors
 * given an album path derive bucketId from it for a fixed set of ids. Whenever albumPath is set,
 * equals and hashCode key on bucketId plus albumPath, and otherwise fall back to identity. The
 * Parcel constructor and writeToParcel move all 24 fields in one fixed order, which the two must
 * keep in step.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.gallery.imageops.AppConfig;

public class GroupEntity implements Parcelable {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_HEADER = 2;

    public static final int CAMERA_ID = 1;
    public static final int FAVORITE_ID = 2;
    public static final int VIDEO_ID = 3;
    public static final int COLLAGE_ID = 4;
    public static final int DOWNLOAD_ID = 5;
    public static final int LOCATION_ID = 6;
    public static final int SCREENSHOT_ID = 7;
    public static final int TIME_ID = 8;
    public static final int SEARCH_ID = 9;
    public static final int DIVIDE_ID = 10;

    public static final int OTHER_ID = 11;
    public static final int PRIVACY_ID = 12;
    public static final int TRASH_ID = 13;

    public static final int ALL_PHOTO_ID = 14;
    public static final int RECENT_ID = 15;

    public static final int EXTRA_ID = 99;

    /**
     * The four sort keys start at 9999 and keep that value until a setter changes it.
     */
    private int sort = 9999;
    private int photoAlbumSort = 9999;
    private int videoAlbumSort = 9999;
    private int defaultSort = 9999;

    private int id;
    private int bucketId;
    private String bucketName;
    private int count;
    private int imageCount;
    private int videoCount;
    private String path;
    private String coverPath;
    private int orientation;
    private long dateTaken;
    private long lastModify;
    private boolean isSelected;
    private long size;
    private String albumPath;
    private long endTime;
    private long startTime;
    private long pinTime;
    private int albumType = 0;
    /**
     * Copied from the static AppConfig.dataType when the object is built, so later changes to that
     * setting do not reach existing groups; the Parcel constructor overwrites it.
     */
    private int dataType = AppConfig.dataType;

    private boolean isHide;

    public GroupEntity(int id, String bucketName, String albumPath) {
        setId(id);
        setBucketName(bucketName);
        setAlbumPath(albumPath);
        // Only these four ids get a bucketId here, the hashCode of the lower-cased path, so
        // "/DCIM/Camera" and "/dcim/camera" share one bucketId; albumPath must be non-null for
        // them or toLowerCase throws.
        if (id == CAMERA_ID || id == COLLAGE_ID || id == SCREENSHOT_ID || id == DOWNLOAD_ID) {
            setBucketId(albumPath.toLowerCase().hashCode());
        }
    }

    /**
     * Leaves albumPath null and bucketId 0, so equals and hashCode use object identity.
     */
    public GroupEntity(int id, String bucketName) {
        setId(id);
        setBucketName(bucketName);
    }

    public GroupEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans travel as one byte,
     * with nonzero meaning true.
     */
    protected GroupEntity(Parcel in) {
        id = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        count = in.readInt();
        imageCount = in.readInt();
        videoCount = in.readInt();
        path = in.readString();
        coverPath = in.readString();
        orientation = in.readInt();
        dateTaken = in.readLong();
        lastModify = in.readLong();
        isSelected = in.readByte() != 0;
        size = in.readLong();
        albumPath = in.readString();
        endTime = in.readLong();
        startTime = in.readLong();
        sort = in.readInt();
        photoAlbumSort = in.readInt();
        videoAlbumSort = in.readInt();
        defaultSort = in.readInt();
        pinTime = in.readLong();
        albumType = in.readInt();
        dataType = in.readInt();
        isHide = in.readByte() != 0;
    }

    /**
     * Rebuilds groups through the Parcel constructor; newArray only allocates an array of nulls.
     */
    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || GroupEntity.class != obj.getClass())
            return false;
        GroupEntity other = (GroupEntity) obj;
        // Two groups with the same bucketId but paths differing in case, such as "/DCIM/Camera"
        // and "/dcim/camera", are not equal, because the path comparison is exact; if either path
        // is null or empty, only the same instance is equal.
        if (!TextUtils.isEmpty(albumPath) && !TextUtils.isEmpty(other.albumPath)) {
            return bucketId == other.bucketId && albumPath.equals(other.albumPath);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: groups equal by path share this value, e.g. bucketId 3 and a path hash
        // of 100 give 31*3+100 = 193; with no path, the identity hash pairs with identity
        // equality.
        if (!TextUtils.isEmpty(albumPath)) {
            return 31 * bucketId + albumPath.hashCode();
        }
        return super.hashCode();
    }

    public int getId() {
        return id;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getCount() {
        return count;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public String getPath() {
        return path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public long getLastModify() {
        return lastModify;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getPhotoAlbumSort() {
        return photoAlbumSort;
    }

    public void setPhotoAlbumSort(int photoAlbumSort) {
        this.photoAlbumSort = photoAlbumSort;
    }

    public int getVideoAlbumSort() {
        return videoAlbumSort;
    }

    public void setVideoAlbumSort(int videoAlbumSort) {
        this.videoAlbumSort = videoAlbumSort;
    }

    public int getDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(int defaultSort) {
        this.defaultSort = defaultSort;
    }

    /**
     * Any positive pinTime counts as pinned; 0 or a negative value does not.
     */
    public boolean isPin() {
        return pinTime > 0;
    }

    public long getPinTime() {
        return pinTime;
    }

    public void setPinTime(long pinTime) {
        this.pinTime = pinTime;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "GroupEntity{" +
                "id=" + id +
                ", bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", count=" + count +
                ", imageCount=" + imageCount +
                ", videoCount=" + videoCount +
                ", path='" + path + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", orientation=" + orientation +
                ", dateTaken=" + dateTaken +
                ", lastModify=" + lastModify +
                ", isSelected=" + isSelected +
                ", size=" + size +
                ", albumPath='" + albumPath + '\'' +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", sort=" + sort +
                ", photoAlbumSort=" + photoAlbumSort +
                ", videoAlbumSort=" + videoAlbumSort +
                ", defaultSort=" + defaultSort +
                ", pinTime=" + pinTime +
                ", albumType=" + albumType +
                ", dataType=" + dataType +
                ", isHide=" + isHide +
                '}';
    }

    /**
     * Writes 24 fields; a new field needs a write here and a read at the same position in the
     * Parcel constructor, or every later field is read into the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(count);
        dest.writeInt(imageCount);
        dest.writeInt(videoCount);
        dest.writeString(path);
        dest.writeString(coverPath);
        dest.writeInt(orientation);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModify);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeLong(size);
        dest.writeString(albumPath);
        dest.writeLong(endTime);
        dest.writeLong(startTime);
        dest.writeInt(sort);
        dest.writeInt(photoAlbumSort);
        dest.writeInt(videoAlbumSort);
        dest.writeInt(defaultSort);
        dest.writeLong(pinTime);
        dest.writeInt(albumType);
        dest.writeInt(dataType);
        dest.writeByte((byte) (isHide ? 1 : 0));
    }
}
