/*
 * Wraps the engine state at the moment of preparation, and isReused lets subscribers tell a real
 * new video from a repeat. Only playing, paused and completed count as prepared; every other
 * state, idle and failed among them, marks the event reused.
 */
package com.prisario.gallery.module.video.core.event;

import com.prisario.gallery.module.video.core.MediaPlayerEngine;

/**
 * Tells that the video player has a video ready to show, made from the player's state. An event
 * made from a state with no prepared video (idle, still preparing, failed) is a reused one: it
 * brings no new picture to lay out, and the real one follows when the video is prepared.
 */
public class MediaPreparedEvent {
    private final int state;

    private MediaPreparedEvent(int state) {
        this.state = state;
    }

    /** The event for a player in state (a MediaPlayerEngine STATE_ constant). */
    public static MediaPreparedEvent of(int state) {
        return new MediaPreparedEvent(state);
    }

    public boolean isReused() {
        return state != MediaPlayerEngine.STATE_PLAYING
                && state != MediaPlayerEngine.STATE_PAUSED
                && state != MediaPlayerEngine.STATE_COMPLETED;
    }
}
