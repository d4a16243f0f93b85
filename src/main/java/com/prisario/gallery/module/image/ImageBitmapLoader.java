/*
 * Decodes a picture file into a bitmap with Glide and waits for the result on the calling thread.
 */
package com.prisario.gallery.module.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Loads an image into a bitmap synchronously, for work off the UI thread (printing).
 */
public class ImageBitmapLoader {

    /** Longest side of the bitmap; larger images are scaled down to fit, smaller ones stay. */
    private static final int MAX_SIZE = 2048;

    /**
     * Decodes the image (EXIF rotation applied) fitted within 2048x2048. Blocks, so it must not
     * be called on the main thread; throws when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(Context context, ImageEntity entity) throws ExecutionException, InterruptedException {
        // The application context keeps the request from being tied to an activity's lifecycle, so
        // closing a screen does not cancel it. CENTER_INSIDE only ever scales down, so a 4000x3000
        // picture comes back at about 2048x1536, while a 1000x800 one keeps its size.
        return Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(new File(entity.getPath()))
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .submit(MAX_SIZE, MAX_SIZE)
                .get();
    }
}
