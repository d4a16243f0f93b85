/*
 * Shows an album's cover in an ImageView through Glide, using the chosen cover first and the
 * album's own path otherwise.
 */
package com.prisario.gallery.module.image;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.GroupEntity;

import java.io.File;

/**
 * Loads album pictures into views.
 */
public class ImageLoader {

    /**
     * Shows an album's cover, cropped to fill the view: the cover the user set, otherwise the
     * album's own latest picture.
     */
    public static void loadGroupCover(Activity activity, GroupEntity group, ImageView imageView) {
        String path = TextUtils.isEmpty(group.getCoverPath()) ? group.getPath() : group.getCoverPath();
        if (TextUtils.isEmpty(path)) {
            // Clearing first cancels any load still pending for this view, e.g. in a reused list
            // row, so an older cover cannot show up later.
            Glide.with(activity).clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(activity).load(new File(path)).centerCrop().into(imageView);
    }
}
