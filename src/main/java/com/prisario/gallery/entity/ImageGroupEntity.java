/*
 * Pairs a heading with the images listed under it.
 */
package com.prisario.gallery.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled run of images, such as one day of a timeline or one folder of the vault.
 */
public class ImageGroupEntity {

    private String title;
    /**
     * Created once and handed out by getImages, so a group is filled by adding to this list in
     * place.
     */
    private final List<ImageEntity> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The group's images; the list is never null and may be added to. */
    public List<ImageEntity> getImages() {
        return images;
    }
}
