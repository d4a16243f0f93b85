/*
 * Immutable event holding one int code. It can only be built through create, because the
 * constructor is private.
 */
package lib.common.gallery.model.event;

/** Posted when a setting changed which media are shown; the code tells what changed. */
public class MediaChangeEvent {
    private final int code;

    private MediaChangeEvent(int code) {
        this.code = code;
    }

    public static MediaChangeEvent create(int code) {
        return new MediaChangeEvent(code);
    }
}
