/*
 * Shows file details for images stored by startDetail under the preview_detail key in
 * TempDataStore. onContentReady reads the list, closes at once if it is missing or empty, and
 * otherwise fills the layout through showDetails: a combined count and total size for several
 * items, or name, dates, size, dimensions, path, location, duration and EXIF values for one. A
 * GestureDetector fed from dispatchTouchEvent closes the screen on a long downward fling, and both
 * entry and exit play the details animation.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ExifInfo;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.PathUtil;
import com.lb.library.ScreenUtils;

import app.gallery.imageops.TempDataStore;
import app.gallery.imageops.TimeFormat;

import java.io.File;
import java.util.List;

import photo.view.hd.gallery.R;

public class DetailActivity extends BaseGalleryActivity {
    /**
     * Assigned in onContentReady after the details are filled; dispatchTouchEvent feeds it every
     * touch.
     */
    public GestureDetector gestureDetector;

    private void showDetails(List<ImageEntity> imageEntities) {
        // Anything thrown while filling views is caught and printed, leaving the fields set so far
        // in place.
        try {
            // Sizes of all items are summed into one long and formatted once; for example three
            // items of 1, 2 and 3 MB show a count of 3 and a single total of about 6 MB.
            if (imageEntities.size() > 1) {
                findViewById(R.id.multiple_image_layout).setVisibility(View.VISIBLE);
                long size = 0;
                for (ImageEntity entity : imageEntities) {
                    size += entity.getSize();
                }
                String sizeStr = Formatter.formatFileSize(this, size).toUpperCase();
                ((TextView) findViewById(R.id.selected_count)).setText(getString(R.string.select_items, imageEntities.size()));
                ((TextView) findViewById(R.id.selected_size)).setText(sizeStr);
            } else {
                findViewById(R.id.single_image_layout).setVisibility(View.VISIBLE);
                ImageEntity entity = imageEntities.get(0);
                String sizeStr = Formatter.formatFileSize(this, entity.getSize()).toUpperCase();
                // path also feeds ExifInfo below. The modified time shown next is read from the
                // file on disk, while the taken date comes from the entity.
                String path = entity.getPath();
                ((TextView) findViewById(R.id.detail_last_modify)).setText(TimeFormat.format(new File(entity.getPath()).lastModified(), "yyyy-MM-dd HH:mm"));
                ((TextView) findViewById(R.id.detail_date_taken)).setText(TimeFormat.format(entity.getDateTaken(), "yyyy-MM-dd HH:mm"));
                ((TextView) findViewById(R.id.detail_title)).setText(PathUtil.getFileName(entity.getPath()));
                // An empty address or the literal unknow_address hides the whole location group.
                if (TextUtils.isEmpty(entity.getAddress()) || entity.getAddress().equals("unknow_address")) {
                    findViewById(R.id.detial_group_locale).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(R.id.detail_locale)).setText(entity.getAddress());
                }
                ((TextView) findViewById(R.id.detail_size)).setText(sizeStr);
                ((TextView) findViewById(R.id.detail_width_height)).setText(getString(R.string.width_heigth_format, entity.getWidth(), entity.getHeight()));
                ((TextView) findViewById(R.id.detail_path)).setText(entity.getPath());
                // Dimensions are hidden only when both are zero; a single zero side still shows.
                if (entity.getWidth() == 0 && entity.getHeight() == 0) {
                    findViewById(R.id.detail_width_height).setVisibility(View.GONE);
                }
                // A zero duration hides the duration row.
                if (entity.getDuration() == 0) {
                    findViewById(R.id.detail_duration).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(R.id.detail_duration)).setText(TimeFormat.formatDuration(entity.getDuration()));
                }
                ExifInfo info = ExifInfo.parse(path);
                // Counts missing EXIF values; the EXIF group is hidden when all five are missing.
                int hiddenCount = 0;
                // A missing camera model hides its title and value but does not add to
                // hiddenCount.
                if (!TextUtils.isEmpty(info.getModel())) {
                    ((TextView) findViewById(R.id.detail_model_taken)).setText(info.getModel());
                } else {
                    findViewById(R.id.model_taken_title).setVisibility(View.GONE);
                    findViewById(R.id.detail_model_taken).setVisibility(View.GONE);
                }
                // Focal length is the first of the five counted values, with aperture, ISO,
                // exposure time and resolution.
                if (info.getFocalLength() != null) {
                    ((TextView) findViewById(R.id.detail_focal_length)).setText(info.getFocalLength());
                } else {
                    hiddenCount++;
                }
                if (info.getAperture() != null) {
                    ((TextView) findViewById(R.id.detail_aperture)).setText(getString(R.string.aperture_format, info.getAperture()));
                } else {
                    hiddenCount++;
                }
                if (info.getIso() != null) {
                    ((TextView) findViewById(R.id.detail_iso)).setText(getString(R.string.iso_format, info.getIso()));
                } else {
                    hiddenCount++;
                }
                // White balance and flash neither count toward hiddenCount nor hide their rows
                // when absent; each getter is called twice.
                if (info.getWhiteBalance(this) != null) {
                    ((TextView) findViewById(R.id.detail_white_balance)).setText(info.getWhiteBalance(this));
                }
                if (info.getFlash(this) != null) {
                    ((TextView) findViewById(R.id.detail_flash)).setText(info.getFlash(this));
                }
                if (info.getExposureTime() != null) {
                    ((TextView) findViewById(R.id.detail_expoture_time)).setText(info.getExposureTime());
                } else {
                    hiddenCount++;
                }
                if (info.getResolution() != null) {
                    ((TextView) findViewById(R.id.detail_resolution)).setText(info.getResolution());
                } else {
                    hiddenCount++;
                }
                if (hiddenCount >= 5) {
                    findViewById(R.id.detial_group_exif).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parks the list in TempDataStore for onContentReady to read, then opens the screen.
     */
    public static void startDetail(BaseActivity activity, List<ImageEntity> entities) {
        Intent intent = new Intent(activity, DetailActivity.class);
        TempDataStore.put("preview_detail", entities);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every touch goes to the detector first; its result is ignored, so views below still
        // receive the event.
        gestureDetector.onTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void finish() {
        // Plays the details animation whenever the screen closes, including after a fling.
        super.finish();
        overridePendingTransition(R.anim.anim_details_in, R.anim.anim_details_out);
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        // Entry animation, matching the one played in finish.
        overridePendingTransition(R.anim.anim_details_in, R.anim.anim_details_out);
        toolbarLayout.setTitle(getString(R.string.main_exif));

        List<ImageEntity> imageEntities = (List<ImageEntity>) TempDataStore.get("preview_detail", false);
        // A missing or empty list closes the screen before any view is filled.
        if (imageEntities == null || imageEntities.isEmpty()) {
            finish();
            return;
        }
        showDetails(imageEntities);
        // Closes the screen on a downward fling longer than a fifth of the screen height.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent motionEvent0, MotionEvent motionEvent1, float v, float v1) {
                // On a 2000 px tall screen the threshold is 400 px: a fling from y 300 to 750
                // travels 450 and closes, while an upward fling gives a negative distance and
                // never does. Returning false leaves the fling unconsumed.
                if (Math.round(motionEvent1.getRawY() - motionEvent0.getRawY())
                        >= ScreenUtils.getScreenHeight(DetailActivity.this) * 0.2)
                    finish();
                return false;
            }
        });
    }
}
