package app.resid;

import photo.view.hd.gallery.R;

/**
 * Drawable resource ids by name.
 */
public final class DrawableIds {
    public static final int dialog_background = R.drawable.dialog_background;
    public static final int dialog_button_background = R.drawable.dialog_button_background;

    private DrawableIds() {
    }
}
