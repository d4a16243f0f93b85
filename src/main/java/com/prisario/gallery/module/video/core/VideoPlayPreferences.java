/*
 * Reads and writes the video player's loop and display settings through a private
 * SharedPreferences file that is looked up on every call, plus an in-memory auto-open flag. Both
 * stored values read as 0 until something writes them.
 */
package com.prisario.gallery.module.video.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ApplicationHolder;

/**
 * The video player's settings, kept in their own preferences file.
 */
public class VideoPlayPreferences {

    private static final String PREFS_NAME = "video_play_prefs";
    private static final String KEY_LOOP_MODE = "loop_mode";
    private static final String KEY_DISPLAY_MODE = "display_mode";

    /**
     * volatile, together with the second null check inside the lock, makes getInstance create only
     * one instance even when threads race.
     */
    private static volatile VideoPlayPreferences instance;

    /**
     * Not saved to preferences, so it is false again whenever the process restarts.
     */
    private boolean autoOpen;

    private VideoPlayPreferences() {
    }

    public static VideoPlayPreferences getInstance() {
        if (instance == null) {
            synchronized (VideoPlayPreferences.class) {
                if (instance == null) {
                    instance = new VideoPlayPreferences();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        // Uses the application from ApplicationHolder, so the settings do not depend on any
        // screen's context. The file is looked up each time, not cached.
        return ApplicationHolder.getInstance().getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The loop mode as an index into {@link com.prisario.gallery.module.video.play.view.VideoOverlayView#LOOP_MODE_TITLES};
     * 0 (play once) until the user picks another.
     */
    public int getLoopMode() {
        return getPrefs().getInt(KEY_LOOP_MODE, 0);
    }

    public void setLoopMode(int loopMode) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getLoopMode that follows already sees the new value.
        getPrefs().edit().putInt(KEY_LOOP_MODE, loopMode).apply();
    }

    /**
     * How the player screen is turned: 0 follows the device, 1 landscape, 2 portrait
     * (see VideoPlayController.setup).
     */
    public int getDisplayMode() {
        return getPrefs().getInt(KEY_DISPLAY_MODE, 0);
    }

    /**
     * Whether the player screen opens its controls by itself: set when a video is started from
     * a list ({@link #requestAutoOpen()}), kept in memory only and cleared once the screen read it.
     */
    public boolean isAutoOpen() {
        return autoOpen;
    }

    public void requestAutoOpen() {
        autoOpen = true;
    }

    public void clearAutoOpen() {
        autoOpen = false;
    }
}
