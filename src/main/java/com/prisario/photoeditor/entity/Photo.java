/*
 * Value object for a photo that is passed between screens as a Parcelable, holding its path, pixel
 * size and modification time. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them (string, int, int, long), so a field added to one must be added at the
 * same place in the other. Identity is the path alone: equals and hashCode ignore size and date,
 * so the same file measured twice counts as one photo in a set.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo handed to the editor: its file and size.
 */
public class Photo implements Parcelable {

    private String path;
    private int width;
    private int height;
    private long dateModified;

    public Photo() {
    }

    protected Photo(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        dateModified = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild photos from a parcel.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    /** Two photos are the same when they are the same file. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        String otherPath = ((Photo) o).path;
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(dateModified);
    }
}
