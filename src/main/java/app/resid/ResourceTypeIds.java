package app.resid;

import photo.view.hd.gallery.R;

/**
 * Resource ids of the attribute type (0x7f03xxxx).
 */
public final class ResourceTypeIds {
    /**
     * Entry index is the low 16 bits, so 0x7f030001 is entry 1.
     */
    public static final int resId7f030000 = 0x7f030000;
    public static final int resId7f030001 = 0x7f030001;
    // Editor tools
    public static final int doodleColors = R.array.doodle_colors;
    // Fit tool (ColorPanel2, ShadowColorPanel)
    public static final int firstResId = R.array.fit_background_colors;
    public static final int fitColors = R.array.fit_frame_colors;

    // long-picture stitch and template editors
    public static final int backgroundColors = R.array.picsew_background_colors;
    public static final int doodle_colors = R.array.doodle_colors;
}
