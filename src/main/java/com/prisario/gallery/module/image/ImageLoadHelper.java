/*
 * Shows one gallery item's file in an ImageView through Glide.
 */
package com.prisario.gallery.module.image;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/**
 * Loads a picture or a video's frame into a view.
 */
public class ImageLoadHelper {

    /** Shows the image (for a video, a frame of it) cropped to fill the view. */
    public static void loadImage(Activity activity, ImageEntity entity, ImageView imageView) {
        // Because the request is tied to the activity, it stops when the activity is destroyed;
        // loading into a reused view replaces that view's earlier request.
        Glide.with(activity).load(new File(entity.getPath())).centerCrop().into(imageView);
    }
}
