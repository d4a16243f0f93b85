/*
 * Lets the user choose a start and an end inside a video and export that span as a new file. The
 * video arrives as a parcelable extra, and onContentReady wires the surface, range view,
 * PlayerController and FrameExtractor, with the controls disabled until onVideoLoaded. Range
 * positions are fractions from 0 to 1 of the duration; multiplying by entity.getDuration() turns
 * them into milliseconds for the player, the time labels and the export. Saving asks for a name,
 * shows a progress dialog and runs VideoExporter, and onExportFinished either finishes with result
 * 4 or shows an error and ends.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.util.FrameExtractor;
import com.prisario.gallery.module.video.util.TimeUtil;
import com.prisario.gallery.module.video.cut.ExportListener;
import com.prisario.gallery.module.video.cut.ExportProgressDialog;
import com.prisario.gallery.module.video.cut.PlayerController;
import com.prisario.gallery.module.video.cut.SaveVideoDialog;
import com.prisario.gallery.module.video.cut.VideoCutRangeView;
import com.prisario.gallery.module.video.cut.VideoExporter;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.WindowUtils;

import photo.view.hd.gallery.R;

public class VideoCutActivity extends BaseActivity implements SurfaceHolder.Callback, VideoCutRangeView.RangeListener, PlayerController.Listener, View.OnClickListener, FrameExtractor.FrameListener, ExportListener {

    private ImageEntity entity;

    private VideoCutRangeView rangeView;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView selectTimeText;
    private ImageView playButton;
    private ImageView saveButton;
    private View containerView;

    private PlayerController player;
    private FrameExtractor frameExtractor;
    private VideoExporter exportTask;

    private SurfaceView surfaceView;

    private ExportProgressDialog progressDialog;

    public static void start(Activity activity, ImageEntity entity, int requestCode) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra("video", entity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        this.getWindow().addFlags(128);
        WindowUtils.prepareWindow(this);
        StatusBarUtils.setStatusBarStyle(this, false);
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected boolean shouldShowBottomBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    private void exportVideo(String dest) {
        // Only one export can run at a time, and the check is on VideoExporter itself, not on this
        // screen's task.
        if (VideoExporter.isExporting()) return;
        // The fractions become milliseconds; for example, 0.25 to 0.75 of an 8000 ms video exports
        // 2000 to 6000 ms.
        long start = (long) (rangeView.getStart() * entity.getDuration());
        long end = (long) (rangeView.getEnd() * entity.getDuration());
        exportTask = new VideoExporter();
        exportTask.start(entity, dest, start, end, this);
        // Playback is paused while the export runs.
        player.pause();
    }

    private void setControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        rangeView.setEnabled(enabled);
        containerView.setEnabled(enabled);
    }

    private void showSaveDialog() {
        SaveVideoDialog dialog = new SaveVideoDialog(this, entity, new SaveVideoDialog.NameListener() {
            @Override
            public void onNameConfirmed(String name) {
                // The file goes into the Camera folder under the public DCIM directory, with the
                // name from the dialog used as the file name.
                String dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
                String path = dest + "/" + name;
                progressDialog = new ExportProgressDialog(VideoCutActivity.this);
                progressDialog.show();
                exportVideo(path);
            }
        });
        dialog.show();
    }

    @Override
    public void onVideoLoaded(ImageEntity entity) {
        player.play();
        // The labels are reset to the full range with fromUser false, so the player's start and
        // end are not changed.
        onRangeChanged(rangeView, false, 0, 1);
        setControlsEnabled(true);
        // One second as a fraction of the duration; a 10000 ms video gives a minimum interval of
        // 0.1.
        rangeView.setMinInterval(1000f / entity.getDuration());
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                // Fit the surface inside its parent while keeping the video's aspect ratio
                View parent = (View) surfaceView.getParent();
                int containerW = parent.getWidth();
                int containerH = parent.getHeight();
                // Comparing the cross products picks the side that limits the fit. For a 1080x1920
                // parent and a 1920x1080 video, srcV is 1166400 and srcH is 3686400, so the width
                // stays 1080 and the height becomes 1166400/1920 = 607.
                int srcV = containerW * entity.getHeight();
                int srcH = containerH * entity.getWidth();
                if (srcV > srcH) {
                    containerW = (int) ((float) srcH / entity.getHeight());
                } else {
                    containerH = (int) ((float) srcV / entity.getWidth());
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = containerW;
                params.height = containerH;
                surfaceView.setLayoutParams(params);
            }
        });
        player.pause();
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onProgressChanged(int progress) {
        // Playback milliseconds become a fraction for the range view, for example 3000 of 12000
        // gives 0.25.
        float pos = (float) progress / entity.getDuration();
        rangeView.setProgress(pos, false);
    }

    @Override
    public void onExportProgress(float progress) {
        if (progressDialog != null && progress > 0) {
            // The 0 to 1 export progress is shown as a percentage, so 0.42 becomes 42; zero and
            // below are ignored.
            progressDialog.setProgress((int) (progress * 100));
        }
    }

    @Override
    public void onRangeDragged(VideoCutRangeView rangeTrackView, boolean fromUser, float progress) {
        // Only drags made by the user seek the player; programmatic updates are ignored.
        if (!fromUser) return;
        int ms = (int) (progress * entity.getDuration());
        player.seekTo(ms, false);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_back) {
            onBackPressed();
        } else if (i == R.id.video_cut_play) {
            player.play();
        } else if (i == R.id.video_cut_container) {
            player.toggle();
        } else if (i == R.id.title_save) {
            showSaveDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where onContentReady finished early because the extra was
        // missing, so the player and extractor were never created.
        if (player != null) {
            player.release();
        }
        if (frameExtractor != null) {
            frameExtractor.release();
        }
        if (exportTask != null) {
            exportTask.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onFrameReady(int pos, ImageEntity entity, Bitmap frame) {
        // Each extracted frame goes straight to the range view; the position and entity arguments
        // are not used.
        rangeView.setFrame(frame);
    }

    @Override
    public void onRangeChanged(VideoCutRangeView rangeTrackView, boolean fromUser, float start, float end) {
        int startPos = (int) (start * entity.getDuration());
        int endPos = (int) (end * entity.getDuration());
        if (fromUser) {
            // Only a user change pushes new bounds to the player, and only the bound that actually
            // moved.
            if (player.getStart() != startPos) {
                player.setStart(startPos);
            }
            if (player.getEnd() != endPos) {
                player.setEnd(endPos);
            }
        }
        startTimeText.setText(TimeUtil.format(startPos));
        endTimeText.setText(TimeUtil.format(endPos));
        // The selected length is the difference of the two positions, for example 6000 - 2000 =
        // 4000 ms.
        selectTimeText.setText(getString(R.string.cut_video_select_time, TimeUtil.format(endPos - startPos)));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player draws on the surface as soon as the surface exists; size changes and
        // destruction are not handled.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onExportFinished(String path) {
        // A non-null path means success: the dialog closes, the path is shown, result 4 is set and
        // the screen finishes. A null path shows an error instead.
        if (path != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                ToastUtils.show(this, path);
                setResult(4);
                finish();
            }
        } else {
            ToastUtils.show(this, R.string.video_cut_error);
            AndroidUtil.end(this);
        }
    }

    @Override
    protected void onContentReady(View contentView, Bundle savedInstanceState) {
        super.onContentReady(contentView, savedInstanceState);
        entity = getIntent().getParcelableExtra("video");
        // Without a video extra the screen closes before any view or player is set up.
        if (entity == null) {
            finish();
            return;
        }
        StatusBarUtils.fitStatusBarHeight(findViewById(R.id.status_bar_space));
        findViewById(R.id.title_back).setOnClickListener(this);
        saveButton = findViewById(R.id.title_save);
        saveButton.setOnClickListener(this);
        playButton = findViewById(R.id.video_cut_play);
        playButton.setOnClickListener(this);
        containerView = findViewById(R.id.video_cut_container);
        containerView.setOnClickListener(this);
        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);
        rangeView = findViewById(R.id.video_cut_range_view);
        rangeView.setRangeListener(this);
        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);
        selectTimeText = findViewById(R.id.select_time);
        player = new PlayerController();
        player.setListener(this);
        player.setEntity(entity);
        // The controls stay disabled until onVideoLoaded enables them, so no range or save action
        // can use a video that has not loaded.
        setControlsEnabled(false);
        frameExtractor = new FrameExtractor();
        frameExtractor.setListener(this);
        // Binding to the range view lets the extractor deliver the frames shown along the range
        // track through onFrameReady.
        frameExtractor.bind(rangeView, entity);
    }
}
