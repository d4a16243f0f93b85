/*
 * Keeps the collage picker's picks as an ordered list that may hold the same photo several times.
 * Adds, removes and clears notify every selection listener with the position they touched. Moves
 * notify only the single order listener. getCount tells how often a photo's path occurs in the
 * list.
 */
package app.gallery.album;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ordered photo selection of the collage picker. One photo may be picked more than once. An
 * add, remove or clear is reported to the selection listeners with the position it touched (-1
 * for a clear); a reorder changes no count or badge, so it goes to the order listener alone.
 */
public class CollageSelectionManager {

    private final List<ImageEntity> selectedImages = new ArrayList<>();
    private final List<SelectionListener> listeners = new ArrayList<>();
    private OrderListener orderListener;

    public void addListener(SelectionListener listener) {
        // Registering the same listener twice has no effect; duplicates are found by equals.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setOrderListener(OrderListener orderListener) {
        this.orderListener = orderListener;
    }

    /**
     * The live selection list, in the order the editor will receive it.
     */
    public List<ImageEntity> getSelectedImages() {
        // Changes made directly to this list bypass the listeners.
        return selectedImages;
    }

    public void add(ImageEntity image) {
        selectedImages.add(image);
        // The position reported is the new last index, for example 2 when the list grows to three.
        notifyChanged(selectedImages.size() - 1);
    }

    public void remove(int position) {
        // An out-of-range position changes nothing and reports nothing.
        if (position >= 0 && position < selectedImages.size()) {
            selectedImages.remove(position);
            notifyChanged(position);
        }
    }

    public void clear() {
        selectedImages.clear();
        notifyChanged(-1);
    }

    /**
     * Moves the photo at from to to, shifting the ones between, as a drag in the strip does.
     */
    public void move(int from, int to) {
        if (from == to) {
            return;
        }
        // Adjacent swaps carry the photo one step at a time: moving from 0 to 2 in [a, b, c, d]
        // gives [b, c, a, d].
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(selectedImages, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(selectedImages, i, i - 1);
            }
        }
        if (orderListener != null) {
            orderListener.onSelectionMoved(from, to);
        }
    }

    /**
     * How many times the photo with this path is in the selection.
     */
    public int getCount(ImageEntity image) {
        int count = 0;
        for (ImageEntity selected : selectedImages) {
            // Photos are matched by path, not by object, and entries with a null path are never
            // counted.
            if (selected.getPath() != null && selected.getPath().equals(image.getPath())) {
                count++;
            }
        }
        return count;
    }

    private void notifyChanged(int position) {
        // The loop runs over a copy, so a listener may register other listeners while it is being
        // notified.
        for (SelectionListener listener : new ArrayList<>(listeners)) {
            listener.onSelectionChanged(position);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int position);
    }

    public interface OrderListener {
        void onSelectionMoved(int from, int to);
    }
}
