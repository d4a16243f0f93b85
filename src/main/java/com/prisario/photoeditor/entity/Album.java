/*
 * Plain data holder for one album as listed for picking: the bucket's id and display name, the
 * path of the picture used as its cover, and how many pictures it holds. It has no logic of its
 * own; whoever queries the pictures fills it through the setters, and the getters only return what
 * was set.
 */
package com.prisario.photoeditor.entity;

/**
 * One media-store bucket of pictures: its id, name, cover picture and number of pictures.
 */
public class Album {

    private long bucketId;
    private String bucketDisplayName;
    /** Path of the cover picture. */
    private String bucketPath;
    private int count;

    public long getBucketId() {
        return bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public String getBucketPath() {
        return bucketPath;
    }

    public void setBucketPath(String bucketPath) {
        this.bucketPath = bucketPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
