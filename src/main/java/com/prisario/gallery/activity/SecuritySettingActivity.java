/*
 * Shows and edits the lock settings: the lock style (number or pattern) and when locking happens
 * (on leaving a folder, at once on leaving the app, or later). Each row click writes the choice to
 * AppPrefs and then calls refreshLockState, which redraws every selection icon from the stored
 * prefs rather than from the click. Choosing a style that has no stored password of its kind opens
 * SetPasswordActivity in set-other mode instead of switching. When that screen returns RESULT_OK,
 * or a password or secrecy event arrives, the icons are redrawn again.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseGalleryActivity;

import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ImageActions;

import lib.app.gallery.data.event.CancelLockEvent;
import lib.app.gallery.data.event.LockPrivateEvent;
import lib.app.gallery.data.event.PasswordResetEvent;
import lib.app.gallery.data.event.SecrecySetFinishEvent;

import org.greenrobot.eventbus.Subscribe;

import photo.view.hd.gallery.R;

public class SecuritySettingActivity extends BaseGalleryActivity implements View.OnClickListener {

    private ImageView numberLockIcon;
    private ImageView patternLockIcon;
    private ImageView lockFolderIcon;
    private ImageView lockAppIcon;
    private ImageView lockLaterIcon;
    private TextView changeSecurityText;

    /**
     * Exactly one style icon and exactly one of the three timing icons end up selected. The
     * leave-folder flag takes priority, so lockImmediately is only read when it is false. Example:
     * leaveFolder=false and lockImmediately=false selects lockLaterIcon.
     */
    private void refreshLockState() {
        // lock style 1 is the number lock, 0 the pattern lock
        if (AppPrefs.getInstance().getLockStyle() == 1) {
            this.numberLockIcon.setSelected(true);
            this.patternLockIcon.setSelected(false);
        } else {
            this.numberLockIcon.setSelected(false);
            this.patternLockIcon.setSelected(true);
        }
        if (AppPrefs.getInstance().isLockWhenLeaveFolder()) {
            this.lockFolderIcon.setSelected(true);
            this.lockAppIcon.setSelected(false);
            this.lockLaterIcon.setSelected(false);
        } else {
            this.lockFolderIcon.setSelected(false);
            if (!AppPrefs.getInstance().isLockImmediately()) {
                this.lockAppIcon.setSelected(false);
                this.lockLaterIcon.setSelected(true);
            } else {
                this.lockAppIcon.setSelected(true);
                this.lockLaterIcon.setSelected(false);
            }
        }
        // The label offers a reset when a security question already exists and a first-time set
        // otherwise.
        this.changeSecurityText.setText(ImageActions.hasSecurityQuestion() ? R.string.reset_secrecy : R.string.set_secrecy);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_security_settings;
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // -1 is Activity.RESULT_OK, so a canceled password or security flow leaves the icons
        // unchanged.
        if (i2 == -1) {
            refreshLockState();
        }
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    /**
     * Rows that change a pref fall through to refreshLockState at the end. Rows that launch
     * another screen return early and rely on onActivityResult or the events to redraw. Unknown
     * ids also return without a redraw.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.pattern_lock_style_layout) {
            if (id == R.id.number_lock_style_layout) {
                // The number style is only applied once a number password exists. Otherwise the
                // style stays as it was and the set-other flow runs first.
                if (TextUtils.isEmpty(AppPrefs.getInstance().getSafeNumberPassword())) {
                    SetPasswordActivity.startSetOther(this);
                    return;
                }
                AppPrefs.getInstance().setLockStyle(1);
            } else if (id == R.id.lock_when_leave_folder_layout) {
                AppPrefs.getInstance().setLockWhenLeaveFolder(true);
            } else {
                // The nested ifs let the leave-app and lock-later rows share the
                // setLockWhenLeaveFolder(false) below.
                if (id != R.id.lock_when_leave_app_layout) {
                    if (id != R.id.lock_later_layout) {
                        if (id == R.id.change_security_layout) {
                            SetPasswordActivity.startSecurity(this);
                            return;
                        } else if (id == R.id.change_password_layout) {
                            SetPasswordActivity.startChange(this);
                            return;
                        } else {
                            return;
                        }
                    }
                    AppPrefs.getInstance().setLockImmediately(false);
                } else {
                    AppPrefs.getInstance().setLockImmediately(true);
                }
                // Both timing rows must clear this flag, because refreshLockState gives it
                // priority and would otherwise keep the folder row selected.
                AppPrefs.getInstance().setLockWhenLeaveFolder(false);
            }
        } else if (TextUtils.isEmpty(AppPrefs.getInstance().getPassword())) {
            SetPasswordActivity.startSetOther(this);
            return;
        } else {
            AppPrefs.getInstance().setLockStyle(0);
        }
        refreshLockState();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gift, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        showLockIfNeeded();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent passwordResetEvent) {
        refreshLockState();
    }

    @Subscribe
    public void onSecruitySetFinish(SecrecySetFinishEvent secrecySetFinishEvent) {
        refreshLockState();
    }

    /**
     * Each row's layout is the click target, and its icon is kept for refreshLockState. The icons
     * must all be assigned before the refreshLockState call at the end.
     */
    protected void onContentReady(View view, Bundle bundle) {
        super.onContentReady(view, bundle);
        this.toolbarLayout.setTitle(getString(R.string.security_settings));
        findViewById(R.id.pattern_lock_style_layout).setOnClickListener(this);
        this.patternLockIcon = findViewById(R.id.pattern_lock_style_icon);
        findViewById(R.id.number_lock_style_layout).setOnClickListener(this);
        this.numberLockIcon = findViewById(R.id.number_lock_style_icon);
        findViewById(R.id.lock_when_leave_folder_layout).setOnClickListener(this);
        this.lockFolderIcon = findViewById(R.id.lock_when_leave_folder_icon);
        findViewById(R.id.lock_when_leave_app_layout).setOnClickListener(this);
        this.lockAppIcon = findViewById(R.id.lock_when_leave_app_icon);
        findViewById(R.id.lock_later_layout).setOnClickListener(this);
        this.lockLaterIcon = findViewById(R.id.lock_later_icon);
        findViewById(R.id.change_security_layout).setOnClickListener(this);
        this.changeSecurityText = findViewById(R.id.change_security_text);
        findViewById(R.id.change_password_layout).setOnClickListener(this);
        refreshLockState();
    }
}
