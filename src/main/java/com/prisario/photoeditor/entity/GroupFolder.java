/*
 * Plain holder for one background group as a list shows it. folderName and bgPath name and picture
 * the group, and imagePaths lists its pictures. needDownload and needDownloadIndex mark a group
 * that is not yet on the device and say which catalogue group to fetch. It has no logic; whoever
 * builds the list fills every field.
 */
package com.prisario.photoeditor.entity;

import java.util.List;

/**
 * One group of background pictures in a background list: its name, its cover, its pictures
 * (local paths once downloaded, remote URLs before) and whether it must still be downloaded.
 */
public class GroupFolder {

    private String folderName;
    /**
     * The group's cover picture.
     */
    private String bgPath;
    private List<String> imagePaths;
    private boolean needDownload;
    /** The group's index in the catalogue's background groups, for the download dialog. */
    private int needDownloadIndex;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public int getNeedDownloadIndex() {
        return needDownloadIndex;
    }

    public void setNeedDownloadIndex(int needDownloadIndex) {
        this.needDownloadIndex = needDownloadIndex;
    }
}
