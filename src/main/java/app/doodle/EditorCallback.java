package app.doodle;

import android.graphics.Bitmap;

/**
 * What a tool that is not tied to one host (the transform tool) needs from its host: the picture
 * to work on, and a place to hand the result to.
 */
public interface EditorCallback {

    /** The picture the tool starts from. */
    Bitmap getBitmap();

    /** Takes the tool's result as the new picture. */
    void setBitmap(Bitmap bitmap);
}
