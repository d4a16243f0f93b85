/*
 * Runs several password flows on one screen, chosen by intent flags: first setup (start), reset,
 * change, set-other and security question. Each starter uses its own request code (0 plain, 1
 * security, 2 reset, 3 change, 4 set-other). Reset goes straight to entering a new password.
 * Change, set-other and security first verify the current lock through LockView, and
 * onInputSuccess then picks the next step. In those verify modes, LockManager callbacks feed the
 * lockout time to the view; they are registered in onContentReady and removed on success or
 * destroy.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockListener;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ImageActions;
import app.gallery.imageops.LockManager;

import lib.app.gallery.data.event.CancelLockEvent;
import app.gallery.event.EventBus;
import lib.app.gallery.data.event.LockPrivateEvent;
import lib.app.gallery.data.event.PasswordResetEvent;

import org.greenrobot.eventbus.Subscribe;

import photo.view.hd.gallery.R;

public class SetPasswordActivity extends BaseActivity implements LockListener, LockManager.LockCallback {
    private CustomToolbarLayout toolbarLayout;
    private LockView lockView;
    private boolean isReset;
    private boolean isChange;
    private boolean isSetOther;
    private boolean isSecurity;

    /**
     * Security mode is checked first; otherwise the title depends on lock style and mode. Example:
     * style 0 with isReset gives pattern_reset_pwd, while isChange gives update_password for
     * either style.
     */
    private void updateTitle() {
        // lock style 1 is the number lock
        this.toolbarLayout.setTitle((getString(this.isSecurity ? (ImageActions.hasSecurityQuestion() ? R.string.reset_secrecy : R.string.set_secrecy) : AppPrefs.getInstance().getLockStyle() == 1 ? (this.isReset ? R.string.number_reset_pwd : this.isChange ? R.string.update_password : R.string.lock_password_title) : this.isReset ? R.string.pattern_reset_pwd : this.isChange ? R.string.update_password : R.string.lock_password_title)));
    }

    public static void startChange(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_change", true);
        activity.startActivityForResult(intent, 3);
    }


    public static void startSecurity(final BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_security", true);
        activity.startActivityForResult(intent, 1);
    }


    public static void startReset(final BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_reset", true);
        activity.startActivityForResult(intent, 2);
    }

    public static void startSetOther(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_set_other", true);
        activity.startActivityForResult(intent, 4);
    }

    public static void start(BaseActivity activity) {
        activity.startActivityForResult(new Intent(activity, SetPasswordActivity.class), 0);
    }

    /**
     * Failures while updating the lock time are swallowed, so a late timer tick cannot crash the
     * screen.
     */
    @Override
    public void onTimeChanged(long j) {
        try {
            if (this.lockView != null) {
                this.lockView.showLockTime(j);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_set;
    }

    @Override
    public void onInputSuccess() {
        // Once verified, the screen no longer needs lockout-time updates.
        LockManager.getInstance().removeCallback(this);
        if (this.isChange) {
            this.lockView.startSetPassword();
        } else if (this.isSetOther) {
            this.lockView.startSetOtherPassword();
        } else if (this.isSecurity) {
            if (ImageActions.hasSecurityQuestion()) {
                SetSecurityActivity.startReset(this);
            } else {
                startActivityForResult(new Intent(this, SetSecurityActivity.class), 0);
            }
            setResult(-1);
            finish();
        }
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Override
    public void onInputFailed() {
        this.lockView.showInputError();
        // The failed attempt goes back to LockManager, whose callbacks drive onTimeChanged.
        LockManager.getInstance().refresh();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        showLockIfNeeded();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent passwordResetEvent) {
        // Any saved password closes this screen, including one saved by another instance further
        // down the stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout flag is re-applied on each resume, so the view follows the current
        // orientation.
        this.lockView.setLandscape(ScreenUtils.isLandscape(this));
    }

    @Override
    public void onSaveSuccess() {
        ToastUtils.show(this, this.isChange ? R.string.pwd_modify_success : R.string.pwd_save_success);
        // Only the first setup, with no mode flag, continues to the security question. The other
        // modes refresh LockManager and return RESULT_OK, which SecuritySettingActivity uses to
        // redraw.
        if (!this.isReset && !this.isChange && !this.isSetOther) {
            AndroidUtil.start(this, SetSecurityActivity.class);
        } else {
            LockManager.getInstance().refresh();
            setResult(-1);
        }
        // Posted in every mode, so SecuritySettingActivity's onPasswordReset redraws its icons.
        EventBus.getInstance().post(PasswordResetEvent.create());
        finish();
    }

    @Override
    protected void onDestroy() {
        LockManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    protected void onContentReady(View view, Bundle bundle) {
        super.onContentReady(view, bundle);
        // The flags must be read before updateTitle and the LockView setup, which both depend on
        // them.
        this.isReset = getIntent().getBooleanExtra("is_reset", false);
        this.isChange = getIntent().getBooleanExtra("is_change", false);
        this.isSetOther = getIntent().getBooleanExtra("is_set_other", false);
        this.isSecurity = getIntent().getBooleanExtra("is_security", false);
        this.toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        this.toolbarLayout.setupToolbar(this, R.string.lock_password_title);
        updateTitle();
        this.lockView = findViewById(R.id.lock_view);
        this.lockView.setLockListener(this);
        // Plain mode calls neither start method and leaves LockView in its default state.
        if (this.isReset) {
            this.lockView.startSetPassword();
        } else if (this.isChange || this.isSetOther || this.isSecurity) {
            this.lockView.startVerify();
        }
        // The callback is only needed in the modes that verify an existing lock.
        if (this.isChange || this.isSetOther || this.isSecurity) {
            LockManager.getInstance().addCallback(this);
        }
    }
}
