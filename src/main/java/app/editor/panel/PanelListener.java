package app.editor.panel;

/**
 * What the background pages of the fit tool report to the tab panel holding them
 * (BackgroundTabsPanel), so that only the last choice stays marked across the pages.
 */
public interface PanelListener {

    /** White was chosen on the colour page. */
    void showStickerPanel();

    /** Black was chosen on the colour page. */
    void showGroupPanel();

    /** A colour of the colour palette was confirmed. */
    void showColorPanel();

    /** A texture was confirmed. */
    void showDownloadPanel();

    /** A picture was chosen as the blurred background. */
    void clearSelection();

    /** A picture of a background group was confirmed; the group's position in the group list. */
    void selectPanelAt(int index);
}
