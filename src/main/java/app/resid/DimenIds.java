/*
 * Names dimension resource ids for the panels; each field only holds an id, grouped under the
 * panel that uses it.
 */
package app.resid;

import photo.view.hd.gallery.R;

/**
 * Resource ids of the dimension type, under the names the panels use.
 */
public final class DimenIds {

    /** How far a bottom panel slides up when it expands (the sticker and text panels). */
    public static final int dimenPanelOffset = R.dimen.sticker_panel_slide_offset;

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private DimenIds() {
    }

    // long-picture stitch and template editors
    public static final int picsewItemWidth = R.dimen.picsew_item_width;
    public static final int photoStripHeight = R.dimen.picsew_photo_strip_height;
    public static final int adjust_tab_width = R.dimen.picsew_adjust_tab_width;
    public static final int edit_panel_height = R.dimen.picsew_edit_panel_height;
    public static final int itemWidth = R.dimen.collage_adjust_item_width;
    /**
     * adjustTabWidth and adjustToolWidth are both freestyle_adjust_tab_width, so tab and tool
     * items get the same width.
     */
    public static final int adjustTabWidth = R.dimen.freestyle_adjust_tab_width;
    public static final int adjustToolWidth = R.dimen.freestyle_adjust_tab_width;
}
