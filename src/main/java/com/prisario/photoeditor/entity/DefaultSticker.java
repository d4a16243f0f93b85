/*
 * Holds one entry of a sticker list, either a section title or a sticker picture as told by type.
 * equals and hashCode both use only path, so a sticker is found in a set or recent list by its
 * path alone. Two entries whose paths are both null count as equal, whatever their titles or
 * types.
 */
package com.prisario.photoeditor.entity;

/**
 * An entry of the bundled sticker list (asset sticker/default_sticker.json) and of the recent
 * stickers kept in the settings: type 0 is a section title, type 1 a sticker picture. Two stickers
 * are the same when their paths are.
 */
public class DefaultSticker {

    private int type;
    private String title;
    private String path;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultSticker)) {
            return false;
        }
        String other = ((DefaultSticker) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
