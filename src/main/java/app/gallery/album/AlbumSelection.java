/*
 * Holds an album grid's select mode and an ordered list of the albums picked, and reports changes
 * to a single listener. Picks, clears and replacements report the new count. Entering or leaving
 * select mode empties the list and reports only the mode.
 */
package app.gallery.album;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection state of an album grid: whether it is in select mode and which albums are
 * selected, in the order they were picked. The listener hears every change of the count and of
 * the mode.
 */
public class AlbumSelection {

    private final List<GroupEntity> selected = new ArrayList<>();
    private boolean selectMode;
    /**
     * Only one listener is held, so a later addListener call replaces the earlier one.
     */
    private AlbumListListener listener;

    public void addListener(AlbumListListener listener) {
        this.listener = listener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Enters or leaves select mode. Either way the selection starts empty.
     */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        // No count is reported for this clear; the mode report stands for both.
        selected.clear();
        if (listener != null) {
            listener.onSelectModeChanged(selectMode);
        }
    }

    /**
     * A copy of the selected albums.
     */
    public List<GroupEntity> getSelectedGroups() {
        return new ArrayList<>(selected);
    }

    public boolean isSelected(GroupEntity group) {
        // Albums are matched by their equals, through List.contains.
        return selected.contains(group);
    }

    public void setSelected(GroupEntity group, boolean select) {
        // Null and no-change calls return early, so the listener hears only real changes.
        if (group == null || selected.contains(group) == select) {
            return;
        }
        if (select) {
            selected.add(group);
        } else {
            selected.remove(group);
        }
        notifyCountChanged();
    }

    /**
     * Makes the list the whole selection.
     */
    public void setSelectedGroups(List<GroupEntity> groups) {
        // The list is copied in as given, and the count is reported even if it did not change.
        selected.clear();
        selected.addAll(groups);
        notifyCountChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyCountChanged();
    }

    private void notifyCountChanged() {
        if (listener != null) {
            listener.onSelectCountChanged(selected.size());
        }
    }

    /**
     * The album-selection listener (count, then mode), as the pages name it.
     */
    public interface AlbumListListener extends app.gallery.core.helper.select.AlbumListListener {
    }
}
