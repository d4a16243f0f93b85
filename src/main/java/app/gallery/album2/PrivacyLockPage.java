/*
 * Shows the lock screen on the privacy tab until the correct password is entered. The page
 * registers as a LockManager callback when built, so countdown ticks reach onTimeChanged. It
 * registers with EventBus when attached, for rotation, resume and password-reset events. Correct
 * input resets the view, unlocks, drops the callback, marks the MainActivity host unlocked and has
 * it refresh the privacy tab. After a password is saved, onSaveSuccess marks the host unlocked,
 * opens SetSecurityActivity and refreshes the tab 500 ms later. onDestroy removes both
 * registrations.
 */
package app.gallery.album2;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.view.lock.LockListener;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import app.gallery.common.permission.PermissionUtils;
import app.core.gallery.module.event.ConfigurationChangedEvent;
import app.gallery.event.EventBus;
import lib.app.gallery.data.event.PasswordResetEvent;
import app.gallery.event.ResumeEvent;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.LockManager;
import app.gallery.menu.MenuItem2;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import org.greenrobot.eventbus.Subscribe;

public class PrivacyLockPage extends AlbumBasePage implements LockListener, LockManager.LockCallback {
    private LockView lockView;

    public PrivacyLockPage(BaseGalleryActivity baseActivity) {
        super(baseActivity);
        initLockView();
    }

    private void initLockView() {
        // The callback is registered when the page is built and released on unlock or release.
        LockManager.getInstance().addCallback(this);
        recyclerLayout = activity.getLayoutInflater().inflate(R.layout.layout_lock, null);
        lockView = recyclerLayout.findViewById(R.id.lock_view);
        lockView.setLockListener(this);
    }

    @Override
    public void onTimeChanged(long millisUntilFinished) {
        // Ticks may arrive after the view is gone, so the null check and catch keep them from
        // throwing.
        try {
            if (lockView != null) {
                lockView.showLockTime(millisUntilFinished);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a MainActivity host; the tab refresh replaces this lock page with the tab's current
     * content.
     */
    public void returnToMain() {
        ((MainActivity) activity).refreshPrivacyTab();
    }

    public boolean isOverlayEnabled() {
        return false;
    }



    @Override
    public void onViewAttached(ViewGroup parent) {
        // Registration waits until the page is attached, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        super.onViewAttached(parent);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        LockManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public List<MenuItem2> getMainMenu() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.camera));
        // Trash is offered only when it is not hidden and either the API level is below 30 or
        // all-files access is granted. For example, API 33 without that access gives just camera
        // and setting.
        if (!AppConfig.hideTrash) {
            if (Build.VERSION.SDK_INT < 30 || PermissionUtils.hasAllFilesAccess()) {
                list.add(MenuItem2.create(R.string.trash));
            }
        }
        list.add(MenuItem2.create(R.string.setting));
        return list;
    }



    /**
     * 解锁
     */
    @Override
    public void onInputSuccess() {
        // The callback is removed right after unlocking, so no further countdown ticks reach this
        // page before the tab is refreshed.
        lockView.reset();
        LockManager.getInstance().unlock();
        LockManager.getInstance().removeCallback(this);
        ((MainActivity) activity).setPrivacyUnlocked(true);
        returnToMain();
    }

    /**
     * The lock view counted the wrong password; the page shows the wait if one runs.
     */
    @Override
    public void onInputFailed() {
        LockManager.getInstance().refresh();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 屏幕转屏
     *
     * @param event 消息
     */
    @Subscribe
    public void onConfigChange(ConfigurationChangedEvent event) {
        if (lockView != null) {
            // Landscape is taken from the configuration carried by the event rather than read from
            // the screen.
            lockView.setLandscape(event.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }


    @Subscribe
    public void onPasswordReset(PasswordResetEvent event) {
        ((MainActivity) activity).refreshPrivacyTab();
    }

    @Subscribe
    public void onResume(ResumeEvent event) {
        if (lockView != null) {
            // On resume the orientation is read again from the current screen.
            lockView.setLandscape(ScreenUtils.isLandscape(activity));
        }
    }

    @Override
    public void onSaveSuccess() {
        ((MainActivity) activity).setPrivacyUnlocked(true);
        ToastUtils.show(activity, R.string.pwd_save_success);
        AndroidUtil.start(activity, SetSecurityActivity.class);
        // The tab refresh runs 500 ms later on the lock view's message queue, after the request to
        // start SetSecurityActivity has been issued.
        lockView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) activity).refreshPrivacyTab();
            }
        }, 500);
    }
}
