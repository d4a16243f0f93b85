package app.gallery.main.module.event;

/** Tells subscribers that the media data changed and lists must be loaded again. */
public class DataChangeEvent {
}
