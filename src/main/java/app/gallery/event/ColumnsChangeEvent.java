package app.gallery.event;

/** Posted after the column count of the album grids changed; album grids reset their span count. */
public class ColumnsChangeEvent {
}
