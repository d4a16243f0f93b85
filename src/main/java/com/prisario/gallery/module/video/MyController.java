/*
 * Drives a playback bar for a MediaPlayer that is handed in once it is prepared. All timing runs
 * on one main-thread Handler: progressTask refreshes the seek bar and time text every
 * PROGRESS_INTERVAL ms while playing, and hideTask hides the bar after HIDE_DELAY ms. The showing
 * flag decides what a tap on the surface does and whether progress updates restart when play
 * resumes. Until setPlayer is called, the button and the seek bar do nothing to playback. release
 * must be called when the player goes, so no posted task keeps reading it.
 */
package com.prisario.gallery.module.video;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.gallery.module.video.util.TimeUtil;

import photo.view.hd.gallery.R;

/**
 * The playback bar of the simple video player: play/pause, the position as a seek bar and as
 * text, and the length. A tap on the screen shows or hides it; shown, it hides itself after
 * {@link #HIDE_DELAY} ms while the video plays. The screen hears each show and hide to do the same
 * with its title bar.
 */
public class MyController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /** What the screen does when the bar shows or hides. */
    public interface ControllerListener {
        void show();

        void hide();
    }

    private static final long HIDE_DELAY = 3000;
    private static final long PROGRESS_INTERVAL = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View controllerLayout;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView currentText;
    private final TextView durationText;
    private MediaPlayer player;
    private ControllerListener listener;
    private boolean showing;

    /**
     * Posted by scheduleHide. It is removed when the bar hides, when the user starts dragging the
     * seek bar, or when a new delay replaces it.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reposts itself only while the video plays, so pausing stops the updates; show and
     * updatePlayState start it again.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player != null && player.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Takes the bar's views from the player's layout; a tap on the video shows or hides the bar.
     */
    public MyController(View parent) {
        controllerLayout = parent.findViewById(R.id.video_controller_layout);
        playButton = parent.findViewById(R.id.video_play_pause);
        seekBar = parent.findViewById(R.id.video_seek_bar);
        currentText = parent.findViewById(R.id.video_current_time);
        durationText = parent.findViewById(R.id.video_total_time);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        parent.findViewById(R.id.surface_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showing) {
                    hide();
                } else {
                    show();
                }
            }
        });
        // INVISIBLE rather than GONE keeps the bar's space in the layout while it is hidden.
        controllerLayout.setVisibility(View.INVISIBLE);
    }

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    /**
     * The player is ready: the bar takes its length and shows.
     */
    public void setPlayer(MediaPlayer player) {
        this.player = player;
        // The seek bar's range is the duration in ms, so its progress is the playback position in
        // ms: a 90000 ms video gives max 90000.
        seekBar.setMax(player.getDuration());
        durationText.setText(TimeUtil.format(player.getDuration()));
        show();
    }

    public void show() {
        showing = true;
        controllerLayout.setVisibility(View.VISIBLE);
        updatePlayState();
        // Removing the task before posting keeps a single progressTask chain running, however
        // often show is called.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        scheduleHide();
        if (listener != null) {
            listener.show();
        }
    }

    public void hide() {
        showing = false;
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(progressTask);
        controllerLayout.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.hide();
        }
    }

    /** Play or pause changed elsewhere: the button and the progress follow. */
    public void updatePlayState() {
        boolean playing = player != null && player.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Progress restarts only while the bar is visible, because hide removed the task and a
        // hidden bar needs no updates.
        if (playing && showing) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    /** Stops the bar's timers (the player is going). */
    public void release() {
        // A null token removes every pending hideTask and progressTask. Clearing the player makes
        // a later click or task do nothing.
        handler.removeCallbacksAndMessages(null);
        player = null;
    }

    private void scheduleHide() {
        handler.removeCallbacks(hideTask);
        // The bar hides itself only while playing; a paused bar stays up until the surface is
        // tapped.
        if (player != null && player.isPlaying()) {
            handler.postDelayed(hideTask, HIDE_DELAY);
        }
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        seekBar.setProgress(position);
        currentText.setText(TimeUtil.format(position));
    }

    @Override
    public void onClick(View v) {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        // Refreshing the play state restarts progress updates after a resume, and the hide timer
        // restarts from this click.
        updatePlayState();
        scheduleHide();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags by the user seek. The setProgress calls from updateProgress also arrive here
        // and would otherwise seek to where the video already is.
        if (fromUser && player != null) {
            player.seekTo(progress);
            currentText.setText(TimeUtil.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Cancelling the hide keeps the bar up for the whole drag; onStopTrackingTouch then gives
        // it a fresh delay.
        handler.removeCallbacks(hideTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        scheduleHide();
    }
}
