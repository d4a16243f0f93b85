/*
 * Owns one MediaPlayer for the life of a layout. build() must run first: it finds the views,
 * creates the MyController that setController later configures, and starts asynchronous
 * preparation. onPrepared then attaches the surface if it already exists, sizes it, starts
 * playback and hands the player to the bar. Surface callbacks attach and detach the display as the
 * SurfaceView comes and goes, and the detach-from-window listener releases everything once.
 */
package com.prisario.gallery.module.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lb.library.ToastUtils;

import photo.view.hd.gallery.R;

/**
 * Plays one video into the SurfaceView of a player layout, with {@link MyController} as its
 * playback bar. {@link #build()} opens the video; it starts once prepared, the surface size
 * following the video's aspect ratio. The player is released when the layout leaves the window.
 * Subclasses hear the end of playback in {@link #onPlaybackCompleted()}.
 */
public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    private final View parent;
    private final Context context;
    private final Uri uri;
    private SurfaceView surfaceView;
    private MediaPlayer player;
    private MyController controller;
    private boolean prepared;
    /**
     * Set only when pause() stopped playback, so resume() restarts what the screen paused and not
     * a pause the user chose on the bar.
     */
    private boolean pausedByScreen;
    /**
     * Makes release run only once and keeps the surface callbacks away from a released player.
     */
    private boolean released;

    public VideoPlayer(View parent, Context context, Uri uri) {
        this.parent = parent;
        this.context = context;
        this.uri = uri;
    }

    /**
     * Makes the player and its bar and opens the video.
     */
    public VideoPlayer build() {
        surfaceView = parent.findViewById(R.id.video_surface);
        controller = new MyController(parent);
        surfaceView.getHolder().addCallback(this);
        // Leaving the window is the only trigger for release; nothing else here frees the
        // MediaPlayer.
        parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                release();
            }
        });
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setDataSource goes through the same path as a playback error, so the user
            // sees the message and onPlaybackCompleted runs.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        return this;
    }

    /**
     * Must follow build(), which creates the controller that this call configures.
     */
    public VideoPlayer setController(MyController.ControllerListener listener) {
        controller.setListener(listener);
        return this;
    }

    public boolean isPlaying() {
        // Checks prepared first, so MediaPlayer.isPlaying is only asked once preparation has
        // finished.
        return prepared && player != null && player.isPlaying();
    }

    /** The screen went to the background: playback pauses. */
    public void pause() {
        if (isPlaying()) {
            player.pause();
            pausedByScreen = true;
            controller.updatePlayState();
        }
    }

    /** The screen came back: playback paused by {@link #pause()} goes on. */
    public void resume() {
        if (pausedByScreen && prepared && player != null) {
            pausedByScreen = false;
            player.start();
            controller.updatePlayState();
        }
    }

    /** Playback reached the end. */
    public void onPlaybackCompleted() {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The surface may not exist yet when preparation finishes; in that case surfaceCreated
        // attaches it later.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            mp.setDisplay(surfaceView.getHolder());
        }
        fitSurface(mp.getVideoWidth(), mp.getVideoHeight());
        mp.start();
        controller.setPlayer(mp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        controller.updatePlayState();
        onPlaybackCompleted();
    }

    /**
     * A video that can't be played: says so and ends like a finished playback.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtils.show(context, R.string.video_play_error);
        onPlaybackCompleted();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and onPlaybackCompleted runs only once.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        fitSurface(width, height);
    }

    /**
     * Scales the surface to the largest size that fits the parent with the video's aspect ratio.
     * It does nothing until the parent is laid out and the video size is known.
     */
    private void fitSurface(int videoWidth, int videoHeight) {
        int width = parent.getWidth();
        int height = parent.getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // Compares aspect ratios by cross-multiplying. A 1920x1080 parent with a 1080x1920 video
        // gives 1920*1920 > 1080*1080, so height is 1080 and width is 1080*1080/1920 = 607
        // (integer division truncates). A 1080x1920 parent with a 1920x1080 video takes the else
        // branch: width 1080, height 607.
        if (width * videoHeight > height * videoWidth) {
            params.height = height;
            params.width = height * videoWidth / videoHeight;
        } else {
            params.width = width;
            params.height = width * videoHeight / videoWidth;
        }
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface recreated when the screen comes back is reattached here.
        if (player != null && !released) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null && !released) {
            // Detaching the display before the surface is destroyed stops the player from drawing
            // into a dead surface.
            player.setDisplay(null);
        }
    }

    private void release() {
        if (released) {
            return;
        }
        released = true;
        // The controller's timers stop before the player is released, so no posted task reads it
        // afterwards.
        controller.release();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
