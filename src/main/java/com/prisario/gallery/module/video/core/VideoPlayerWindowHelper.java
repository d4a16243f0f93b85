/*
 * Switches the player screen's window in and out of full screen by toggling the window's
 * full-screen flag together with three layout flags on the decor view. Only those three bits are
 * added or removed; every other system UI bit already set on the decor view is kept.
 */
package com.prisario.gallery.module.video.core;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Window set-up of the player screen. */
public class VideoPlayerWindowHelper {

    private VideoPlayerWindowHelper() {
    }

    /**
     * Full screen hides the status bar and lets the content reach the screen's edges; the
     * navigation bar stays, drawn over the content.
     */
    public static void setFullscreen(Activity activity, boolean fullscreen) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // These let the content lay out under the status and navigation bars without hiding the
        // navigation bar itself.
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | layoutFlags);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~layoutFlags);
        }
    }
}
