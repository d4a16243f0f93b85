package app.gallery.core.module.event;

/** Posted when the list a screen showed has become empty, so the screens behind it reload. */
public class DataEmptyEvent {
}
