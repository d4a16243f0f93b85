/*
 * Holds the metadata of one image being saved. ImageSaver.createAttributes fills it, and
 * buildContentValues and both output targets read it. Fields are plain and mutable with no checks,
 * and any string left unset stays null.
 */
package com.prisario.photoeditor.manager.export;

public class SaveAttributes {

    private String fileName;
    private String mimeType;
    /**
     * Bitmap width and height in pixels, written to the MediaStore WIDTH and HEIGHT columns.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Milliseconds from System.currentTimeMillis, also used by buildContentValues as the modified
     * date.
     */
    private long dateAdded;
    /**
     * Directory relative to its storage volume root, used on Android 10 and later.
     */
    private String relativePath;
    /**
     * Full file path: the file written before Android 10, the basis for choosing the volume on
     * later versions, and the path reported to listeners.
     */
    private String absolutePath;

    public String getAbsolutePath() {
        return absolutePath;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    @Override
    public String toString() {
        return "SaveAttributes{" +
                "fileName='" + fileName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", bitmapWidth=" + bitmapWidth +
                ", bitmapHeight=" + bitmapHeight +
                ", dateAdded=" + dateAdded +
                ", relativePath='" + relativePath + '\'' +
                ", absolutePath='" + absolutePath + '\'' +
                '}';
    }
}
