/*
 * Shows one private image through the inherited detail screen, launched the same way as the
 * preview variant through TempDataStore's "preview_detail" key, with the lock listener enabled. It
 * finishes when a CancelLockEvent arrives, such as the one LockActivtiy posts on back press, and
 * on a LockPrivateEvent it re-checks whether the lock must be shown.
 */
package com.prisario.gallery.activity;

import android.content.Intent;

import lib.app.gallery.data.event.CancelLockEvent;
import lib.app.gallery.data.event.LockPrivateEvent;
import app.gallery.imageops.TempDataStore;
import org.greenrobot.eventbus.Subscribe;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail activity for a single private image.
 * Finishes when locking is cancelled and shows the lock again on a private lock event.
 */
public class DetailPrivacyActivity extends DetailActivity {

    public static void startPreview(BaseActivity baseActivity, ImageEntity entity) {
        Intent intent = new Intent(baseActivity, DetailPrivacyActivity.class);
        List<ImageEntity> list = new ArrayList<>();
        list.add(entity);
        TempDataStore.put("preview_detail", list);
        baseActivity.startActivity(intent);
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        showLockIfNeeded();
    }
}
