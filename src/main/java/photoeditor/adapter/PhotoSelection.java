/*
 * Holds the ordered list of photos the user has picked, where the same photo may appear more than
 * once. After every add, replace, clear or removal it reports the new size to one optional
 * listener. Photos are matched by path, not by object identity. getPhotos returns the live list
 * itself, so adapters that keep a reference to it see later changes without copying.
 */
package photoeditor.adapter;

import com.prisario.photoeditor.entity.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoSelection {

    private final ArrayList<Photo> selectedPhotos = new ArrayList<>();

    private SelectionListener listener;

    private void notifyChanged() {
        if (listener != null) {
            listener.onCountChanged(selectedPhotos.size());
        }
    }

    public void addPhoto(Photo photo) {
        selectedPhotos.add(photo);
        notifyChanged();
    }

    public void setPhotos(ArrayList<Photo> photos) {
        selectedPhotos.clear();
        selectedPhotos.addAll(photos);
        notifyChanged();
    }

    public void clear() {
        selectedPhotos.clear();
        notifyChanged();
    }

    public ArrayList<Photo> getPhotos() {
        return selectedPhotos;
    }

    public int countOf(Photo photo) {
        int count = 0;
        for (Photo p : selectedPhotos) {
            if (p.getPath().equals(photo.getPath()))
                count++;
        }
        return count;
    }

    /**
     * Walks the selected photos in order and, for each one, adds every available photo with the
     * same path. The result keeps the selection order but holds the available objects, and
     * selected photos with no match drop out. Example: selected paths [a, b] and available [b, c]
     * give [b].
     */
    public void keepMatching(List<Photo> available) {
        ArrayList<Photo> matched = new ArrayList<>();
        for (Photo selected : selectedPhotos) {
            for (Photo candidate : available) {
                if (selected.getPath().equals(candidate.getPath()))
                    matched.add(candidate);
            }
        }
        setPhotos(matched);
    }

    public void removeAt(int index) {
        selectedPhotos.remove(index);
        notifyChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onCountChanged(int count);
    }

    /**
     * Moves the item at fromPosition to toPosition by swapping it with one neighbour at a time,
     * which shifts the items in between by one place. Example: [A,B,C,D] moved from 0 to 2 gives
     * [B,C,A,D]. The size does not change, so the listener is not called.
     */
    public void reorder(int fromPosition, int toPosition) {
        if (fromPosition == 0 && toPosition == 0) {
            return;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(selectedPhotos, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(selectedPhotos, i, i - 1);
            }
        }
    }
}
