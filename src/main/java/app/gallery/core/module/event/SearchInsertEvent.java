/*
 * Carries the added result items as the very list given to the constructor, not a copy.
 * getEntities returns that same list.
 */
package app.gallery.core.module.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/** Posted after new items were added to the results a search screen shows (newest first). */
public class SearchInsertEvent {
    private final List<ImageEntity> entities;

    public SearchInsertEvent(List<ImageEntity> entities) {
        this.entities = entities;
    }

    public List<ImageEntity> getEntities() {
        return entities;
    }
}
