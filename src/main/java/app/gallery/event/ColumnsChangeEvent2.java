package app.gallery.event;

/** Posted after the column count of the picture grids changed; grids reset their span count. */
public class ColumnsChangeEvent2 {
}
