/*
 * A fieldless marker event; create() returns a new instance per post.
 */
package app.gallery.event;

/** Posted when the "show SD card logo" setting changed. */
public class SdLogoChangeEvent {

    public static SdLogoChangeEvent create() {
        return new SdLogoChangeEvent();
    }
}
