/*
 * Holds one style resource id, the pen popup animation, under a short name; the class cannot be
 * instantiated.
 */
package app.resid;

import photo.view.hd.gallery.R;

/**
 * Style resources the editor's popups use.
 */
public final class StyleRes {
    /** Fade in and out of the pen popup. */
    public static final int popupAnimation = R.style.PenPopupAnimation;

    private StyleRes() {
    }
}
