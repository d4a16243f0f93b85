/*
 * Connects the gesture layer, the overlay and the player. init routes taps to toggleControls and
 * double taps to togglePlay, and a single main-thread Handler runs the hideControls timer, which
 * every show and every screen turn restarts. setup stores the chosen display mode so
 * consumeBackPress can restore it after toggleOrientation. Playback state comes from the
 * VideoPlayerManager singleton, and release clears the handler and the gesture listener. init must
 * run before gestures reach the controller.
 */
package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.module.video.core.VideoPlayerManager;
import com.prisario.gallery.module.video.core.VideoPlayerUtil;
import com.prisario.gallery.module.video.core.VideoPlayerWindowHelper;

import photo.view.hd.gallery.R;

/**
 * Drives the player screen's controls: the overlay holding the controller fragment (shown on a
 * tap, hidden again a while after the last touch during playback), play and pause, volume,
 * the screen's turning and the display-mode hint.
 */
public class VideoPlayController {
    /**
     * The controls disappear this many milliseconds after being shown, unless playback is paused
     * by then.
     */
    private static final long CONTROLS_TIMEOUT = 4000L;

    private final VideoPlayActivity activity;
    private final VideoOverlayView overlayView;
    private final SurfaceOverlayView surfaceOverlayView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int orientationMode;
    /**
     * Set by toggleOrientation and cleared by consumeBackPress, so one back press undoes a manual
     * turn.
     */
    private boolean rotatedByUser;
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            // A paused video keeps its controls, so they are hidden only while playing.
            if (VideoPlayerManager.getInstance().isPlaying()) {
                overlayView.setVisibility(View.GONE);
            }
        }
    };

    public VideoPlayController(VideoPlayActivity activity, VideoOverlayView overlayView, SurfaceOverlayView surfaceOverlayView) {
        this.activity = activity;
        this.overlayView = overlayView;
        this.surfaceOverlayView = surfaceOverlayView;
    }

    /** A tap on the video shows or hides the controls; a double tap plays or pauses. */
    public void init() {
        surfaceOverlayView.setGestureListener(new SurfaceOverlayView.GestureListener() {
            @Override
            public void onTap() {
                toggleControls();
            }

            @Override
            public void onDoubleTap() {
                togglePlay();
                // The controls appear after a double tap so the new play state can be seen, and
                // the hide timer restarts.
                showControls();
            }
        });
    }

    /**
     * Turns the screen as displayMode says (VideoPlayPreferences.getDisplayMode): 0 follows the
     * device, 1 landscape, 2 portrait.
     */
    public void setup(VideoPlayActivity activity, int displayMode) {
        orientationMode = displayMode;
        // The mode is kept in orientationMode for consumeBackPress.
        activity.setRequestedOrientation(orientationFor(displayMode));
    }

    private static int orientationFor(int displayMode) {
        if (displayMode == 1) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (displayMode == 2) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // Any other mode, including 0, leaves the orientation to the system.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * The screen moved to display mode position (a VideoPlayerUtil DISPLAY_ index); with showHint
     * the mode's name is shown over the video.
     */
    public void seekTo(int position, boolean showHint) {
        // A position outside the title table shows nothing instead of throwing.
        if (showHint && position >= 0 && position < VideoPlayerUtil.DISPLAY_MODE_TITLES.length) {
            surfaceOverlayView.showHint(activity.getString(VideoPlayerUtil.DISPLAY_MODE_TITLES[position]));
        }
    }

    /** Turns the screen the other way (portrait to landscape and back), for the rotate button. */
    public void toggleOrientation() {
        rotatedByUser = true;
        // Reads the current configuration rather than the requested orientation, so the flip
        // starts from what the screen shows now.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** After the user turned the screen, back first turns it back as set up; then it is not used. */
    public boolean consumeBackPress() {
        if (rotatedByUser) {
            rotatedByUser = false;
            // Returning true tells the caller that the back press was used to turn the screen.
            activity.setRequestedOrientation(orientationFor(orientationMode));
            return true;
        }
        return false;
    }

    /** A turned screen keeps the player full screen and shows the controls for a while. */
    public void onConfigChanged(Configuration configuration) {
        // Full screen is set again after each turn.
        VideoPlayerWindowHelper.setFullscreen(activity, true);
        // Hidden controls stay hidden; visible ones get a fresh timer.
        if (overlayView.getVisibility() == View.VISIBLE) {
            scheduleHide();
        }
    }

    /** One step of media volume up or down, shown as "volume/maximum" over the video. */
    public void adjustVolume(boolean up) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        // Flag 0 changes the volume without showing the system volume panel. The new level is then
        // read back for the hint, for example 7/15.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        surfaceOverlayView.showHint(activity.getString(R.string.video_volume,
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
    }

    /** Pauses a playing video (the screen may then show its ad) or plays a paused one. */
    public void togglePlay() {
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        if (manager.isPlaying()) {
            manager.pause();
            // showNativeAd is called only on pause, never on play.
            activity.showNativeAd();
        } else {
            manager.play();
        }
    }

    /** Shows the controls (the default controller when none is there) and restarts the hide timer. */
    public void showControls() {
        overlayView.setVisibility(View.VISIBLE);
        // Adds the default controller only when the container is empty, so a controller already
        // placed there stays.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container) == null) {
            activity.showDefaultController();
        }
        scheduleHide();
    }

    public void toggleControls() {
        if (overlayView.getVisibility() == View.VISIBLE) {
            // Once the controls are hidden, no hide is left pending.
            handler.removeCallbacks(hideControls);
            overlayView.setVisibility(View.GONE);
        } else {
            showControls();
        }
    }

    private void scheduleHide() {
        // Only one hide is pending at a time, and each call pushes it back the full 4 seconds.
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, CONTROLS_TIMEOUT);
    }

    /** Stops the timers and lets go of the touch layer; the player itself goes on. */
    public void release() {
        // Passing null removes every pending callback on this handler, including hideControls.
        handler.removeCallbacksAndMessages(null);
        surfaceOverlayView.setGestureListener(null);
    }
}
