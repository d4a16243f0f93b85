/*
 * Two callbacks with no return value, so an implementer reacts to count changes and to mode
 * changes separately.
 */
package app.gallery.core.helper.select;

/**
 * Listener of an album (group) selection: the number selected and entering or leaving select
 * mode.
 */
public interface AlbumListListener {

    void onSelectCountChanged(int count);

    void onSelectModeChanged(boolean selectMode);
}
