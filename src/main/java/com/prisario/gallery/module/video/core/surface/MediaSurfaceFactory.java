/*
 * Builds the three kinds of MediaSurface: the player screen's, an empty default, and one for a
 * view inside another screen. forView draws on the view only when its surface is usable at that
 * moment; a view still waiting for its surface gives a TYPE_VIEW surface holding null, which still
 * moves the player off any other kind.
 */
package com.prisario.gallery.module.video.core.surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

/** Makes the {@link MediaSurface}s handed to the video player. */
public class MediaSurfaceFactory {

    private MediaSurfaceFactory() {
    }

    /** The player screen's surface; null while the screen's TextureView has none yet. */
    public static MediaSurface forSurface(Surface surface) {
        return new MediaSurface(MediaSurface.TYPE_SCREEN, surface);
    }

    /** No picture output, for when no screen shows the video. */
    public static MediaSurface createDefault() {
        return new MediaSurface(MediaSurface.TYPE_DEFAULT, null);
    }

    /**
     * A view in another screen. A TextureView with its surface ready or a SurfaceView with a
     * valid surface is drawn on; any other view (or none) only marks where the video was started.
     */
    public static MediaSurface forView(View view) {
        Surface surface = null;
        if (view instanceof TextureView) {
            SurfaceTexture texture = ((TextureView) view).getSurfaceTexture();
            if (texture != null) {
                // A new Surface wraps the texture on each call.
                surface = new Surface(texture);
            }
        } else if (view instanceof SurfaceView) {
            Surface holderSurface = ((SurfaceView) view).getHolder().getSurface();
            // isValid excludes a holder whose surface is not created yet or has been destroyed.
            if (holderSurface != null && holderSurface.isValid()) {
                surface = holderSurface;
            }
        }
        return new MediaSurface(MediaSurface.TYPE_VIEW, surface);
    }
}
