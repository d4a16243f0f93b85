/*
 * Names color resource ids for the editor panels, grouped by panel; each field only holds an id.
 * Several names point to the same resource, so changing one such color changes every panel that
 * uses any of its names.
 */
package app.resid;

import photo.view.hd.gallery.R;

/**
 * Color resource ids by name.
 */
public final class ColorIds {
    public static final int accent = R.color.accent;
    public static final int dialog_message = R.color.dialog_message;

    // Editor tools
    public static final int defaultPenColor = R.color.doodle_default_pen;
    public static final int tabSelected = R.color.editor_tab_selected;
    public static final int seekBarIndicator = R.color.transform_seek_indicator;
    public static final int colorPrimary = R.color.colorPrimary;

    // Editor effects (blur, frame, adjust)
    public static final int colorAccent = R.color.colorAccent;
    /**
     * colorBackground and editorBackground are the same resource; either name gives the same
     * color.
     */
    public static final int colorBackground = R.color.editor_effects_background;
    public static final int editorBackground = R.color.editor_effects_background;
    public static final int colorItemNormal = R.color.editor_item_normal;

    /**
     * Private and empty: only the constants are read, and no instance is made.
     */
    private ColorIds() {
    }
    // Fit tool (FitFragment, app/editor/panel)
    public static final int colorBorder = R.color.fit_color_border;
    public static final int colorHighlight = R.color.fit_color_highlight;
    public static final int colorPlaceholder = R.color.fit_color_placeholder;
    public static final int selectedStroke = R.color.fit_selected_stroke;
    public static final int selectedTint = R.color.fit_selected_tint;

    // Sticker and text panels.
    public static final int unselectedTint = R.color.sticker_unselected_tint;
    /**
     * color_theme (sticker_color_theme) and theme_color (picsew_theme_color) are different
     * resources despite their similar names.
     */
    public static final int color_theme = R.color.sticker_color_theme;
    public static final int colorSelected = R.color.collage_selected;
    public static final int colorNormal = R.color.collage_normal;

    // long-picture stitch and template editors
    public static final int theme_color = R.color.picsew_theme_color;
    public static final int tab_normal_color = R.color.picsew_tab_normal_color;
    public static final int filter_name_normal = R.color.picsew_filter_name_normal;
    // Multi-fit (SolnoRo) editor
    public static final int colorTextNormal = R.color.solnoro_text_normal;
    public static final int colorToolNormal = R.color.solnoro_tool_normal;
    public static final int selectedBorder = R.color.solnoro_selected_border;
    public static final int colorEmptyFrame = R.color.freestyle_empty_frame;
    /**
     * addImageBackground and colorEmptySlot share collage_add_image_background; tabNormal and
     * toolNormal share freestyle_tab_normal.
     */
    public static final int addImageBackground = R.color.collage_add_image_background;
    public static final int selectionBorder = R.color.collage_selection_border;
    public static final int defaultDoodleColor = R.color.doodle_default_pen;
    public static final int colorEmptySlot = R.color.collage_add_image_background;
    public static final int tabNormal = R.color.freestyle_tab_normal;
    public static final int pen_color = R.color.doodle_default_pen;
    /**
     * selected is freestyle_tab_selected, the selected counterpart of the freestyle_tab_normal
     * used by tabNormal.
     */
    public static final int selected = R.color.freestyle_tab_selected;
    public static final int textNormal = R.color.freestyle_text_normal;
    public static final int toolNormal = R.color.freestyle_tab_normal;

    // long-picture stitch and template editors
    public static final int colorAdjustNormal = R.color.template_adjust_normal;
    public static final int colorFilterNameNormal = R.color.template_filter_name_normal;
    public static final int selectionStroke = R.color.freestyle_selection_stroke;
    public static final int textureAddBackground = R.color.freestyle_texture_add_background;
}
