/*
 * Launch screen that holds startup until the privacy policy is agreed to and storage permission is
 * granted, then initialises app services and hands over to MainActivity. The flow runs from
 * onContentReady, through the policy dialog when required, to checkPermissions and then startInit.
 * startInit posts a delayed message whose handler shows a splash ad; the ad's callback calls
 * launchMain. A refused permission opens a settings dialog under request code 2000, and
 * onActivityResult then either starts init or finishes. A copy that is not the task root ends
 * immediately.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.privacy.PrivacyPolicyCallback;
import com.prisario.privacy.PrivacyPolicyConfig;
import com.prisario.privacy.PrivacyPolicyHelper;
import com.lb.library.AndroidUtil;
import com.lb.library.ActivityHelper;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionSettingsDialog;

import app.theme.ThemeManager;

import app.dialog.ThemedDialogFactory;

import app.gallery.album.AppInitializer;

import app.gallery.core.module.ad.AdManager;

import java.util.List;

import photo.view.hd.gallery.R;

public class WelcomeActivity extends BaseGalleryActivity {
    /**
     * Message code handled by the handler; any other what value is ignored.
     */
    private final static int MSG_WELCOME = 9527;


    /**
     * Bound to the creating thread's looper; pending messages are dropped in launchMain and
     * onDestroy so the splash step cannot fire after leaving.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WELCOME) {
                AppInitializer.showSplashAd(WelcomeActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        launchMain();
                    }
                });
            }
        }
    };

    private void checkPermissions() {
        // When storage permission is missing, it is requested with code 2000 through a themed
        // dialog, and the permission callbacks below handle the outcome.
        if (!PermissionHelper.hasPermissions(this, BaseActivity.getStoragePermissions())) {
            PermissionRequest.Builder builder = new PermissionRequest.Builder(WelcomeActivity.this, 2000, BaseActivity.getStoragePermissions());
            builder.setDialogParams(ThemedDialogFactory.createThemedDialog(WelcomeActivity.this));
            PermissionHelper.requestPermissions(builder.build());
        } else {
            startInit();
        }
    }

    private void launchMain() {
        // Clearing queued messages first stops a pending MSG_WELCOME from starting MainActivity a
        // second time.
        handler.removeCallbacksAndMessages(null);
        AndroidUtil.start(WelcomeActivity.this, MainActivity.class);
        AndroidUtil.end(WelcomeActivity.this);
    }

    private void startInit() {
        // Gets the FirebaseAnalytics instance, initialises the app and starts ad loading, then
        // waits 1500 ms before the splash step.
        FirebaseAnalytics.getInstance(this);
        AppInitializer.init(getApplicationContext());
        AdManager.getInstance().load();
        handler.sendEmptyMessageDelayed(MSG_WELCOME, 1500);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Rechecks the full storage permission set, so a partial grant falls through to the denial
        // path.
        if (PermissionHelper.hasPermissions(this, BaseActivity.getStoragePermissions())) {
            startInit();
        } else {
            onPermissionsDenied(requestCode, list);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // A copy that is not the task root is ended at once, leaving the existing task as it is.
        if (!isTaskRoot()) {
            AndroidUtil.end(this);
            return true;
        } else {
            return super.interceptCreate(savedInstanceState);
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Uses the same request code 2000, so onActivityResult checks permissions again on return
        // from settings.
        PermissionSettingsDialog.Builder builder = new PermissionSettingsDialog.Builder(this);
        builder.setDialogParams(ThemedDialogFactory.createThemedDialog(this));
        builder.setRequestCode(2000);
        builder.build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from settings: permission now present starts init, otherwise the screen closes.
        if (requestCode == 2000) {
            if (PermissionHelper.hasPermissions(this, BaseActivity.getStoragePermissions())) {
                startInit();
            } else {
                finish();
            }
        }
    }

    @Override
    protected boolean needsStoragePermission() {
        // Storage permission is requested by this screen's own flow in checkPermissions.
        return false;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        super.onContentReady(view, savedInstanceState);
        ActivityHelper.init(this);
        // When the policy is required, the permission check waits until the user agrees. The
        // callback's config supplies the file name, address, title and theme colours for the
        // dialog.
        if (PrivacyPolicyHelper.isPolicyRequired(this)) {
            PrivacyPolicyHelper.showPolicy(this, true, 0xFF007AFF, new PrivacyPolicyCallback() {
                @Override
                public PrivacyPolicyConfig getConfig() {
                    PrivacyPolicyConfig config = new PrivacyPolicyConfig();
                    config.setFileName("AppPrivacy.txt");
                    config.setUrl("https://policy-host.example/AppPrivacy.txt");
                    config.setBackground(new ColorDrawable(ThemeManager.getInstance().getTheme().getBackgroundColor()));
                    config.setTitleColor(ThemeManager.getInstance().getTheme().getTitleColor());
                    config.setButtonColor(ThemeManager.getInstance().getTheme().getButtonColor());
                    config.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
                    config.setLinkColor(ThemeManager.getInstance().getTheme().getLinkColor());
                    config.setTitle(getString(R.string.privacy_policy_title));
                    return config;
                }

                @Override
                public void onAgreed() {
                    checkPermissions();
                }
            });
        } else {
            checkPermissions();
        }
    }
}
