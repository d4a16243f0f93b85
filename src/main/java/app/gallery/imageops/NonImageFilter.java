package app.gallery.imageops;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.CollectionUtils;

class NonImageFilter implements CollectionUtils.Condition<ImageEntity> {
    NonImageFilter() {
    }

    @Override
    public boolean test(ImageEntity imageEntity) {
        // Returns true for every entity that is not an image.
        return !imageEntity.isImage();
    }
}
