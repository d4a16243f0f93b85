/*
 * Holds one frame entry: a download URL, a preview icon URL, a local image path and a numeric
 * type, all filled in by FrameManager's parser. Equality uses type and previewIcon, and hashing
 * uses previewIcon, so lookups such as indexOf match on those fields rather than on identity.
 */
package com.prisario.photoeditor.view.editor.frame.model;

public class FrameItem {
    /* 下载路径 */
    private String downloadPath;
    /* 图片预览图 */
    private String previewIcon;
    //本地图片路径
    private String imagePath;
    //边框的类型
    private int type;

    public FrameItem() {
    }


    public String getDownloadPath() {
        return downloadPath;
    }

    public String getPreviewIcon() {
        return previewIcon;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getType() {
        return type;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && FrameItem.class == obj.getClass()) {
            FrameItem item  =  (FrameItem) obj;
            // previewIcon must be non-null here and in hashCode, because both call methods on it.
            return (type == item.type) && previewIcon.equals(item.previewIcon);
        }
        return false;
    }

    public void setPreviewIcon(String previewIcon) {
        this.previewIcon = previewIcon;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        return previewIcon.hashCode();
    }
}
