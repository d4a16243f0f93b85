/*
 * Wraps the shared image grid in permanent picking mode, where a plain tap selects an image and a
 * long press does not.
 */
package app.common.gallery.adapter;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.gallery.adapter.ImageGridAdapter;
import app.gallery.album.ImageSelector;

/**
 * A grid of titled image groups in which every image can be picked: a tap toggles the image in
 * the shared {@link ImageSelector}, whose listener (the picker screen) then refreshes the grids.
 */
public class PictureSelectAdapter extends ImageGridAdapter {

    public PictureSelectAdapter(AddSelectPictureActivity activity, ImageSelector selector) {
        super(activity, null, selector);
    }

    /**
     * All images shown, in grid order.
     */
    public List<ImageEntity> getAllImages() {
        return getImages();
    }

    /**
     * Redraws the check marks from the selector.
     */
    public void refreshSelection() {
        // Rebinds every row with the selection payload rather than as a full change, so the base
        // adapter can tell a check-mark update from new data.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    @Override
    protected boolean isPicking() {
        // Always in picking mode, so a tap goes to the selector.
        return true;
    }

    @Override
    protected boolean selectsOnLongPress() {
        // Long press is not used for selecting, because plain taps already do it.
        return false;
    }
}
