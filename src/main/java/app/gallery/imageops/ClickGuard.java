/*
 * Gathers small UI helpers around one shared double-tap guard. isFastClick compares the current
 * time with the last accepted click, kept in the single instance, so taps on any screen are
 * measured against each other. The remaining static methods keep no state: they fill an empty view
 * with an album name, drop keyboard focus, and pick a dialog style from the theme.
 */
package app.gallery.imageops;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.prisario.gallery.entity.GroupEntity;

import app.theme.ThemeManager;
import photo.view.hd.gallery.R;

/**
 * Guards against double taps: a click that follows the last one within {@link #MIN_INTERVAL} ms
 * counts as a repeat and is ignored by the caller.
 */
public class ClickGuard {
    /** Clicks closer together than this (ms) count as one. */
    private static final long MIN_INTERVAL = 500L;

    /**
     * There is one instance per process, and from() ignores its context and returns it too.
     */
    private static final ClickGuard INSTANCE = new ClickGuard();

    private long lastClickTime;

    private ClickGuard() {
    }

    /** The guard shared by the gallery and the editor. */
    public static ClickGuard from(Context context) {
        return INSTANCE;
    }

    /**
     * True when this click follows the previous one too closely; otherwise the click is recorded
     * and false is returned.
     */
    public static boolean isFastClick() {
        return INSTANCE.isRepeatedClick();
    }

    /** True for a click too close to the previous one; otherwise records the click. */
    private synchronized boolean isRepeatedClick() {
        long now = SystemClock.elapsedRealtime();
        // For clicks at 1000, 1300 and 1600 ms, the click at 1300 is a repeat (300 < 500) and is
        // not recorded. The click at 1600 is measured from 1000 and accepted at 600. A first
        // click, with lastClickTime still 0, is never a repeat.
        if (lastClickTime != 0L && now - lastClickTime >= 0L && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Fills the empty-state view of a list that shows the given album (its view empty_message
     * gets the album's name).
     */
    public static void bindEmptyView(View emptyView, GroupEntity group) {
        TextView message = emptyView.findViewById(R.id.empty_message);
        // Layouts without empty_message are left untouched.
        if (message != null) {
            message.setText(group.getBucketName());
        }
    }

    /**
     * Puts the screen back to plain browsing before an action: hides the soft keyboard and takes
     * the focus from the view holding it.
     */
    public static void reset(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
            focus.clearFocus();
        }
    }

    /** The dialog style of the current theme: 1 for night, 0 for day. */
    public static int getStyle(Context context) {
        return ThemeManager.getInstance().getTheme().isNightMode() ? 1 : 0;
    }
}
