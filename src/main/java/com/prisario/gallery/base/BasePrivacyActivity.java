/*
 * Re-locks a privacy screen after it was left: when either lock preference is on, onStop records
 * the time and onRestart starts LockActivtiy if more than 500 ms passed and a password is set.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.os.SystemClock;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.activity.LockActivtiy;
import com.lb.library.ApplicationHolder;

import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ImageActions;

public abstract class BasePrivacyActivity extends BaseGalleryActivity {
    private long lastStopTime;

    protected void onRestart() {
        super.onRestart();
        if (AppPrefs.getInstance().isLockImmediately() || AppPrefs.getInstance().isLockWhenLeaveFolder()) {
            long time = SystemClock.elapsedRealtime();
            // A lastStopTime of 0 means no recorded stop. Example: stopped at 10,000 ms and
            // restarted at 10,300 gives 300, no lock; restarted at 11,000 gives 1,000 and the lock
            // shows.
            if (lastStopTime > 0 && time - lastStopTime > 500) {
                Activity topActivity = ApplicationHolder.getInstance().getTopActivity();
                // The top activity counts if it is this one or if its class string contains
                // AlbumPrivacyActivity's class string.
                if ((topActivity == this || topActivity.getClass().toString().contains(AlbumPrivacyActivity.class.toString()))
                        && ImageActions.hasPassword()) {
                    LockActivtiy.start(this);
                }
            }
        }
    }

    protected void onStop() {
        super.onStop();
        if (AppPrefs.getInstance().isLockImmediately() || AppPrefs.getInstance().isLockWhenLeaveFolder()) {
            lastStopTime = SystemClock.elapsedRealtime();
        }
    }
}
