/*
 * Pairs a surface kind with an optional Surface: the kind tells the player which screen owns the
 * output, while a null surface means nothing can be drawn yet. Instances are immutable and, with a
 * package-private constructor, are built only inside this package, as by MediaSurfaceFactory.
 */
package com.prisario.gallery.module.video.core.surface;

import android.view.Surface;

/**
 * Where the video player draws its pictures, and what kind of place that is. The kind is what
 * the player reports as its type.
 */
public class MediaSurface {
    /** No picture output: the player goes on (or waits) without a screen. */
    public static final int TYPE_DEFAULT = 0;
    /** The player screen (VideoPlayActivity); its surface may still be on the way (null). */
    public static final int TYPE_SCREEN = 1;
    /** A view inside another screen, such as a page of the picture preview. */
    public static final int TYPE_VIEW = 2;

    private final int type;
    private final Surface surface;

    MediaSurface(int type, Surface surface) {
        this.type = type;
        this.surface = surface;
    }

    public int getType() {
        return type;
    }

    /** The surface to draw on; null while there is none. */
    public Surface getSurface() {
        return surface;
    }
}
