/*
 * Holds process-wide static state for start-up and the ad gates. init asks AdManager to load at
 * most once per process. The splash and action gates run their callbacks before they return, so
 * completion is synchronous for callers. A static flag records whether the next editor or collage
 * screen was reached from the main screen.
 */
package app.gallery.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.core.module.ad.AdManager;

/**
 * Start-up and ad gates of the app: prepares the ads at process start, shows the splash ad on the
 * welcome screen and the interstitial before the editor, collage and video-cut screens. The ad
 * stand-in shows no ads, so every gate goes on at once as after a closed ad.
 */
public class AppInitializer {
    /**
     * Static, so the guard lasts as long as the process.
     */
    private static boolean initialized;
    private static boolean launchedFromMain;

    /** Prepares the ads once per process; later calls do nothing. */
    public static void init(Context context) {
        if (!initialized) {
            initialized = true;
            AdManager.getInstance().load();
        }
    }

    /** Starts the ad layer's foreground tracking; the app-open ad comes through MyApplication. */
    public static void start(Context context) {
        init(context);
    }

    /** Shows the splash ad, then runs onDone once the ad is closed (at once: there is no ad). */
    public static void showSplashAd(Activity activity, Runnable onDone) {
        // The callback runs on the calling thread before this method returns.
        onDone.run();
    }

    /**
     * Runs the action after the interstitial ad. The interstitial stand-in shows nothing, so the
     * action runs at once.
     *
     * @param skipAd true to run the action without the interstitial
     */
    public static void runAction(BaseActivity activity, boolean skipAd, Runnable action) {
        // The interstitial is requested only when skipAd is false; in both cases the action runs
        // right after, on the calling thread.
        if (!skipAd) {
            AdManager.getInstance().showInterstitial();
        }
        action.run();
    }

    /**
     * Notes a screen opened straight from another app's intent (not through the main screen):
     * the editor or collage screen it leads to was not opened from the main screen.
     */
    public static void handleIntent(Intent intent) {
        // The intent's contents are never read; any call clears the flag.
        setLaunchedFromMain(false);
    }

    /** Marks that the next editor or collage screen was opened from the main screen. */
    public static void setLaunchedFromMain(boolean fromMain) {
        launchedFromMain = fromMain;
    }
}
