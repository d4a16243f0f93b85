package app.resid;

import photo.view.hd.gallery.R;

/**
 * Color resource ids by name.
 */
public final class ColorIds {
    public static final int accent = R.color.accent;
    public static final int dialog_message = R.color.dialog_message;

    private ColorIds() {
    }
}
