/*
 * Sets up Glide once for the whole app and turns media store changes into app events. init
 * installs the Glide options first and then registers the observer that posts a DataChangeEvent
 * for each change.
 */
package com.prisario.gallery.module.image;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import app.gallery.main.module.event.DataChangeEvent;
import app.module.gallery.logic.event.EventManager;

/**
 * Sets up image loading (Glide) for the gallery and follows the media store for it.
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
        // Makes these settings the app-wide Glide instance, which every later Glide.with call in
        // the app uses.
        Glide.init(application, builder);
        watchMediaStore(application);
    }

    /**
     * Every change of the external media store (this app's or another's) posts a DataChangeEvent
     * on the main thread, so the open lists load again.
     */
    private static void watchMediaStore(Application application) {
        // MediaStore.AUTHORITY plus "/external" names the root of shared storage. Passing true
        // below also reports changes to any row under it, such as a single image or video.
        Uri external = Uri.parse("content://" + MediaStore.AUTHORITY + "/external");
        application.getContentResolver().registerContentObserver(external, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        EventManager.getInstance().post(new DataChangeEvent());
                    }
                });
    }
}
