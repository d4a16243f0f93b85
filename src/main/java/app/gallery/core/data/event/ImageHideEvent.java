/*
 * Wraps a list of images in an event built only through create.
 */
package app.gallery.core.data.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/** Posted by the search with the images that came into its results since the last search. */
public class ImageHideEvent {

    private final List<ImageEntity> images;

    private ImageHideEvent(List<ImageEntity> images) {
        this.images = images;
    }

    public static ImageHideEvent create(List<ImageEntity> images) {
        // A null list becomes a new empty list, so the event never holds null; a given list is
        // kept as is, not copied.
        return new ImageHideEvent(images == null ? new ArrayList<ImageEntity>() : images);
    }
}
