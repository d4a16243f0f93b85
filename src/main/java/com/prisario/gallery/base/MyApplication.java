/*
 * Process-wide startup: onCreate initializes the shared libraries, theme, editor styling, language
 * checking, lock manager and image module in sequence, and copies stored preferences into
 * AppConfig's static fields. It then listens to ActivityTracker state changes, keeping lastState
 * and lastChangeTime between calls to decide when to post LockPrivateEvent and when to tell
 * AdManager about a return to the foreground, with justCreated forcing the first such call.
 */
package com.prisario.gallery.base;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.prisario.gallery.module.image.ImageModule;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;
import com.lb.library.ApplicationHolder;
import com.lb.library.LogUtil;
import com.lb.library.core.LibraryInit;

import app.module.editor.config.EditorStyle;
import app.gallery.album.AppInitializer;
import app.gallery.core.module.ad.AdManager;
import app.module.gallery.logic.event.EventManager;
import lib.app.gallery.data.event.LockPrivateEvent;
import app.common.gallery.module.theme.ImageTabInfo;
import app.module.gallery.logic.theme.ThemeCreator;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.LockManager;
import app.gallery.imageops.TimeFormat;
import app.gallery.imageops.VersionDispatcher;
import app.module.language.LanguageHelper;
import app.theme.ThemeManager;

public class MyApplication extends MultiDexApplication {
    private int lastState;
    private long lastChangeTime;
    private boolean justCreated;

    /**
     * When Resources comes back null, the process kills itself rather than keep running.
     */
    private void killIfReplaced() {
        if (getResources() == null) {
            if (LogUtil.isDebug) {
                Log.e("MyApplication", "app is replacing...kill");
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void initSettings() {
        AppConfig.dateViewType = AppPrefs.getInstance().getDateViewType();
        AppConfig.trashTime = AppPrefs.getInstance().getTrashTime();
        AppConfig.slideTime = AppPrefs.getInstance().getSlideTime();
        AppConfig.autoSlideTime = AppPrefs.getInstance().getAutoSlideTime();
        AppConfig.hidePic = AppPrefs.getInstance().isHidePic();
        AppConfig.hideTrash = AppPrefs.getInstance().isHideTrash();
        AppConfig.hidePrivacyTab = AppPrefs.getInstance().isHidePrivacyTab();
        AppConfig.showSdLogo = AppPrefs.getInstance().isShowSdLogo();
        //未设置密保问题且关闭提示次数小于3，则显示密保提示
        if (TextUtils.isEmpty(AppPrefs.getInstance().getQuestion()) && AppPrefs.getInstance().getCloseTip() < 3) {
            AppConfig.showSecurityTip = true;
        }
        // A nonzero auto column count wins; otherwise the stored count is capped at 5, so auto 0
        // with a stored 7 gives 5 columns.
        AppConfig.imageColumn = AppPrefs.getInstance().getImageAutoColumn() != 0 ? AppPrefs.getInstance().getImageAutoColumn() : Math.min(AppPrefs.getInstance().getImageColumn(), 5);
        AppConfig.albumColumn = AppPrefs.getInstance().getAlbumColumn();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        TimeFormat.reset();
        LanguageHelper.onConfigurationChanged(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ActivityTracker.getInstance().init(this);
        AndroidUtil.verify(this, -1571910944);
        justCreated = true;
        LogUtil.isDebug = false;
        ApplicationHolder.getInstance().init(this);
        VersionDispatcher.init(getApplicationContext());
        killIfReplaced();
        LibraryInit.init();

        ThemeManager.getInstance().setProvider(new ThemeCreator(), true);
        // The active theme must be an ImageTabInfo or this cast throws; its colors then style the
        // editor below.
        ImageTabInfo holder = (ImageTabInfo) ThemeManager.getInstance().getTheme();
        EditorLauncher.init(this);
        DownloadTask.init(360, "https://updates.example/gallery3d/app_update.xml");

        EditorStyle.getInstance().setClickGuard(ClickGuard.from(this)).setThemeColor(holder.getPrimaryColor()).setTextColor(holder.getTextColor()).setBackgroundColor(holder.getBackgroundColor()).setDividerColor(holder.getDividerColor());
        AppInitializer.init(this);
        AppInitializer.start(this);
        LanguageHelper.setLanguageChecker(new LanguageHelper.LanguageChecker() {
            @Override
            public boolean isUseEnglish() {
                return AppPrefs.getInstance().isUseEnglish();
            }
        });

        LockManager.getInstance().init();
        // Runs after LockManager.init and before ImageModule.init, so AppConfig's values are
        // loaded by the time the image module starts.
        initSettings();
        ImageModule.init(this);

        ActivityTracker.getInstance().addStateListener(new ActivityTracker.StateListener() {
            @Override
            public void onStateChanged(int state) {
                // lastState and lastChangeTime both start at 0, so the first change from 0 to 1
                // measures its gap from device boot, as elapsedRealtime counts.
                if (lastState == 1 && state == 0) {
                    // remember when the state left 1
                    lastChangeTime = SystemClock.elapsedRealtime();
                } else if (lastState == 0 && state == 1) {
                    long currentTime = SystemClock.elapsedRealtime();
                    boolean isImmediately = AppPrefs.getInstance().isLockImmediately() || AppPrefs.getInstance().isLockWhenLeaveFolder();

                    // With either lock option on, the threshold is 0 and any positive gap posts
                    // the lock event; otherwise the gap must exceed 60 s, e.g. leaving at 10,000
                    // ms and coming back at 75,000 ms gives 65,000 > 60,000 and posts it.
                    if (currentTime - lastChangeTime > (isImmediately ? 0 : 60 * 1000)) {
                        EventManager.getInstance().post(new LockPrivateEvent());
                    }
                    // justCreated makes the first change from 0 to 1 call onForeground whatever
                    // the gap, then is cleared for the rest of the process.
                    if (justCreated || (currentTime - lastChangeTime) > 3000) {
                        // first time, or back after more than 3 seconds
                        justCreated = false;
                        AdManager.getInstance().onForeground();
                    }
                }
                // Updated last, so the branches above always compare against the previous state.
                if (lastState != state) {
                    lastState = state;
                }
            }
        });
    }
}
