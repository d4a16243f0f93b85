/*
 * Mutable holder for one layout entry: its position, title, path, thumbnail and description, each
 * set through its setter and read back unchanged. Lists of these, grouped by LayoutType in
 * LayoutRepository, are what LayoutFactory.pickLayout chooses from.
 */
package com.prisario.photoeditor.view.layout.model;

public class LayoutItem {
    /**
     * Position of the entry; stays 0 until setIndex is called.
     */
    private int index;
    private String title;
    private String path;
    private String thumbnail;
    private String description;

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
