/*
 * Adapts a plain list of hidden images to ImageGridAdapter, which takes grouped data, by wrapping
 * the list in one ImageGroupEntity.
 */
package app.gallery.main.adapter;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.Collections;
import java.util.List;

import app.gallery.adapter.ImageGridAdapter;

/**
 * A flat grid of hidden images, without header rows; selection and taps work as in
 * {@link ImageGridAdapter}.
 */
public class PrivacyImageAdapter extends ImageGridAdapter {

    public PrivacyImageAdapter(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    /**
     * Shows the images (a list of {@link ImageEntity}) as one group without a title.
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setData(List images) {
        // A null list gives one empty group rather than none; the group's title is never set here.
        ImageGroupEntity all = new ImageGroupEntity();
        if (images != null) {
            all.getImages().addAll((List<ImageEntity>) images);
        }
        super.setData(Collections.singletonList(all));
    }
}
