/*
 * Tracks an image grid's shown images, its select mode and a selection keyed by path. The
 * selection is a LinkedHashMap, which keeps the order of picking and holds each path once. Single
 * and bulk selection, image replacement and mode changes all report through one listener: counts
 * after a real change, and the mode when it switches. getCurrentImage falls back from the last
 * pick to the first pick, then to the first shown image.
 */
package app.gallery.album;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The selection state of an image grid: the images on show, which of them are selected (in the
 * order they were picked, matched by path) and whether the grid is in select mode. It travels with
 * the images to the share and preview screens.
 */
public class ImageSelector {

    private final List<ImageEntity> images = new ArrayList<>();
    /**
     * Keyed by path, so two entities with the same path count as one selection.
     */
    private final Map<String, ImageEntity> selected = new LinkedHashMap<>();
    /**
     * The last single pick. It may later leave the map, which getCurrentImage checks for.
     */
    private ImageEntity currentImage;
    private boolean selectMode;
    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the images on show. Selected images that are no longer among them are dropped.
     */
    public void setImages(List<ImageEntity> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        // The kept map is built in the new list's order. Example: with p3 then p1 selected and new
        // images [p1, p2], only p1 is kept, the sizes differ, and the listener hears 1.
        Map<String, ImageEntity> kept = new LinkedHashMap<>();
        for (ImageEntity image : images) {
            if (selected.containsKey(image.getPath())) {
                kept.put(image.getPath(), image);
            }
        }
        // When every selected path is still shown, the old map stays and keeps its pick order; it
        // is replaced and reported only when something was lost.
        if (kept.size() != selected.size()) {
            selected.clear();
            selected.putAll(kept);
            notifyCountChanged();
        }
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    /**
     * The selected images in the order they were picked.
     */
    public List<ImageEntity> getSelected() {
        // A copy, so changing it does not change the selection.
        return new ArrayList<>(selected.values());
    }

    /**
     * The image picked last while still selected; else the first selected one; else the first
     * image on show.
     */
    public ImageEntity getCurrentImage() {
        if (currentImage != null && selected.containsKey(currentImage.getPath())) {
            return currentImage;
        }
        if (!selected.isEmpty()) {
            // The map's first entry is the earliest pick still selected.
            return selected.values().iterator().next();
        }
        return images.isEmpty() ? null : images.get(0);
    }

    public boolean isSelected(ImageEntity image) {
        return image != null && selected.containsKey(image.getPath());
    }

    public void setSelected(ImageEntity image, boolean select) {
        // Null and no-change calls return before any report.
        if (image == null || isSelected(image) == select) {
            return;
        }
        if (select) {
            selected.put(image.getPath(), image);
            // Only a single pick moves the current image; bulk selection leaves it where it was.
            currentImage = image;
        } else {
            selected.remove(image.getPath());
        }
        notifyCountChanged();
    }

    /**
     * Selects or clears every image in the list with a single count notification.
     */
    public void setSelected(List<ImageEntity> list, boolean select) {
        boolean changed = false;
        for (ImageEntity image : list) {
            if (isSelected(image) != select) {
                if (select) {
                    selected.put(image.getPath(), image);
                } else {
                    selected.remove(image.getPath());
                }
                changed = true;
            }
        }
        if (changed) {
            // The whole list gets one report, and none when nothing changed.
            notifyCountChanged();
        }
    }

    public boolean isAllSelected() {
        // An empty image list is never all selected.
        if (images.isEmpty()) {
            return false;
        }
        for (ImageEntity image : images) {
            if (!selected.containsKey(image.getPath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the list is not empty and every image in it is selected.
     */
    public boolean isAllSelected(List<ImageEntity> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (ImageEntity image : list) {
            if (!selected.containsKey(image.getPath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when something is selected and every selected image is in the collection.
     */
    public boolean isAllCollected() {
        if (selected.isEmpty()) {
            return false;
        }
        for (ImageEntity image : selected.values()) {
            if (!image.isCollected()) {
                return false;
            }
        }
        return true;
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
        // The count is not reported here; the mode report stands for the emptied selection.
        selected.clear();
        currentImage = null;
        if (listener != null) {
            listener.onSelectModeChanged(selectMode);
        }
    }

    private void notifyCountChanged() {
        if (listener != null) {
            listener.onSelectedCountChanged(selected.size());
        }
    }

    public interface SelectionListener {

        void onSelectModeChanged(boolean selectMode);

        void onSelectedCountChanged(int count);

        /**
         * Asks the host to drop its current selection.
         */
        default void clearSelection() {
        }

        /**
         * Asks the host to redraw the items (their state changed outside the grid).
         */
        default void onRefreshRequested() {
        }
    }
}
