/*
 * Thin picking wrapper over ImageGridAdapter. setGroups and getAllImages pass straight through to
 * the grid's data, and all selection goes through the grid's own selector and select mode.
 */
package app.core.gallery.adapter;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.List;

import app.gallery.adapter.ImageGridAdapter;

/**
 * The titled image grid of {@link ImageGridAdapter} for picking images: outside select mode a tap
 * enters select mode with that image picked, instead of opening the preview.
 */
public class GalleryAdapter extends ImageGridAdapter {

    public GalleryAdapter(BaseActivity activity) {
        super(activity, null);
    }

    public void setGroups(List<ImageGroupEntity> groups) {
        setData(groups);
    }

    public List<ImageEntity> getAllImages() {
        return getImages();
    }

    /**
     * Selects or clears every image, staying in select mode.
     */
    public void selectAll(boolean select) {
        setAllSelected(select);
    }

    /**
     * Clears the selection, staying in select mode.
     */
    public void cancelSelection() {
        setAllSelected(false);
    }

    @Override
    protected void openPreview(List<ImageEntity> images, int position) {
        // The tapped image is marked before select mode starts, so the mode opens with it already
        // picked. position indexes the images list that the grid passes in.
        getSelector().setSelected(images.get(position), true);
        enterSelectMode();
    }
}
