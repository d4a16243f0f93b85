package app.gallery.core.data.event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Posted after a job changed images or albums. The code tells which job: 0 trash scrub,
 * 1 favorites, 2 rename, 3 rotate, 4 move, 5 copy, 6 hide or move to trash, 7 unhide, 8 delete,
 * 10 restore.
 */
public class DataChangeEvent2 {
    /** The job's code, as listed above. */
    public final int type;
    /** The item the job made, for jobs that post one; null otherwise. */
    private ImageEntity entity;

    private DataChangeEvent2(int code) {
        this.type = code;
    }

    public static DataChangeEvent2 create(int code) {
        return new DataChangeEvent2(code);
    }

    /** The event of a job that made an item (a copy), carrying that item. */
    public static DataChangeEvent2 create(int code, ImageEntity entity) {
        DataChangeEvent2 event = new DataChangeEvent2(code);
        event.entity = entity;
        return event;
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
