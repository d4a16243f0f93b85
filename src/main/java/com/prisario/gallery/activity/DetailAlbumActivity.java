/*
 * Shows details of one album: name, last-modified time, size, item count and, on request, its
 * folder. startAlbumDetail passes the GroupEntity and a path flag as intent extras; onContentReady
 * reads them, fills the views through showAlbumDetails, sets up the fling-to-close gesture fed by
 * dispatchTouchEvent, then applies the current theme.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.lb.library.ScreenUtils;

import app.gallery.imageops.TimeFormat;
import app.theme.ThemeManager;

import java.io.File;

import photo.view.hd.gallery.R;

public class DetailAlbumActivity extends BaseActivity {
    public GestureDetector gestureDetector;

    private void showAlbumDetails(GroupEntity groupEntity, boolean isHasPathDetail) {
        // A null group leaves every view as the layout defines it.
        if (groupEntity == null) {
            return;
        }
        String sizeStr = Formatter.formatFileSize(this, groupEntity.getSize());
        ((TextView) findViewById(R.id.detail_name)).setText(groupEntity.getBucketName());
        ((TextView) findViewById(R.id.detail_last_modify)).setText(TimeFormat.format(groupEntity.getLastModify(), "yyyy-MM-dd HH:mm:ss"));
        ((TextView) findViewById(R.id.detail_size)).setText(sizeStr);
        ((TextView) findViewById(R.id.detail_count)).setText(getString(R.string.selected_count, groupEntity.getCount()));
        if (isHasPathDetail) {
            // The folder shown is the parent of the group's path, so a path
            // /storage/DCIM/Camera/a.jpg shows /storage/DCIM/Camera.
            File file = new File(groupEntity.getPath()).getParentFile();
            ((TextView) findViewById(R.id.detail_path)).setText(file.getAbsolutePath());
        } else {
            findViewById(R.id.path_view).setVisibility(View.GONE);
            findViewById(R.id.detail_path).setVisibility(View.GONE);
        }
    }

    /**
     * The group travels as a parcelable extra; hasPath decides whether the folder rows are shown.
     */
    public static void startAlbumDetail(BaseActivity baseActivity, GroupEntity groupEntity, boolean hasPath) {
        Intent intent = new Intent(baseActivity, DetailAlbumActivity.class);
        intent.putExtra("preview_detail", groupEntity);
        intent.putExtra("hasPath_detail", hasPath);
        baseActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_album;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every touch goes to the detector first, and normal dispatch still follows.
        gestureDetector.onTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_details_in, R.anim.anim_details_out);
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setupToolbar(this, R.string.main_exif);
        overridePendingTransition(R.anim.anim_details_in, R.anim.anim_details_out);

        GroupEntity groupEntity = getIntent().getParcelableExtra("preview_detail");
        // A missing flag defaults to showing the folder.
        boolean hasPath = getIntent().getBooleanExtra("hasPath_detail", true);

        showAlbumDetails(groupEntity, hasPath);
        // Closes the screen on a downward fling longer than a fifth of the screen height.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent motionEvent0, MotionEvent motionEvent1, float v, float v1) {
                // On a 1500 px tall screen a downward fling must cover 300 px; the event is left
                // unconsumed.
                if (Math.round(motionEvent1.getRawY() - motionEvent0.getRawY()) >= ScreenUtils.getScreenHeight(DetailAlbumActivity.this) * 0.2) {
                    finish();
                }
                return false;
            }
        });
        // Applies the current theme once all views are filled.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }
}
