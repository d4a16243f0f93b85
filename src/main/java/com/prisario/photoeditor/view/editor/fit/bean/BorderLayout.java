/*
 * Holds one border material's fields, filled through its setters and read through getters. The
 * getters are named differently from the fields: getDownloadUrl reads downloadPath,
 * getLayerFileName reads frame, getZipPath reads savePath and getFolderPath reads unzipPath. The
 * class only stores values and derives nothing.
 */
package com.prisario.photoeditor.view.editor.fit.bean;

/**
 * One border material of the fit tool, read from the border.xml asset by BorderLayoutLoader: a zip
 * on the material server holding a mask picture and a layer (frame) picture, its preview, and
 * where the zip is saved and unpacked.
 */
public class BorderLayout {
    /**
     * Only written through setSort; no getter reads it back.
     */
    private int sort;
    private String downloadPath;
    private String previewIcon;
    private String frame;
    private String mask;
    /**
     * The zip path and the unpack folder are set separately; nothing here derives one from the
     * other.
     */
    private String savePath;
    private String unzipPath;

    public void setSort(int sort) {
        this.sort = sort;
    }

    /** The zip's URL (relative while the loader parses, then absolute). */
    public String getDownloadUrl() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getPreviewIcon() {
        return previewIcon;
    }

    public void setPreviewIcon(String previewIcon) {
        this.previewIcon = previewIcon;
    }

    /** File name of the layer picture inside the unpacked folder. */
    public String getLayerFileName() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    /** File name of the mask picture inside the unpacked folder. */
    public String getMaskFileName() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /** Where the downloaded zip is saved. */
    public String getZipPath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /** The folder the zip is unpacked into. */
    public String getFolderPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }
}
