/*
 * Wraps one MediaPlayer for the cut screen and keeps playback inside a kept range, reporting load,
 * play state and position to a single listener on the main thread. setEntity builds a fresh player
 * and prepares it asynchronously; until onPrepared sets prepared, play, pause and seekTo do
 * nothing. While playing, a handler task polls the position every 30 ms, reports it and, at the
 * end position, pauses and jumps back to start; natural completion does the same. release frees
 * the player and drops the listener when the screen goes away.
 */
package com.prisario.gallery.module.video.cut;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Plays one video within a start and end position (milliseconds) for the cut screen. Playback
 * stops at the end position and goes back to the start.
 */
public class PlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Hears the player. All calls come on the main thread.
     */
    public interface Listener {

        /** The video is ready to play. */
        void onVideoLoaded(ImageEntity entity);

        void onPlayStateChanged(boolean isPlaying);

        /** The playback position in milliseconds, reported while playing. */
        void onProgressChanged(int progress);
    }

    /** How often the position is reported while playing. */
    private static final long PROGRESS_INTERVAL = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stops itself by not reposting once the player is gone or paused, so play must post it again
     * to restart polling.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            // An end of 0 means no limit, and then only natural completion stops playback.
            if (end > 0 && position >= end) {
                // The end of the kept range: stop there and be ready to play it again.
                pause();
                seekTo(start, false);
                notifyProgress(start);
                return;
            }
            notifyProgress(position);
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private MediaPlayer player;
    private Listener listener;
    private ImageEntity entity;
    private boolean prepared;
    /**
     * Both in ms from the video's start; play and the progress task read them afresh on every
     * call, so a new range takes effect at once.
     */
    private int start;
    private int end;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Opens the video; the listener hears onVideoLoaded once it can play. */
    public void setEntity(ImageEntity entity) {
        this.entity = entity;
        // Releasing first means a second setEntity never leaves the previous player running or
        // preparing.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        start = 0;
        // The stored duration is only a first guess; onPrepared corrects it from the player.
        end = (int) entity.getDuration();
        try {
            player.setDataSource(entity.getPath());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isPlaying() {
        // prepared is checked first, since the player is null before setEntity and after release.
        return prepared && player.isPlaying();
    }

    /** Plays from the current position, or from the start when outside the kept range. */
    public void play() {
        if (!prepared || player.isPlaying()) {
            return;
        }
        int position = player.getCurrentPosition();
        // Example with start 2000 and end 8000: a position of 500 or 8000 jumps to 2000 before
        // starting, while 5000 plays on from there.
        if (position < start || (end > 0 && position >= end)) {
            seekTo(start, false);
        }
        player.start();
        // Removed before posting so repeated play calls never run two polling loops at once.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        notifyPlayState(true);
    }

    public void pause() {
        handler.removeCallbacks(progressTask);
        if (prepared && player.isPlaying()) {
            player.pause();
            notifyPlayState(false);
        }
    }

    public void toggle() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Shows the frame at the position (milliseconds). With play false the player is paused
     * there, so the frame stays on screen while the user drags.
     */
    public void seekTo(int position, boolean play) {
        if (!prepared) {
            return;
        }
        if (!play) {
            pause();
        }
        // SEEK_CLOSEST, from API 26, lands on the exact frame; older versions use the plain seek,
        // which may land on a nearby frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        } else {
            player.seekTo(position);
        }
        if (play) {
            play();
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        releasePlayer();
        listener = null;
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void notifyPlayState(boolean playing) {
        if (listener != null) {
            listener.onPlayStateChanged(playing);
        }
    }

    private void notifyProgress(int position) {
        if (listener != null) {
            listener.onProgressChanged(position);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The store's duration may be missing or rounded: the player's own is the real one.
        if (end <= 0 || end > mp.getDuration()) {
            end = mp.getDuration();
        }
        if (listener != null) {
            listener.onVideoLoaded(entity);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion means the file ended before the end position was reached; the same rewind as
        // at the end of the range follows.
        handler.removeCallbacks(progressTask);
        notifyPlayState(false);
        seekTo(start, false);
        notifyProgress(start);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        prepared = false;
        notifyPlayState(false);
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }
}
