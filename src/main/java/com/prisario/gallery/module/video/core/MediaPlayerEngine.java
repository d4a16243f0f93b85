/*
 * Wraps a MediaPlayer in an explicit state machine: IDLE, PREPARING, PLAYING, PAUSED, COMPLETED
 * and ERROR. start, pause and seekTo check the state and call the MediaPlayer only when it is
 * prepared. open() replaces any loaded player and prepares the new one asynchronously; requests
 * made while preparing are kept in playWhenReady and startPosition and applied in onPrepared.
 * Every callback first checks that it comes from the current player, so a replaced player cannot
 * change the state. The current MediaSurface is kept across opens and handed to each new player.
 */
package com.prisario.gallery.module.video.core;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import com.prisario.gallery.module.video.core.surface.MediaSurface;
import com.prisario.gallery.module.video.core.surface.MediaSurfaceFactory;

/**
 * The video player: one {@link MediaPlayer} at a time, the surface it draws on and the state it
 * is in. {@link VideoPlayerManager} holds the only instance; the type a caller sees is the kind
 * of surface the player draws on ({@link MediaSurface}).
 */
public class MediaPlayerEngine {
    private static final String TAG = "MediaPlayerEngine";

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    /** Prepared and not playing: paused, or not started yet. */
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;

    /** Told on the main thread what the player did. */
    interface Listener {
        void onPrepared(int state);

        void onPlayStateChanged(boolean playing);

        void onCompletion();
    }

    private final Listener listener;
    private MediaPlayer mediaPlayer;
    /**
     * Kept across open calls; each new player is given this surface.
     */
    private MediaSurface surface = MediaSurfaceFactory.createDefault();
    private int state = STATE_IDLE;
    /**
     * Applied when preparation finishes; start and pause change it while PREPARING.
     */
    private boolean playWhenReady;
    /**
     * Position in ms to seek to once prepared. It is never negative, since every write clamps it
     * with Math.max(0, ...).
     */
    private int startPosition;
    private int videoWidth;
    private int videoHeight;

    MediaPlayerEngine(Listener listener) {
        this.listener = listener;
    }

    /** The kind of surface the player draws on: a {@link MediaSurface} TYPE_ constant. */
    public int getType() {
        return surface.getType();
    }

    /** One of the STATE_ constants. */
    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** Whether a video is loaded and can be started, paused and sought. */
    public boolean isPrepared() {
        return state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    /** Width of the video's picture once prepared, else 0. */
    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Loads the file and prepares it in the background; it starts at startMs, and plays at once
     * when playWhenReady. The video loaded before is let go.
     */
    void open(String path, int startMs, boolean playWhenReady) {
        release();
        this.playWhenReady = playWhenReady;
        // A negative start is clamped to 0, which means no seek: -500 becomes 0 and onPrepared
        // skips seekTo.
        this.startPosition = Math.max(0, startMs);
        videoWidth = 0;
        videoHeight = 0;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Callbacks from a player that release or a later open replaced are dropped;
                // release clears mediaPlayer before releasing it.
                if (mp != mediaPlayer) {
                    return;
                }
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                if (startPosition > 0) {
                    mp.seekTo(startPosition);
                }
                // Reads the field, not the parameter, so a start or pause called during
                // preparation decides whether playback begins.
                if (MediaPlayerEngine.this.playWhenReady) {
                    mp.start();
                    state = STATE_PLAYING;
                } else {
                    state = STATE_PAUSED;
                }
                listener.onPrepared(state);
                // Listeners always hear onPrepared and then onPlayStateChanged, with false when
                // the video waits paused.
                listener.onPlayStateChanged(state == STATE_PLAYING);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Zero sizes are ignored, so a picture size already known is not overwritten.
                if (mp == mediaPlayer && width > 0 && height > 0) {
                    videoWidth = width;
                    videoHeight = height;
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A completion after an error is ignored, so the state stays ERROR.
                if (mp != mediaPlayer || state == STATE_ERROR) {
                    return;
                }
                state = STATE_COMPLETED;
                listener.onPlayStateChanged(false);
                listener.onCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    Log.w(TAG, "playback error " + what + "/" + extra);
                    fail();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // onCompletion.
                return true;
            }
        });
        try {
            // Any exception here, such as a path that cannot be read, ends in fail() with state
            // ERROR instead of PREPARING. The player object stays in mediaPlayer until the next
            // open or release.
            player.setDataSource(path);
            player.setSurface(surface.getSurface());
            state = STATE_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + path, e);
            fail();
        }
    }

    private void fail() {
        // Only a player that was PLAYING reports a play-state change, so a listener that already
        // saw playback stop is not told again.
        boolean wasPlaying = state == STATE_PLAYING;
        state = STATE_ERROR;
        if (wasPlaying) {
            listener.onPlayStateChanged(false);
        }
    }

    /** Draws on the given surface from now on; the loaded video keeps its place. */
    void setSurface(MediaSurface surface) {
        this.surface = surface;
        // With no player, or with one in ERROR, the surface is only stored for the next open. A
        // failing setSurface is only logged, while this.surface already points at the new surface.
        if (mediaPlayer != null && state != STATE_ERROR) {
            try {
                mediaPlayer.setSurface(surface.getSurface());
            } catch (Exception e) {
                Log.w(TAG, "cannot set surface", e);
            }
        }
    }

    /** Plays the loaded video (from the start again once completed); while preparing, plays when ready. */
    void start() {
        // In IDLE or ERROR there is nothing to start, so the call does nothing.
        if (state == STATE_PREPARING) {
            playWhenReady = true;
        } else if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            mediaPlayer.start();
            state = STATE_PLAYING;
            listener.onPlayStateChanged(true);
        }
    }

    /** Pauses playback; while preparing, the video will not start by itself. */
    void pause() {
        if (state == STATE_PREPARING) {
            playWhenReady = false;
        } else if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
            listener.onPlayStateChanged(false);
        }
    }

    /**
     * Negative positions clamp to 0. While PREPARING the position waits in startPosition; in IDLE
     * or ERROR the call is dropped.
     */
    void seekTo(int positionMs) {
        if (isPrepared()) {
            mediaPlayer.seekTo(Math.max(0, positionMs));
        } else if (state == STATE_PREPARING) {
            startPosition = Math.max(0, positionMs);
        }
    }

    /** Playback position in ms; 0 when nothing is loaded. */
    public int getCurrentPosition() {
        if (isPrepared()) {
            // After completion the position reads as the full duration, so a progress bar stays at
            // its end.
            return state == STATE_COMPLETED ? getDuration() : mediaPlayer.getCurrentPosition();
        }
        return state == STATE_PREPARING ? startPosition : 0;
    }

    /** Length of the loaded video in ms; 0 when nothing is loaded. */
    public int getDuration() {
        // MediaPlayer reports -1 when the length is unknown; that is clamped to 0.
        return isPrepared() ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    /** Lets the loaded video go; the player is idle afterwards. */
    void release() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            // mediaPlayer is cleared before release, so any callback arriving during release fails
            // the identity check.
            mediaPlayer = null;
            try {
                player.release();
            } catch (Exception e) {
                Log.w(TAG, "release failed", e);
            }
        }
        // The state becomes IDLE even when nothing was loaded, which also clears an ERROR.
        state = STATE_IDLE;
    }
}
