/*
 * A plain FrameLayout that serves as the container shown over the video and holds the table of
 * loop-mode titles.
 */
package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import photo.view.hd.gallery.R;

/**
 * The layer drawn over the playing video.
 */
public class VideoOverlayView extends FrameLayout {

    /**
     * Titles of the loop modes, indexed by the mode stored in VideoPlayPreferences: play once,
     * repeat the current video, play the videos in order and start over.
     */
    public static final int[] LOOP_MODE_TITLES = {
            R.string.video_loop_off, R.string.video_loop_single, R.string.video_loop_all
    };

    public VideoOverlayView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout.
     */
    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
