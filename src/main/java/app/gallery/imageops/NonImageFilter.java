/*
 * ListUtils filter accepting each entity whose isImage() is false; CollageSelectRunnable applies
 * it before the grid collage.
 */
package app.gallery.imageops;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.ListUtils;

class NonImageFilter implements ListUtils.Filter<ImageEntity> {
    NonImageFilter() {
    }

    @Override
    public boolean accept(ImageEntity imageEntity) {
        return !imageEntity.isImage();
    }
}
