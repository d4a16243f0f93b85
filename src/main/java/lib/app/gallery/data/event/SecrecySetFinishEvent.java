/*
 * An empty marker event whose create() just returns a fresh instance.
 */
package lib.app.gallery.data.event;

/** Posted after the security question and answer were saved. */
public class SecrecySetFinishEvent {

    public static SecrecySetFinishEvent create() {
        return new SecrecySetFinishEvent();
    }
}
