/*
 * Gives short names to the layout resources that the editor panels inflate, grouped by the panel
 * that uses them.
 */
package app.editor.core;

import photo.view.hd.gallery.R;

/**
 * Layout resources of the editor panels (0x7f0dxxxx).
 */
public final class LayoutIds {

    // Fit tool, shadow tab (ColorTabPanel)
    public static final int fitTabPanel = R.layout.fit_shadow_tab_panel;
    public static final int fitSeekBarPage = R.layout.fit_shadow_seek_page;
    public static final int fitColorPage = R.layout.fit_shadow_color_page;
    public static final int colorItem = R.layout.fit_shadow_color_item;

    // Free collage: the picture outline colours (FreeStyleColorPanel)
    public static final int freeStyleColorPanel = R.layout.freestyle_color_panel;

    // Free collage: doodle (DoodlePanel)
    public static final int doodlePanel = R.layout.freestyle_doodle_panel;
    public static final int doodleColorItem = R.layout.freestyle_doodle_color_item;
    public static final int doodleToolItem = R.layout.freestyle_doodle_tool_item;

    // Free collage: adjustments of every picture (FreeStyleOptionPanel)
    public static final int freeStyleAdjustPanel = R.layout.freestyle_adjust_panel;

    // Free collage: the picture panel's filter lists (FreeStylePanel)
    public static final int freestyleCategoryItem = R.layout.freestyle_category_item;
    public static final int freestyleFilterItem = R.layout.freestyle_filter_item;

    /**
     * Constants only; the class is never instantiated.
     */
    private LayoutIds() {
    }
    /**
     * These underscore-named IDs point at the collage_ doodle layouts. They are separate from the
     * freestyle_ doodle IDs above, which use the same words in camelCase, and using the wrong set
     * inflates the other panel's layout.
     */
    public static final int doodle_panel = R.layout.collage_doodle_panel;
    public static final int doodle_color_item = R.layout.collage_doodle_color_item;
    public static final int doodle_tool_item = R.layout.collage_doodle_tool_item;
}
