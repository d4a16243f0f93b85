package com.prisario.gallery.module.image;

import android.app.Application;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

/**
 * Sets up image loading (Glide) for the gallery.
 */
public class ImageModule {

    /**
     * Call once from Application.onCreate, before any image is loaded. Thumbnails without
     * transparency are decoded as RGB_565, half the memory of ARGB_8888, and Glide logs errors only.
     */
    public static void init(Application application) {
        GlideBuilder builder = new GlideBuilder()
                .setLogLevel(Log.ERROR)
                .setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
        Glide.init(application, builder);
    }
}
