/*
 * Gathers the screen-level helpers of the video player screen: colouring and styling the system
 * bars, keeping a dark window, releasing an ad container with its activity, and sizing the video
 * view for a display mode. applyDisplay reads the video size from the shared VideoPlayerManager
 * engine, falls back to the current item's stored size, and computes a target size that
 * setCenteredSize applies as centred layout params. All methods are static and touch views and
 * windows, so they belong on the main thread.
 */
package com.prisario.gallery.module.video.core;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lb.library.StatusBarUtils;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.gallery.entity.ImageEntity;

import photo.view.hd.gallery.R;

/** Screen helpers of the video player: bars, the video's size on screen, the ad box. */
public class VideoPlayerUtil {

    /** Display modes, the index being the player screen's display position. */
    public static final int DISPLAY_FIT = 0;
    /**
     * The constants are also indices into DISPLAY_MODE_TITLES, so both orders must match; cycling
     * through modes relies on them running from 0 to 3 without gaps.
     */
    public static final int DISPLAY_CROP = 1;
    public static final int DISPLAY_STRETCH = 2;
    public static final int DISPLAY_ORIGINAL = 3;

    /** Names of the display modes, by the same index. */
    public static final int[] DISPLAY_MODE_TITLES = {
            R.string.video_display_fit, R.string.video_display_crop,
            R.string.video_display_stretch, R.string.video_display_original
    };

    private VideoPlayerUtil() {
    }

    /** Colours the status and navigation bars (ARGB). */
    public static void setSystemBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // Without this flag the window does not draw the bar backgrounds, and the two colour calls
        // below show nothing.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    /** Dark status-bar icons for a light bar (light true), light icons otherwise. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        StatusBarUtils.setStatusBarStyle(activity, light);
    }

    /** The player keeps its dark look whatever the app's day or night theme: a black window. */
    public static void setupNightMode(Activity activity) {
        activity.getWindow().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(activity, R.color.video_background)));
    }

    /** The ad box lets its ad go when the screen is destroyed. */
    public static void attachAdContainer(Activity activity, final NativeAdsContainer container) {
        // A null container, or an activity that is not a LifecycleOwner, gets no observer, so
        // nothing is cleared here for it.
        if (container != null && activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // The observer removes itself after the single clear, so it stops holding
                        // the container once the screen is destroyed.
                        container.clear();
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Sizes the video's view (and the cover lying over it) for display mode position, centred in
     * its parent, then enlarges both by scale: fit shows the whole picture, crop fills the parent
     * cutting off what sticks out, stretch fills it out of proportion, original shows the
     * picture's own pixel size. Without a known video size the view fills the parent.
     */
    public static void applyDisplay(Activity activity, TextureView textureView, View cover, int position, float scale) {
        if (textureView == null) {
            return;
        }
        // Zero stands for unknown and sends a missing or not yet laid out parent to the
        // display-metrics fallback below.
        int parentWidth = 0;
        int parentHeight = 0;
        if (textureView.getParent() instanceof View) {
            View parent = (View) textureView.getParent();
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
        if (parentWidth <= 0 || parentHeight <= 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            parentWidth = metrics.widthPixels;
            parentHeight = metrics.heightPixels;
        }
        int videoWidth = VideoPlayerManager.getInstance().getPlayer().getVideoWidth();
        int videoHeight = VideoPlayerManager.getInstance().getPlayer().getVideoHeight();
        ImageEntity item = VideoPlayerManager.getInstance().getCurrentItem();
        // The engine's size is 0 until it knows it; the item's stored width and height stand in
        // meanwhile, but only when there is an item.
        if ((videoWidth <= 0 || videoHeight <= 0) && item != null) {
            videoWidth = item.getWidth();
            videoHeight = item.getHeight();
        }
        int width;
        int height;
        // Stretch and an unknown video size both take the parent size exactly, ignoring the
        // picture's proportions.
        if (videoWidth <= 0 || videoHeight <= 0 || position == DISPLAY_STRETCH) {
            width = parentWidth;
            height = parentHeight;
        } else if (position == DISPLAY_ORIGINAL) {
            width = videoWidth;
            height = videoHeight;
        } else {
            // Example with a 1080x1920 parent and a 1920x1080 video: widthRatio is 0.5625 and
            // heightRatio about 1.778, so fit takes the smaller and gives 1080x608 (607.5
            // rounded), while crop takes the larger and gives 3413x1920, spilling past the
            // parent's width.
            float widthRatio = parentWidth / (float) videoWidth;
            float heightRatio = parentHeight / (float) videoHeight;
            float ratio = position == DISPLAY_CROP ? Math.max(widthRatio, heightRatio) : Math.min(widthRatio, heightRatio);
            width = Math.round(videoWidth * ratio);
            height = Math.round(videoHeight * ratio);
        }
        // Scale applies after the mode, so fit's 1080x608 with scale 1.5 becomes 1620x912; a scale
        // of 1 keeps the mode's size.
        width = Math.round(width * scale);
        height = Math.round(height * scale);
        setCenteredSize(textureView, width, height);
        if (cover != null) {
            // The cover gets the same size so it lines up exactly with the picture underneath.
            setCenteredSize(cover, width, height);
        }
    }

    /**
     * Centres the view only where FrameLayout params can be used: existing FrameLayout params are
     * reused, and new centred ones are made when there are none or the parent is a FrameLayout;
     * under any other parent only width and height change and the parent decides the position.
     */
    private static void setCenteredSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            params.width = width;
            params.height = height;
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
            // Setting the same params object again makes the view request a layout with the new
            // size.
            view.setLayoutParams(params);
        } else if (params == null || view.getParent() instanceof FrameLayout) {
            view.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        } else {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
