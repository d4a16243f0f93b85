/*
 * Runs the gallery settings screen and keeps each switch and value row in step with the shared
 * AppConfig fields and the AppPrefs store. onContentReady binds the views, sends every row's click
 * to the one onClick dispatcher, and calls refreshSettingViews, which fills the rows and snapshots
 * the values that other screens care about. Switches write through to AppConfig and AppPrefs at
 * once, while rows such as trash time open dialogs whose callbacks update the labels. onDestroy
 * compares the snapshots with the current values and posts the matching EventBus events once, as
 * the screen closes. The activity also runs as a Runnable on a background executor to recycle
 * expired trash items, and it keeps its scroll position as a fraction across recreation.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideAnimations;
import com.prisario.gallery.module.video.core.VideoPlayPreferences;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.privacy.PrivacyPolicyConfig;
import com.lb.library.AndroidUtil;
import com.lb.library.StorageUtils;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.dialog.ConfirmDialog;
import lib.common.gallery.dialog.SlideAnimDialog;
import lib.common.gallery.dialog.SlideTimeDialog;
import lib.common.gallery.dialog.TrashTimeDialog;
import lib.common.gallery.dialog.VideoLoopDialog;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.ImageActions;
import app.common.gallery.util.task.BackgroundExecutor;
import app.gallery.imageops.TimeFormat;
import app.gallery.common.permission.PermissionUtils;
import app.gallery.main.module.event.AlbumChangeEvent;
import app.gallery.event.EventBus;
import lib.common.gallery.model.event.MediaChangeEvent;
import lib.common.gallery.model.event.PrivacyTabHideEvent;
import app.gallery.event.SdLogoChangeEvent;
import app.gallery.event.SortTypeChangeEvent;
import app.gallery.data.MediaRepository;
import app.common.gallery.module.theme.ImageTabInfo;
import app.theme.ThemeProvider;

import photo.view.hd.gallery.R;

import java.util.List;

/**
 * Acts as the click listener for every settings row, as the Runnable handed to BackgroundExecutor
 * after a trash-time change, and as an app wall data listener that refreshes the gift badge.
 */
public class SettingActivity extends BaseGalleryActivity
        implements View.OnClickListener, Runnable, com.prisario.appwall.model.data.OnDataChangedListener {
    private ImageView autoSlideSwitch;
    private LinearLayout autoSlideView;
    private TextView autoPlayTimeText;
    private ImageView hidePicSwitch;
    private ImageView hidePrivacyTabSwitch;
    private LinearLayout similarPicView;
    private LinearLayout slideTimeView;
    private ImageView dayNightModeSwitch;
    private ImageView showSdLogoSwitch;
    private ImageView autoPlayVideoSwitch;
    private ImageView enableTrashSwitch;
    private ImageView hideTrashBinSwitch;
    private ImageView slideShuffleSwitch;
    private ImageView languageOptionSwitch;
    private TextView playTimeText;
    private TextView slideAnimText;
    private TextView trashTimeText;
    private TextView videoLoopText;
    private TextView settingGiftCount;
    private ScrollView scrollView;

    /**
     * On API 30 and later without all-files access, only the enable-trash row is shown and the
     * hide-bin and trash-time rows are hidden. Otherwise the reverse holds, and the hide-bin
     * switch is resynced from AppConfig.hideTrash. onResume and the 2001 activity result both call
     * this, so the rows follow a permission the user grants outside the app.
     */
    private void updateTrashViews() {
        if (Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasAllFilesAccess()) {
            findViewById(R.id.enable_trash_view).setVisibility(View.VISIBLE);
            findViewById(R.id.hide_trash_bin_view).setVisibility(View.GONE);
            findViewById(R.id.trash_time_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.enable_trash_view).setVisibility(View.GONE);
            findViewById(R.id.hide_trash_bin_view).setVisibility(View.VISIBLE);
            findViewById(R.id.trash_time_view).setVisibility(View.VISIBLE);
            hideTrashBinSwitch.setSelected(AppConfig.hideTrash);
        }
    }

    /**
     * A positive value becomes a day-count label, and zero or a negative value becomes the
     * "immediately" label. The singular or plural string is chosen from AppConfig.trashTime, not
     * from the argument. Both callers pass the value already stored there, so the two agree. For
     * example, 1 gives the singular form and 7 gives the plural form.
     */
    private String formatTrashTime(int trashTime) {
        if (trashTime > 0) {
            return getString(AppConfig.trashTime < 2 ? R.string.setting_trash_time_value : R.string.setting_trash_times_value, String.valueOf(trashTime));
        }
        return getString(R.string.trash_time_immediately);
    }
    /**
     * Snapshots taken in refreshSettingViews; onDestroy compares them with AppConfig to decide
     * which change events to post.
     */
    private boolean initialHidePic;
    private boolean initialHidePrivacyTab;
    private boolean initialShowSdLogo;
    /**
     * Set only after the all-files-access request returns, and makes onDestroy post a
     * SortTypeChangeEvent.
     */
    private boolean trashChanged;

    /**
     * The snapshots must be taken here, before any click can change AppConfig, or onDestroy would
     * miss the change.
     */
    private void refreshSettingViews() {
        initialHidePic = AppConfig.hidePic;
        initialHidePrivacyTab = AppConfig.hidePrivacyTab;
        initialShowSdLogo = AppConfig.showSdLogo;

        int trashTime = AppConfig.trashTime;
        trashTimeText.setText(formatTrashTime(trashTime));

        // The stored loop mode is used directly as an index into LOOP_MODE_TITLES, so it must lie
        // within that array's bounds or this line throws.
        videoLoopText.setText(getString(VideoOverlayView.LOOP_MODE_TITLES[VideoPlayPreferences.getInstance().getLoopMode()]));

        // Used as an index into SlideAnimations.NAMES, so it carries the same bounds rule as the
        // loop mode.
        int slideType = AppPrefs.getInstance().getSlideAnimType();

        slideAnimText.setText(getString(SlideAnimations.NAMES[slideType]));


        // The integer seconds are turned into a string and put into the shared format string; for
        // example, slideTime 3 fills the placeholder with "3". The auto-slide label on the next
        // line uses the same format.
        playTimeText.setText(String.format(getString(R.string.setting_slide_time_value), AppConfig.slideTime + ""));
        autoPlayTimeText.setText(String.format(getString(R.string.setting_slide_time_value), AppConfig.autoSlideTime + ""));
        dayNightModeSwitch.setSelected(AppPrefs.getInstance().isDayNight());
        hidePicSwitch.setSelected(AppConfig.hidePic);
        hidePrivacyTabSwitch.setSelected(AppConfig.hidePrivacyTab);
        hideTrashBinSwitch.setSelected(AppConfig.hideTrash);
        showSdLogoSwitch.setSelected(AppConfig.showSdLogo);
        autoPlayVideoSwitch.setSelected(AppPrefs.getInstance().isAutoPlayVideo());
        slideShuffleSwitch.setSelected(AppPrefs.getInstance().isSuffleSlide());
        autoSlideSwitch.setSelected(AppPrefs.getInstance().isAutoSlide());
        languageOptionSwitch.setSelected(AppPrefs.getInstance().isUseEnglish());
        updateGiftCount();
    }

    /**
     * Adding this to the app wall listeners is paired with the removal in onDestroy; without that
     * removal the listener would keep referring to a finished activity.
     */
    private void bindClickListeners() {
        findViewById(R.id.slide_anim_view).setOnClickListener(this);
        findViewById(R.id.trash_time_view).setOnClickListener(this);
        findViewById(R.id.video_loop_view).setOnClickListener(this);
        similarPicView.setOnClickListener(this);
        slideTimeView.setOnClickListener(this);
        autoSlideView.setOnClickListener(this);
        dayNightModeSwitch.setOnClickListener(this);
        hidePicSwitch.setOnClickListener(this);
        hidePrivacyTabSwitch.setOnClickListener(this);
        showSdLogoSwitch.setOnClickListener(this);
        autoPlayVideoSwitch.setOnClickListener(this);
        enableTrashSwitch.setOnClickListener(this);
        hideTrashBinSwitch.setOnClickListener(this);
        slideShuffleSwitch.setOnClickListener(this);
        autoSlideSwitch.setOnClickListener(this);
        languageOptionSwitch.setOnClickListener(this);
        findViewById(R.id.hot_app_view).setOnClickListener(this);
        findViewById(R.id.privacy_policy_view).setOnClickListener(this);
        com.prisario.appwall.AppWall.getInstance().addDataChangedListener(this);
    }

    // Detects Android apps running on Chrome OS (ARC).
    public static boolean isArcDevice(Context context) {
        // A null context returns false before the package manager is touched.
        return context != null &&
                context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Runs on the UI thread with the trash list read in run(); ImageActions.recycleExpired decides
     * which items have outlived the retention period.
     */
    private void handleImageList(List<ImageEntity> imgEntityList) {
        ImageActions.recycleExpired(this, imgEntityList);
    }

    public static void startSettingActivity(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * The global is set before the label is formatted because formatTrashTime reads
     * AppConfig.trashTime for its plural choice. The background run then recycles trash items
     * under the new period.
     */
    private void setTrashTime(int time) {
        AppConfig.trashTime = time;
        AppPrefs.getInstance().setTrashTime(AppConfig.trashTime);
        trashTimeText.setText(formatTrashTime(time));
        BackgroundExecutor.getInstance().execute(this);
    }
    
    /**
     * Does nothing while settingGiftCount is null. A count of zero hides the badge, and any other
     * count is shown as text, for example 3 shows "3".
     */
    private void updateGiftCount() {
        if (settingGiftCount != null) {
            int g = com.prisario.appwall.AppWall.getInstance().getNewAppCount();
            settingGiftCount.setVisibility(g == 0 ? View.GONE : View.VISIBLE);
            settingGiftCount.setText(String.valueOf(g));
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gift, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * autoPlay picks which label the chosen time goes into: true for the auto-slide timer row,
     * false for the slide interval row. The callback here changes only the label text.
     */
    private void showSlideTimeDialog(final boolean autoPlay) {
        SlideTimeDialog.OnTimeSelectListener callback = new SlideTimeDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(String text) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // Rejects a value with a leading zero, such as "0" or "05", so the label never
                // shows a zero or padded time.
                if (text.startsWith("0")) {
                    return;
                }
                if (autoPlay) {
                    autoPlayTimeText.setText(String.format(getString(R.string.setting_slide_time_value), text));
                } else {
                    playTimeText.setText(String.format(getString(R.string.setting_slide_time_value), text));
                }
            }
        };
        SlideTimeDialog st = new SlideTimeDialog(this, autoPlay, callback);
        st.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Every theme delivered here must be an ImageTabInfo, or the cast throws
        // ClassCastException.
        ImageTabInfo themeTab = (ImageTabInfo) theme;
        // Pushes the new theme's colours into the shared dialog style, so dialogs opened after a
        // day/night switch match the screen.
        lib.common.support.dialog.DialogStyle.getInstance().setStyle(ClickGuard.getStyle(this)).setContentColor(themeTab.getContentColor()).setAccentColor(themeTab.getAccentColor()).setBackgroundColor(themeTab.getDialogBackgroundColor()).setButtonColor(themeTab.getButtonColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2001 is the request code that the enable-trash switch passes to requestAllFilesAccess.
        // The rows are rechecked whatever the result code is, and the trash is marked as changed.
        if (requestCode == 2001) {
            updateTrashViews();
            trashChanged = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Dialog-producing branches assign dialog and fall through to the single show() at the
        // end, and every other branch returns early. That is why dialog is never null when show()
        // is reached.
        boolean value = false;
        Dialog dialog = null;
        int viewId = v.getId();
        if (viewId == R.id.trash_time_view) {
            dialog = new TrashTimeDialog(this, new TrashTimeDialog.OnTrashTimeSelectListener() {
                @Override
                public void onTrashTimeSelected(int time) {
                    List<ImageEntity> trashList = MediaRepository.getInstance().getTrashImages();
                    // Asks for confirmation only when switching to immediate deletion while the
                    // trash holds items. A null or empty list applies the new time directly, and
                    // declining the dialog leaves the old time in place.
                    if (time == 0 && trashList != null && !trashList.isEmpty()) {
                        new ConfirmDialog(SettingActivity.this, getString(R.string.trash_empty),
                                getString(R.string.empty_trash_msg),
                                view -> setTrashTime(time)).show();
                    } else {
                        setTrashTime(time);
                    }
                }
            });
        } else if (viewId == R.id.video_loop_view) {
            dialog = new VideoLoopDialog(this, videoLoop -> videoLoopText.setText(videoLoop));
        } else if (viewId != R.id.slide_anim_view) {
            if (viewId == R.id.similar_pic_view) {
                AndroidUtil.start(this, SimilarPhotoScanActivity.class);
                return;
            } else if (viewId == R.id.auto_slide_view) {
                showSlideTimeDialog(true);
                return;
            } else if (viewId == R.id.slide_time_view) {
                showSlideTimeDialog(false);
                return;
            } else if (viewId == R.id.day_night_mode_switch) {
                // The new state is the inverse of the switch's current selection, and the matching
                // night or day theme from the ThemeProvider is applied at once.
                value = !dayNightModeSwitch.isSelected();
                dayNightModeSwitch.setSelected(value);
                ThemeProvider themeProvider = (ThemeProvider) ThemeManager.getInstance().getProvider();
                ThemeManager.getInstance().applyTheme(value ? themeProvider.getNightTheme() : themeProvider.getDayTheme());
                return;
            } else if (viewId == R.id.hide_pic_switch) {
                value = !hidePicSwitch.isSelected();
                // If AppConfig already holds the target value, nothing is written and no event is
                // posted, so a repeated click does nothing. The switches below use the same guard.
                if (AppConfig.hidePic == value) {
                    return;
                }
                AppConfig.hidePic = value;
                AppPrefs.getInstance().setHidePic(value);
                hidePicSwitch.setSelected(value);
                // Posts a media change now so lists refilter hidden pictures. onDestroy later adds
                // an AlbumChangeEvent if the value ended up different from the snapshot.
                EventBus.getInstance().post(MediaChangeEvent.create(0));
                return;
            } else if (viewId == R.id.hide_privacy_tab_switch) {
                value = !hidePrivacyTabSwitch.isSelected();
                if (AppConfig.hidePrivacyTab == value) {
                    return;
                }
                // Only stored here; the PrivacyTabHideEvent is posted in onDestroy once the value
                // differs from the snapshot.
                AppConfig.hidePrivacyTab = value;
                AppPrefs.getInstance().setHidePrivacyTab(value);
                hidePrivacyTabSwitch.setSelected(value);
                return;
            } else if (viewId == R.id.show_sd_logo_switch) {
                value = !showSdLogoSwitch.isSelected();
                if (AppConfig.showSdLogo == value) {
                    return;
                }
                AppConfig.showSdLogo = value;
                AppPrefs.getInstance().setShowSdLogo(value);
                showSdLogoSwitch.setSelected(value);
                return;
            } else if (viewId == R.id.auto_play_video_switch) {
                value = !autoPlayVideoSwitch.isSelected();
                autoPlayVideoSwitch.setSelected(value);
                AppPrefs.getInstance().setAutoPlayVideo(value);
                return;
            } else if (viewId == R.id.enable_trash_switch) {
                // Below API 30 the click is ignored, because updateTrashViews never shows this row
                // there.
                if (Build.VERSION.SDK_INT >= 30) {
                    PermissionUtils.requestAllFilesAccess(this, 2001);
                    return;
                }
                return;
            } else if (viewId == R.id.hide_trash_bin_switch) {
                value = !hideTrashBinSwitch.isSelected();
                if (AppConfig.hideTrash == value) {
                    return;
                }
                AppConfig.hideTrash = value;
                AppPrefs.getInstance().setHideTrash(value);
                hideTrashBinSwitch.setSelected(value);
                EventBus.getInstance().post(MediaChangeEvent.create(0));
                return;
            } else if (viewId == R.id.slide_shuffle_switch) {
                value = !slideShuffleSwitch.isSelected();
                if (AppPrefs.getInstance().isSuffleSlide() == value) {
                    return;
                }
                AppPrefs.getInstance().setSuffleSlide(value);
                slideShuffleSwitch.setSelected(value);
                return;
            } else if (viewId == R.id.auto_slide_switch) {
                value = !autoSlideSwitch.isSelected();
                if (AppPrefs.getInstance().isAutoSlide() == value) {
                    return;
                }
                AppPrefs.getInstance().setAutoSlide(value);
                // Turning auto slide on reveals the timer row and its divider, and turning it off
                // hides both.
                autoSlideView.setVisibility(value ? View.VISIBLE : View.GONE);
                findViewById(R.id.auto_slide_view_divider).setVisibility(value ? View.VISIBLE : View.GONE);
                autoSlideSwitch.setSelected(value);
                return;
            } else if (viewId == R.id.language_option_switch) {
                boolean selected = !languageOptionSwitch.isSelected();
                // The time format cache is reset before the comparison, so it is cleared even when
                // the language does not change. The restart happens only when the stored
                // preference actually flips.
                TimeFormat.reset();
                if (AppPrefs.getInstance().isUseEnglish() != selected) {
                    AppPrefs.getInstance().setUseEnglish(selected);
                    languageOptionSwitch.setSelected(selected);
                    app.module.language.LanguageHelper.restart(this);
                }
                return;
            } else if (viewId == R.id.hot_app_view) {
                com.prisario.appwall.AppWall.getInstance().showAppWall(this);
                return;
            } else if (viewId == R.id.privacy_policy_view) {
                // Builds the privacy page settings from a local file name, a remote address and
                // the current theme's toolbar, title, text, divider and background colours, so the
                // page matches the active theme.
                PrivacyPolicyConfig privacyPolicyConfig = new PrivacyPolicyConfig();
                privacyPolicyConfig.setFileName("AppPrivacy.txt");
                privacyPolicyConfig.setUrl("https://docs.example/AppPrivacy.txt");
                privacyPolicyConfig.setToolbarBackground(new ColorDrawable(ThemeManager.getInstance().getTheme().getToolbarColor()));
                privacyPolicyConfig.setTitleColor(ThemeManager.getInstance().getTheme().getTitleColor());
                privacyPolicyConfig.setTextColor(ThemeManager.getInstance().getTheme().getContentColor());
                privacyPolicyConfig.setDividerColor(ThemeManager.getInstance().getTheme().getDividerColor());
                privacyPolicyConfig.setBackgroundColor(ThemeManager.getInstance().getTheme().getBackgroundColor());
                privacyPolicyConfig.setTitle(getString(R.string.privacy_policy_title));
                PrivacyPolicyActivity.start(this, privacyPolicyConfig);
                return;
            } else {
                return;
            }
        } else {
            dialog = new SlideAnimDialog(this, anim -> slideAnimText.setText(anim));
        }
        dialog.show();
    }

    @Override
    public void onDataChanged() {
        updateGiftCount();
    }

    @Override
    protected void onDestroy() {
        // Each event is posted only when the final value differs from the snapshot, so toggling a
        // setting twice posts nothing.
        if (initialShowSdLogo != AppConfig.showSdLogo) {
            EventBus.getInstance().post(SdLogoChangeEvent.create());
        }
        if (initialHidePic != AppConfig.hidePic) {
            EventBus.getInstance().post(AlbumChangeEvent.create());
        }
        if (trashChanged) {
            EventBus.getInstance().post(SortTypeChangeEvent.create());
        }
        if (initialHidePrivacyTab != AppConfig.hidePrivacyTab) {
            // The refresh flag is cleared before the event is posted to the listeners.
            AppConfig.needPrivacyRefresh = false;
            EventBus.getInstance().post(new PrivacyTabHideEvent());
        }
        // Unregisters before super.onDestroy so no app wall callback reaches this activity after
        // it is gone.
        com.prisario.appwall.AppWall.getInstance().removeDataChangedListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks all-files access on every resume, because the grant can change while the user
        // is in system settings.
        updateTrashViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // scrollView is assigned in onContentReady, so it can still be null if state is saved
        // before that runs.
        if (scrollView != null) {
            int scrollY = scrollView.getScrollY();
            int viewHeight = scrollView.getHeight();
            // A ScrollView has one direct child, the content whose full height is the denominator
            // below.
            int childHeight = scrollView.getChildAt(0).getHeight();
            // Skipped when the content has zero height, which would make the division meaningless.
            // Otherwise, for example, scrollY 600, viewHeight 800 and childHeight 2000 give (600 +
            // 800) / 2000 = 0.7.
            if (childHeight > 0) {
                // Bottom edge of the visible area relative to the content height
                float scrollPercent = (float) (scrollY + viewHeight) / childHeight;
                outState.putFloat("scrollPercent", scrollPercent);
            }
        }
    }

    @Override
    public void run() {
        // Runs on a BackgroundExecutor thread, so the trash list is read off the UI thread. Only
        // the recycling step is posted back.
        List<ImageEntity> fileTrashList = MediaRepository.getInstance().getTrashImages();

        // The list is captured in a local so the UI-thread lambda uses exactly what was read here.
        runOnUiThread(() -> handleImageList(fileTrashList));
    }

    @Override
    protected void onContentReady(View root, Bundle state) {
        super.onContentReady(root, state);
        toolbarLayout.setTitle(getString(R.string.setting));

        scrollView = findViewById(R.id.setting_scroll_view);
        // On ARC devices the vertical scrollbar is turned off.
        if (isArcDevice(this)) {
            scrollView.setVerticalScrollBarEnabled(false);
        }
        similarPicView = findViewById(R.id.similar_pic_view);
        dayNightModeSwitch = findViewById(R.id.day_night_mode_switch);
        slideTimeView = findViewById(R.id.slide_time_view);
        autoSlideView = findViewById(R.id.auto_slide_view);
        hidePicSwitch = findViewById(R.id.hide_pic_switch);
        hidePrivacyTabSwitch = findViewById(R.id.hide_privacy_tab_switch);
        showSdLogoSwitch = findViewById(R.id.show_sd_logo_switch);
        // The SD logo row and its divider are hidden when fewer than two storage paths exist, or
        // on ARC devices.
        if (StorageUtils.getStoragePaths(this).size() < 2 || isArcDevice(this)) {
            findViewById(R.id.show_sd_logo_view).setVisibility(View.GONE);
            findViewById(R.id.show_sd_logo_divider).setVisibility(View.GONE);
        }
        autoPlayVideoSwitch = findViewById(R.id.auto_play_video_switch);
        enableTrashSwitch = findViewById(R.id.enable_trash_switch);
        // Always starts unselected; the switch only triggers the access request and holds no
        // stored value.
        enableTrashSwitch.setSelected(false);
        hideTrashBinSwitch = findViewById(R.id.hide_trash_bin_switch);
        videoLoopText = findViewById(R.id.video_loop_text);
        trashTimeText = findViewById(R.id.trash_time_text);
        slideShuffleSwitch = findViewById(R.id.slide_shuffle_switch);
        autoSlideSwitch = findViewById(R.id.auto_slide_switch);
        languageOptionSwitch = findViewById(R.id.language_option_switch);
        slideAnimText = findViewById(R.id.slide_anim_text);
        playTimeText = findViewById(R.id.play_time_text);
        autoPlayTimeText = findViewById(R.id.auto_play_time_text);
        // The auto-slide timer row and its divider are shown only when auto slide is already on;
        // the switch handler toggles them later.
        if (AppPrefs.getInstance().isAutoSlide()) {
            autoSlideView.setVisibility(View.VISIBLE);
            findViewById(R.id.auto_slide_view_divider).setVisibility(View.VISIBLE);

        }

        settingGiftCount = findViewById(R.id.setting_gift_count);

        // Must run after every field above is assigned, since both methods call these views
        // directly.
        bindClickListeners();
        refreshSettingViews();
        
        // Restoring waits for a posted runnable so the ScrollView and its child have been laid out
        // and report real heights.
        if (state != null) {
            float scrollPercent = state.getFloat("scrollPercent", 0f);
            scrollView.post(() -> {
                int viewHeight = scrollView.getHeight();
                int childHeight = scrollView.getChildAt(0).getHeight();
                // Reverses the saved fraction into a top offset. With childHeight 2000, fraction
                // 0.7 and viewHeight 800, scrollY = 1400 - 800 = 600. If the state has no saved
                // value, the fraction is 0 and the offset is negative, and ScrollView.scrollTo
                // clamps it to the top.
                int scrollY = (int) (childHeight * scrollPercent - viewHeight);
                scrollView.scrollTo(0, scrollY);
            });}
    }
}
