/*
 * Marker event with no fields; create returns a new instance each call.
 */
package app.gallery.main.module.event;

/** Posted when the set of albums shown changed (e.g. the "hide pictures" setting). */
public class AlbumChangeEvent {

    public static AlbumChangeEvent create() {
        return new AlbumChangeEvent();
    }
}
