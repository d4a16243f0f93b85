/*
 * Full-screen video playback screen that draws the shared VideoPlayerManager's player onto a
 * TextureView it creates itself, and reacts to player events through subscribed handler methods.
 * onContentReady builds the VideoPlayController, the ad views and the texture. Once the texture's
 * surface is available, it is handed to the manager and the view is laid out through
 * updateDisplay. That method keeps the position and scale that the controller and later layout
 * passes share. Controller fragments are swapped inside one container. For player type 1, pausing
 * remembers whether playback was running so onResume can resume it, and finish moves the player
 * back to a default surface before closing.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseFragment;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.core.VideoPlayerManager;
import com.prisario.gallery.module.video.core.VideoPlayerWindowHelper;
import com.prisario.gallery.module.video.core.VideoPlayerUtil;
import com.prisario.gallery.module.video.core.VideoPlayPreferences;
import com.prisario.gallery.module.video.core.surface.MediaSurfaceFactory;
import com.prisario.gallery.module.video.core.event.MediaDisplayChangedEvent;
import com.prisario.gallery.module.video.core.event.MediaItemChangedEvent;
import com.prisario.gallery.module.video.core.event.MediaPlayStateChangedEvent;
import com.prisario.gallery.module.video.core.event.MediaPreparedEvent;
import com.prisario.gallery.module.video.core.event.VideoPlayCompleteEvent;
import com.prisario.gallery.module.video.core.settings.VideoSettingsHelper;
import com.prisario.gallery.module.video.core.controller.VideoControllerFragment;
import com.prisario.gallery.module.video.play.view.SurfaceOverlayView;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.gallery.module.video.play.view.VideoPlayController;
import com.lb.library.ActivityHelper;
import com.lb.library.ToastUtils;

import app.gallery.imageops.AppPrefs;

import org.greenrobot.eventbus.Subscribe;

import photo.view.hd.gallery.R;

public class VideoPlayActivity extends BaseActivity implements TextureView.SurfaceTextureListener {

    public VideoPlayController videoPlayController;
    private TextureView textureView;
    private NativeAdsContainer nativeAdsContainer;
    private LinearLayout nativeAdContainerParent;
    /**
     * Display value passed to VideoPlayerUtil.applyDisplay and to the controller's seekTo; reset
     * to 0 whenever a new TextureView is made or the current item's path changes.
     */
    private int position = 0;
    /**
     * Zoom factor read by updateDisplay; reset to 1.0 whenever updateDisplay is told the display
     * changed, as onMediaPrepared does.
     */
    private float scale = 1.0f;
    /**
     * Time of the last back press that nothing consumed, used for the two-second
     * press-again-to-exit window.
     */
    private long lastBackPressTime = 0L;
    /**
     * Set only by a result with request code 10119; onRestart retries playback only while it is
     * true.
     */
    private boolean returnedFromSettings = false;
    /**
     * Whether onResume should resume playback: seeded from the KEY_AUTO_PLAY extra, set again by
     * onPause when playback was running, and cleared once used.
     */
    private boolean autoPlay = true;

    private FrameLayout playerParent;

    private View nightModeCoverView;

    public static void start(Context context, boolean autoPlay) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", autoPlay);
        // The platform requires a new task when an activity is started from a context that is not
        // an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Replaces any attached TextureView with a fresh one at index 0 of playerParent, so it sits
     * beneath the other children. The old view's listener is detached first so its callbacks stop
     * reaching this activity. The new view starts fully transparent and is only shown in
     * onMediaPrepared, which hides frames drawn before the layout is applied.
     */
    private void createTextureView() {
        if (textureView != null && textureView.getParent() != null) {
            textureView.setSurfaceTextureListener(null);
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        textureView = new TextureView(this);
        playerParent.addView(textureView, 0);
        position = 0;
        textureView.setSurfaceTextureListener(this);
        textureView.setAlpha(0f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    private ImageEntity currentEntity = null;

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // Keeps the screen on and goes full screen before the layout exists; unless the shared
        // player is type 1, the manager is given a surface built from null.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        VideoPlayerUtil.setSystemBarColor(this, 0x4D000000);
        VideoPlayerWindowHelper.setFullscreen(this, true);
        ActivityHelper.init(this);
        if (getIntent() != null) {
            if (VideoPlayerManager.getInstance().getPlayer().getType() != 1) {
                VideoPlayerManager.getInstance().setSurface(MediaSurfaceFactory.forSurface(null));
            }
            // A missing extra means no auto-play, overriding the field's initial true.
            autoPlay = getIntent().getBooleanExtra("KEY_AUTO_PLAY", false);
        }
        return super.interceptCreate(savedInstanceState);
    }


    @Override
    protected boolean shouldShowBottomBar() {
        return false;
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    /**
     * Removes the fragment in the controller container, if any; commitAllowingStateLoss lets this
     * run even after state has been saved.
     */
    public void removeController() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
        if (fragment != null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(fragment);
            beginTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Reports whether the night-mode cover is showing; it starts GONE in onContentReady, and its
     * visibility is otherwise left to VideoPlayerUtil.applyDisplay, which receives the view.
     */
    public boolean isOverlayVisible() {
        return nightModeCoverView.getVisibility() == View.VISIBLE;
    }

    public int getPosition() {
        return position;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    @Override
    public void finish() {
        // For player type 1, moves playback onto a default surface and pauses before closing, so
        // the player stops targeting this activity's TextureView.
        if (VideoPlayerManager.getInstance().getPlayer().getType() == 1) {
            VideoPlayerManager.getInstance().setSurface(MediaSurfaceFactory.createDefault());
            VideoPlayerManager.getInstance().pause();
        }
        super.finish();
    }

    public float getScale() {
        return scale;
    }

    /**
     * Hides the ad parent at once but clears the container in a posted runnable, after the current
     * UI pass; nothing happens if the parent is already hidden.
     */
    public void hideNativeAd() {
        if (nativeAdContainerParent.getVisibility() == View.VISIBLE) {
            nativeAdContainerParent.setVisibility(View.GONE);
            nativeAdsContainer.post(new Runnable() {
                @Override
                public void run() {
                    nativeAdsContainer.clear();
                }
            });

        }
    }

    public void setControlsVisible(boolean visible) {
    }

    /**
     * When changed is true, scale goes back to 1.0 before the layout is applied. num becomes the
     * stored position and is passed, with the scale, to applyDisplay for the texture and cover
     * views, then forwarded with sc to the controller's seekTo. For example, onMediaPrepared calls
     * updateDisplay(position, true, false), while onConfigurationChanged passes false and keeps
     * the current scale.
     */
    public void updateDisplay(int num, boolean changed, boolean sc) {
        if (changed) {
            scale = 1.0f;
        }
        position = num;
        VideoPlayerUtil.applyDisplay(this, textureView, nightModeCoverView, num, getScale());
        videoPlayController.seekTo(position, sc);
    }

    /**
     * Applies a scale to the views without storing it; setScale is needed for the value to survive
     * the next updateDisplay.
     */
    public void applyScale(float scale) {
        VideoPlayerUtil.applyDisplay(this, textureView, nightModeCoverView, position, scale);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Loads the ad on the container's next UI pass, and shows the parent only if at least one
     * child view exists right after loadAd returns.
     */
    public void showNativeAd() {
        nativeAdsContainer.post(new Runnable() {
            @Override
            public void run() {
                nativeAdsContainer.loadAd();
                if (nativeAdsContainer.getChildCount() > 0) {
                    nativeAdContainerParent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code marks a return from settings for onRestart.
        if (requestCode == 10119) {
            this.returnedFromSettings = true;
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment back stack is popped first, then the controller may consume the press;
        // otherwise the first press shows a toast and only a second press within 2000 ms closes.
        // For example, presses at t and t+1500 ms exit, while presses at t and t+2500 ms show the
        // toast twice.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (!videoPlayController.consumeBackPress()) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(this, R.string.video_exit);
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        videoPlayController.onConfigChanged(configuration);
        // Passing false keeps the user's scale while the views are resized for the new
        // configuration.
        updateDisplay(position, false, false);
    }

    @Override
    protected void onDestroy() {
        videoPlayController.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Volume up (24) and volume down (25) go to the controller and are consumed, so the
        // default volume handling does not also run.
        if (keyCode == 24) {
            videoPlayController.adjustVolume(true);
            return true;
        } else if (keyCode != 25) {
            return super.onKeyDown(keyCode, keyEvent);
        } else {
            videoPlayController.adjustVolume(false);
            return true;
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayChangedEvent mediaDisplayChangeEvent) {
        // A display change on any player that is not type 1 closes the screen.
        if (mediaDisplayChangeEvent.getPlayer().getType() != 1) {
            finish();
        }
    }

    @Subscribe
    public void onMediaItemChanged(MediaItemChangedEvent mediaItemChangeEvent) {
        ImageEntity entity = VideoPlayerManager.getInstance().getCurrentItem();
        // Only a different file path resets position and hides the texture until the next prepared
        // event; reselecting the same item keeps its display.
        if (!currentEntity.getPath().equals(entity.getPath())) {
            position = 0;
            textureView.setAlpha(0f);
        }
        currentEntity = entity;
    }

    @Subscribe
    public void onMediaPlayStateChanged(MediaPlayStateChangedEvent mediaPlayStateChangedEvent) {
        // Starting playback hides the ad; stopping does not bring it back here.
        if (mediaPlayStateChangedEvent.isPlaying()) {
            hideNativeAd();
        }
    }

    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent mediaPlayPreparedEvent) {
        // A reused preparation skips both the layout reset to scale 1.0 and the reveal of the
        // texture.
        if (!mediaPlayPreparedEvent.isReused()) {
            updateDisplay(position, true, false);
            textureView.setAlpha(1f);
        }
    }

    @Override
    protected void onPause() {
        // Records that playback was running so onResume resumes it, then pauses; other player
        // types are left untouched.
        if (VideoPlayerManager.getInstance().getPlayer().getType() == 1) {
            if (VideoPlayerManager.getInstance().isPlaying()) {
                autoPlay = true;
            }
            VideoPlayerManager.getInstance().pause();
        }
        setControlsVisible(false);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a return from settings with a pending request, the pending flag is cleared at
        // once. Permission is checked and playback started 500 ms later; returnedFromSettings is
        // cleared only when permission was granted.
        if (this.returnedFromSettings && VideoSettingsHelper.isPending()) {
            VideoSettingsHelper.setPending(false);
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (VideoSettingsHelper.hasPermission(VideoPlayActivity.this)) {
                        VideoPlayerManager.getInstance().play();
                        VideoPlayActivity.this.returnedFromSettings = false;
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (VideoPlayerManager.getInstance().getPlayer().getType() == 1) {
            // autoPlay is consumed once, so a later resume does not restart playback unless
            // onPause set it again.
            if (autoPlay) {
                autoPlay = false;
                VideoPlayerManager.getInstance().resume();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the new SurfaceTexture in a Surface for the manager, then replays a prepared event
        // built from the current state. This lets a player prepared before the texture existed lay
        // out and reveal the view, subject to that event's reused flag. Any other player type
        // closes the screen.
        if (VideoPlayerManager.getInstance().getPlayer().getType() == 1) {
            VideoPlayerManager.getInstance().setSurface(
                    MediaSurfaceFactory.forSurface(new Surface(surfaceTexture))
            );
            onMediaPrepared(MediaPreparedEvent.of(VideoPlayerManager.getInstance().getState()));
        } else {
            finish();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself when it is
        // destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Subscribe
    public void onVideoPlayComplete(VideoPlayCompleteEvent videoPlayCompleteEvent) {
        // When the auto-play-video preference is on, a finished video closes this screen.
        if (AppPrefs.getInstance().isAutoPlayVideo()) {
            finish();
        }
    }

    /**
     * Puts the fragment into the controller container, tagged with its simple class name. With
     * addToBackStack, the next back press pops it before onBackPressed's exit logic runs.
     */
    public void showController(BaseFragment baseFragment, boolean addToBackStack) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.video_play_controller_container, baseFragment, baseFragment.getClass().getSimpleName());
        if (addToBackStack) {
            beginTransaction.addToBackStack(null);
        }
        beginTransaction.commitAllowingStateLoss();
    }

    public void showDefaultController() {
        showController(VideoControllerFragment.newInstance(), false);
    }

    public void replaceController(BaseFragment baseFragment) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.video_play_controller_container, baseFragment, baseFragment.getClass().getSimpleName());
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Order matters: playerParent and nightModeCoverView must be found before createTextureView
     * and any updateDisplay call. currentEntity must also be set before onMediaItemChanged
     * compares paths. A missing item or an empty path closes the screen.
     */
    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        super.onContentReady(view, savedInstanceState);
        VideoPlayerUtil.setLightStatusBar(this, true);
        VideoPlayerUtil.setupNightMode(this);
        videoPlayController = new VideoPlayController(this, (VideoOverlayView) findViewById(R.id.video_overlay_view), (SurfaceOverlayView) findViewById(R.id.surface_overlay_view));
        videoPlayController.init();
        videoPlayController.setup(this, VideoPlayPreferences.getInstance().getDisplayMode());
        nativeAdContainerParent = findViewById(R.id.player_native_ad_container_parent);
        nativeAdsContainer = findViewById(R.id.player_native_ad_container);
        VideoPlayerUtil.attachAdContainer(this, nativeAdsContainer);
        findViewById(R.id.image_close_native_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNativeAd();
            }
        });
        playerParent = findViewById(R.id.player_parent);
        nightModeCoverView = view.findViewById(R.id.night_mode_cover_view);
        nightModeCoverView.setVisibility(View.GONE);
        createTextureView();
        // Applies the current play state once, hiding the ad if playback is already running.
        onMediaPlayStateChanged(MediaPlayStateChangedEvent.of(VideoPlayerManager.getInstance().isPlaying()));

        currentEntity = VideoPlayerManager.getInstance().getCurrentItem();
        if(currentEntity == null || TextUtils.isEmpty(currentEntity.getPath())){
            finish();
        }
        // The auto-open flag is cleared as it is used, so only this launch opens the default
        // controller.
        if (VideoPlayPreferences.getInstance().isAutoOpen()) {
            VideoPlayPreferences.getInstance().clearAutoOpen();
            showDefaultController();
        }
    }
}
