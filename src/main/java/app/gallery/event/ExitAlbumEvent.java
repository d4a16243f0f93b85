package app.gallery.event;

/** Asks the open album screens to close. */
public class ExitAlbumEvent {
}
