/*
 * Asks for the lock password and reports the result through the event bus. A correct entry from
 * LockView resets the view and calls LockManager.unlock; LockManager then calls onUnlocked, which
 * posts UnlockPrivateEvent and closes the screen. The activity registers as a LockManager callback
 * in onContentReady, removes itself in onDestroy, and shows lock time updates through
 * onTimeChanged.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import lib.app.gallery.data.event.CancelLockEvent;
import lib.app.gallery.data.event.PasswordResetEvent;
import app.gallery.main.model.event.UnlockPrivateEvent;
import app.gallery.event.EventBus;
import app.gallery.imageops.LockManager;
import org.greenrobot.eventbus.Subscribe;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;
import com.prisario.gallery.view.lock.LockListener;
import com.lb.library.ScreenUtils;

import photo.view.hd.gallery.R;

public class LockActivtiy extends BaseActivity implements LockListener, LockManager.LockCallback {

    public static void start(BaseActivity baseActivity) {
        baseActivity.startActivity(new Intent(baseActivity, LockActivtiy.class));
    }

    private LockView lockView;

    @Override
    public void onTimeChanged(long time) {
        // A time update that arrives with no view, or that throws while being shown, is dropped so
        // it does not crash the callback.
        try {
            if (lockView != null) {
                lockView.showLockTime(time);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_set;
    }

    @Override
    public void onUnlocked() {
        EventBus.getDefault().post(new UnlockPrivateEvent());
        finish();
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Override
    public void onInputSuccess() {
        lockView.reset();
        LockManager.getInstance().unlock();
    }

    @Override
    public void onInputFailed() {
    }

    @Override
    public void onBackPressed() {
        // Posts CancelLockEvent before leaving so that screens waiting on the unlock, such as
        // DetailPrivacyActivity, finish as well.
        EventBus.getDefault().post(new CancelLockEvent());
        super.onBackPressed();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent passwordResetEvent) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Input is enabled only while the screen is interactive, and this is checked again each
        // time the activity resumes.
        lockView.setInputEnabled(ScreenUtils.isInteractive(this));
    }

    @Override
    protected void onDestroy() {
        // Removes the callback added in onContentReady so that LockManager no longer calls this
        // destroyed screen.
        LockManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        CustomToolbarLayout customToolbarLayout = findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setupToolbar(this, R.string.lock_check_password);
        lockView = findViewById(R.id.lock_view);
        lockView.setLockListener(this);
        LockManager.getInstance().addCallback(this);
    }
}
