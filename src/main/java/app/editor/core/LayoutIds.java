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

    private LayoutIds() {
    }
}
