/*
 * Keeps a single video player for the whole app and turns its engine callbacks into event-bus
 * posts, so any screen can drive playback and follow it. A screen calls play with a view and an
 * item, which first hands the engine a surface, then records the item and opens it. Later calls
 * (pause, resume, seekTo, position and duration reads) all go straight to the one engine. The
 * engine reports preparation, play-state changes and completion back through the Listener methods,
 * and completion either loops or ends depending on the loop-mode preference.
 */
package com.prisario.gallery.module.video.core;

import android.view.View;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.core.event.MediaDisplayChangedEvent;
import com.prisario.gallery.module.video.core.event.MediaItemChangedEvent;
import com.prisario.gallery.module.video.core.event.MediaPlayStateChangedEvent;
import com.prisario.gallery.module.video.core.event.MediaPreparedEvent;
import com.prisario.gallery.module.video.core.event.VideoPlayCompleteEvent;
import com.prisario.gallery.module.video.core.surface.MediaSurface;
import com.prisario.gallery.module.video.core.surface.MediaSurfaceFactory;

import app.gallery.event.EventBus;

/**
 * The process-wide video player: which video is loaded, where it is drawn and whether it plays.
 * It outlives the screens; they follow it through the events it posts on the app's event bus
 * (display, item and play-state changes, prepared, completed). Use it on the main thread.
 */
public class VideoPlayerManager implements MediaPlayerEngine.Listener {
    /**
     * Built eagerly, so the engine exists from class load and getInstance never returns null.
     */
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    /** Loop modes, as VideoPlayPreferences stores them. */
    private static final int LOOP_OFF = 0;

    /**
     * The engine is given this manager as its listener at construction, so its callbacks arrive
     * here from the start.
     */
    private final MediaPlayerEngine player = new MediaPlayerEngine(this);
    /**
     * Set only by play(View, ImageEntity, int); the no-argument play reopens it after a failure.
     */
    private ImageEntity currentItem;

    private VideoPlayerManager() {
    }

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    public MediaPlayerEngine getPlayer() {
        return player;
    }

    /** The player's state, a MediaPlayerEngine STATE_ constant. */
    public int getState() {
        return player.getState();
    }

    /** The video loaded last; null before any. */
    public ImageEntity getCurrentItem() {
        return currentItem;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Draws on the given surface from now on. When the kind of surface changes (another screen
     * takes the video), {@link MediaDisplayChangedEvent} is posted.
     */
    public void setSurface(MediaSurface surface) {
        // Read before the surface is swapped, so the comparison sees the previous surface kind;
        // moving between two surfaces of the same kind posts nothing.
        int oldType = player.getType();
        player.setSurface(surface);
        if (oldType != surface.getType()) {
            EventBus.getInstance().post(new MediaDisplayChangedEvent(player));
        }
    }

    /**
     * Plays the video from startMs, drawn in view (see {@link MediaSurfaceFactory#forView}). The
     * player screen opened next shows its controls by itself.
     */
    public void play(View view, ImageEntity entity, int startMs) {
        setSurface(MediaSurfaceFactory.forView(view));
        // Compared by path before currentItem is overwritten: reopening the same file at a new
        // start, say from 0 to 5000 ms, posts no item change, while the first video ever or one
        // with another path does.
        boolean changed = currentItem == null || !currentItem.getPath().equals(entity.getPath());
        currentItem = entity;
        // Asked for on every call, whether or not the item changed.
        VideoPlayPreferences.getInstance().requestAutoOpen();
        player.open(entity.getPath(), startMs, true);
        if (changed) {
            EventBus.getInstance().post(new MediaItemChangedEvent());
        }
    }

    /** Plays the current video: goes on where it is, or loads it again when it failed or was let go. */
    public void play() {
        // A video that is prepared or still preparing only needs start; anything else, such as a
        // failed or released engine, is opened again, and then from 0 rather than where it
        // stopped.
        if (player.isPrepared() || player.getState() == MediaPlayerEngine.STATE_PREPARING) {
            player.start();
        } else if (currentItem != null) {
            // With no current item there is nothing to reopen, and the call does nothing.
            player.open(currentItem.getPath(), 0, true);
        }
    }

    public void pause() {
        player.pause();
    }

    /** Goes on after a pause; a video that failed or was let go stays as it is. */
    public void resume() {
        player.start();
    }

    public void seekTo(int positionMs) {
        player.seekTo(positionMs);
    }

    /** Playback position of the current video in ms. */
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /** Length of the current video in ms; 0 until it is prepared. */
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public void onPrepared(int state) {
        // Built from whatever state the engine reports, so subscribers check isReused before
        // laying out a new picture.
        EventBus.getInstance().post(MediaPreparedEvent.of(state));
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        EventBus.getInstance().post(MediaPlayStateChangedEvent.of(playing));
    }

    /**
     * With a loop mode on, the video starts over (there is one current video, so looping it and
     * looping all come to the same); otherwise {@link VideoPlayCompleteEvent} is posted.
     */
    @Override
    public void onCompletion() {
        // Any mode other than LOOP_OFF counts as looping; seeking to 0 before start replays from
        // the first frame, and no completion event is posted then.
        if (VideoPlayPreferences.getInstance().getLoopMode() != LOOP_OFF) {
            player.seekTo(0);
            player.start();
        } else {
            EventBus.getInstance().post(new VideoPlayCompleteEvent());
        }
    }
}
