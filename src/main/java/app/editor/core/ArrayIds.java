/*
 * Holds array resource IDs for the editor panels under short names, so the panels refer to them
 * through this class.
 */
package app.editor.core;

import photo.view.hd.gallery.R;

/**
 * Array resources of the editor panels (0x7f03xxxx).
 */
public final class ArrayIds {

    // Fit tool, shadow colours (ColorTabPanel)
    public static final int colors = R.array.fit_shadow_colors;

    // Free collage: doodle pen colours (DoodlePanel)
    public static final int doodleColors = R.array.doodle_colors;

    /**
     * Constants only; the class is never instantiated.
     */
    private ArrayIds() {
    }
}
