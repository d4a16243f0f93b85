package app.resid;

import photo.view.hd.gallery.R;

/**
 * String resource ids by name.
 */
public final class StringIds {
    public static final int confirm_title = R.string.confirm_title;
    public static final int confirm_message = R.string.confirm_message;
    public static final int confirm_positive = R.string.confirm_positive;
    public static final int confirm_negative = R.string.confirm_negative;
    public static final int info_title = R.string.info_title;
    public static final int info_message = R.string.info_message;
    public static final int info_positive = R.string.info_positive;

    private StringIds() {
    }
}
