/*
 * Wraps whatever list it is given in a single untitled group and hands that group to
 * ImageGridAdapter, so the trash grid shows one block. Taps outside select mode go to the trash
 * preview. The host activity must be a BaseGalleryActivity, because openPreview casts it.
 */
package lib.app.gallery.adapter;

import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.ImageGridAdapter;

/**
 * The grid of the recycle bin: the trashed pictures and videos in one run without headers. A tap
 * outside select mode opens them in the trash preview.
 */
public class TrashAdapter extends ImageGridAdapter {

    public TrashAdapter(BaseActivity activity) {
        super(activity, null);
    }

    /**
     * Shows the images in the given order, without date headers.
     */
    @Override
    public void setImages(List<ImageEntity> list) {
        // A new group and a new list are built on each call, so earlier contents are replaced
        // rather than appended.
        ImageGroupEntity group = new ImageGroupEntity();
        // A null list still yields one group, which is empty.
        if (list != null) {
            group.getImages().addAll(list);
        }
        List<ImageGroupEntity> groups = new ArrayList<>(1);
        groups.add(group);
        setData(groups);
    }

    @Override
    protected void openPreview(List<ImageEntity> images, int position) {
        // The cast throws ClassCastException when the host is not a BaseGalleryActivity.
        PhotoPreviewTrashActivity.launchFromGroup((BaseGalleryActivity) activity, images, position);
    }
}
