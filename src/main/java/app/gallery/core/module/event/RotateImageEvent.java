/*
 * An immutable event that holds one degree value, fixed at construction.
 */
package app.gallery.core.module.event;

/** Asks the screen showing a picture to turn it by {@link #degrees} (clockwise). */
public class RotateImageEvent {
    public final int degrees;

    public RotateImageEvent(int degrees) {
        this.degrees = degrees;
    }
}
