/*
 * Shows and drives the player screen's default controls, reading all state from the shared
 * VideoPlayerManager instead of keeping a copy. A main-thread handler refreshes the position
 * labels and seek bar every half second while the fragment is resumed, and the @Subscribe methods
 * update the play button, title and progress when the player posts changes. User actions go to the
 * host VideoPlayActivity, its videoPlayController or the manager, and most of them ask the host to
 * keep the controls shown.
 */
package com.prisario.gallery.module.video.core.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseFragment;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.core.VideoPlayerManager;
import com.prisario.gallery.module.video.core.VideoPlayerUtil;
import com.prisario.gallery.module.video.core.event.MediaItemChangedEvent;
import com.prisario.gallery.module.video.core.event.MediaPlayStateChangedEvent;
import com.prisario.gallery.module.video.core.event.MediaPreparedEvent;
import com.prisario.gallery.module.video.util.TimeUtil;

import org.greenrobot.eventbus.Subscribe;

import photo.view.hd.gallery.R;

/**
 * The player screen's default controls: back and the video's name on top; position, seek bar,
 * length, play/pause, display mode and turning the screen below. Lives in VideoPlayActivity's
 * controller container.
 */
public class VideoControllerFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Milliseconds between progress refreshes; a shorter interval moves the seek bar more smoothly
     * but does more work on the main thread.
     */
    private static final long PROGRESS_INTERVAL = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView titleView;
    private TextView positionView;
    private TextView durationView;
    private TextView playView;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar, so the periodic refresh does not pull the thumb back
     * to the playing position.
     */
    private boolean tracking;
    /**
     * Reposts itself after every run, so it keeps going until onPause removes it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public static VideoControllerFragment newInstance() {
        return new VideoControllerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_controller;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        titleView = rootView.findViewById(R.id.video_controller_title);
        positionView = rootView.findViewById(R.id.video_controller_position);
        durationView = rootView.findViewById(R.id.video_controller_duration);
        playView = rootView.findViewById(R.id.video_controller_play);
        seekBar = rootView.findViewById(R.id.video_controller_seek);
        seekBar.setOnSeekBarChangeListener(this);
        rootView.findViewById(R.id.video_controller_back).setOnClickListener(this);
        rootView.findViewById(R.id.video_controller_display).setOnClickListener(this);
        rootView.findViewById(R.id.video_controller_rotate).setOnClickListener(this);
        playView.setOnClickListener(this);
        // Filled from the manager at once, so the controls are right before the first event or
        // refresh arrives.
        updateTitle();
        updatePlayState(VideoPlayerManager.getInstance().isPlaying());
        updateProgress();
    }

    private VideoPlayActivity host() {
        // Works only while attached to a VideoPlayActivity; any other host makes the cast throw
        // ClassCastException.
        return (VideoPlayActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting keeps a repeated onResume from starting a second loop that would
        // refresh twice as often.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(progressTask);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_controller_back) {
            // Returns early so the controls are not asked to show again after going back.
            host().onBackPressed();
            return;
        } else if (id == R.id.video_controller_play) {
            host().videoPlayController.togglePlay();
        } else if (id == R.id.video_controller_display) {
            // Cycles the display modes in order and wraps: from 3 (original), (3 + 1) % 4 gives 0
            // (fit).
            int next = (host().getPosition() + 1) % VideoPlayerUtil.DISPLAY_MODE_TITLES.length;
            host().updateDisplay(next, true, true);
        } else if (id == R.id.video_controller_rotate) {
            host().videoPlayController.toggleOrientation();
        }
        host().videoPlayController.showControls();
    }

    private void updateTitle() {
        ImageEntity item = VideoPlayerManager.getInstance().getCurrentItem();
        titleView.setText(item == null ? "" : item.getName());
    }

    private void updatePlayState(boolean playing) {
        playView.setSelected(playing);
        playView.setText(playing ? R.string.video_pause : R.string.play);
    }

    private void updateProgress() {
        // Skipped during a drag, and before initView has found the seek bar, so neither the user's
        // thumb nor a missing view is touched.
        if (tracking || seekBar == null) {
            return;
        }
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        int duration = manager.getDuration();
        // Clamped so a reported position never runs past the bar's end; before preparation the
        // duration is 0, so max and progress both become 0.
        int position = Math.min(manager.getCurrentPosition(), duration);
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        positionView.setText(TimeUtil.format(position));
        durationView.setText(TimeUtil.format(duration));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only the label follows the drag; the seek itself waits for onStopTrackingTouch, so
            // dragging does not seek on every step.
            positionView.setText(TimeUtil.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        host().videoPlayController.showControls();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before seeking so the next refresh is free to show the new position.
        tracking = false;
        VideoPlayerManager.getInstance().seekTo(seekBar.getProgress());
        host().videoPlayController.showControls();
    }

    @Subscribe
    public void onMediaPlayStateChanged(MediaPlayStateChangedEvent event) {
        updatePlayState(event.isPlaying());
    }

    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent event) {
        updateProgress();
    }

    @Subscribe
    public void onMediaItemChanged(MediaItemChangedEvent event) {
        updateTitle();
        updateProgress();
    }
}
