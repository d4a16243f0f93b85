/*
 * Carries the added entities to receivers. The list is stored as passed, so its order and any
 * later changes to it are the caller's.
 */
package app.gallery.core.module.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/** Posted after new pictures or videos were added to the gallery (newest first). */
public class DataInsertEvent {
    private final List<ImageEntity> entities;

    public DataInsertEvent(List<ImageEntity> entities) {
        this.entities = entities;
    }

    public List<ImageEntity> getEntities() {
        return entities;
    }
}
