/*
 * Shows a radar animation and a running count while similar photos are searched for on a
 * background thread, then opens the result screen with the groups found. onContentReady creates
 * the scanner, starts the radar and hands this activity to BackgroundExecutor as a Runnable. run()
 * loads every image from DataManager and gives them to the scanner, with this activity as the
 * listener. Scanner callbacks can arrive off the UI thread, so each one posts its view update
 * through runOnUiThread. Back asks for confirmation, and finish and onDestroy both cancel the
 * scanner and stop the radar.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import app.gallery.main.module.data.DataManager;
import app.dialog.ConfirmDialog;
import lib.app.gallery.util.SimilarPhotoScanner;
import app.common.gallery.util.task.BackgroundExecutor;

import java.util.List;

import photo.view.hd.gallery.R;

public class SimilarPhotoScanActivity extends BaseActivity implements Runnable, SimilarPhotoScanner.ScanListener {

    private TextView progressText;
    private TextView scanningText;
    private TextView scanningInfoText;
    private RadarView radarView;
    /**
     * Created in onContentReady; finish and onDestroy call cancel on it without a null check, so
     * they rely on onContentReady having run.
     */
    private SimilarPhotoScanner scanner;

    @Override
    public void onProgress(int progress) {
        // The callback can come from the thread that runs run(), so the text change is posted to
        // the UI thread and shown through the fromat_precent format.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(getString(R.string.fromat_precent, progress));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_similar_photo;
    }

    @Override
    public void finish() {
        // Cancelling before super.finish stops the scan when the user leaves through the exit
        // dialog; onDestroy repeats it for exits that do not go through finish.
        scanner.cancel();
        radarView.stop();
        super.finish();
    }

    private ConfirmDialog exitDialog;

    @Override
    public void onBackPressed() {
        // The dialog is built on the first back press and reused afterwards; confirming it calls
        // finish, which cancels the scan.
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this, getString(R.string.exit),
                    getString(R.string.exit_similar), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        exitDialog.show();
    }

    @Override
    protected void onDestroy() {
        scanner.cancel();
        radarView.stop();
        super.onDestroy();
    }

    @Override
    public void run() {
        // Executes on the BackgroundExecutor thread, so loading all images and scanning them stays
        // off the UI thread.
        List<ImageEntity> shows = DataManager.getInstance().getAllImages();
        scanner.scan(this, shows, this);
    }

    @Override
    public void onScanFinished(final List<ImageGroupEntity> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result that arrives after the activity is destroyed is dropped instead of
                // opening a screen from a dead activity.
                if (!SimilarPhotoScanActivity.this.destroyed) {
                    SimilarPhotoActivity.start(SimilarPhotoScanActivity.this, list);
                    AndroidUtil.end(SimilarPhotoScanActivity.this);
                }
            }
        });

    }

    @Override
    protected void onContentReady(View contentView, Bundle savedInstanceState) {
        super.onContentReady(contentView, savedInstanceState);
        this.scanner = new SimilarPhotoScanner();
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, R.string.setting_similar_pic);
        scanningText = findViewById(R.id.scanning);
        scanningInfoText = findViewById(R.id.scanning_info);
        progressText = findViewById(R.id.similarphoto_message);
        // The count shows "0" until the first progress callback.
        progressText.setText("0");
        radarView = findViewById(R.id.similarphoto_radarview);
        radarView.start();
        // Views must be looked up before this call, because the scanner callbacks started from
        // run() write to them.
        BackgroundExecutor.getInstance().execute(this);

    }

    @Override
    public void onScanProgress(int progress, int max) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!SimilarPhotoScanActivity.this.destroyed) {
                    progressText.setText(String.valueOf(progress));
                    // Once the count reaches the total, for example 250 of 250, the labels switch
                    // to the processing text.
                    if (max == progress) {
                        scanningText.setText(R.string.scanning_processing);
                        scanningInfoText.setText(R.string.scanning_processing_info);
                    }
                }
            }
        });

    }

}
