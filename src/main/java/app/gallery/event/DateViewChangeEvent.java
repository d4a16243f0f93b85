package app.gallery.event;

/** Posted after the timeline grouping (by day or by month) changed; grids group again. */
public class DateViewChangeEvent {
}
