/*
 * Carries the list of removed entities to receivers. The list is kept exactly as passed, not
 * copied, and may be null.
 */
package app.gallery.core.module.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/** Posted after pictures or videos were removed from the gallery; lists drop them. */
public class DataDeleteEvent {
    private final List<ImageEntity> entities;

    public DataDeleteEvent(List<ImageEntity> entities) {
        this.entities = entities;
    }

    public List<ImageEntity> getEntities() {
        return entities;
    }
}
