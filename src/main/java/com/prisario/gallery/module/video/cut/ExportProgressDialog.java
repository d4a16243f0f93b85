/*
 * Shows export progress as a bar and a percent label in a dialog that a touch outside does not
 * close. The value is stored on every setProgress, so one set before the dialog is shown appears
 * once createContentView builds the views.
 */
package com.prisario.gallery.module.video.cut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;

import photo.view.hd.gallery.R;

/**
 * Shows how far a video export has come, in percent.
 */
public class ExportProgressDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView progressText;
    private int progress;

    public ExportProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_export, null);
        progressBar = view.findViewById(R.id.video_export_progress_bar);
        progressText = view.findViewById(R.id.video_export_progress_text);
        updateViews();
        return view;
    }

    /** Shows the percentage done, from 0 to 100. */
    public void setProgress(int progress) {
        // Clamped to 0 to 100: 130 shows as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        updateViews();
    }

    private void updateViews() {
        // The views exist once the dialog has been shown.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressText.setText(context.getString(R.string.fromat_precent, progress));
        }
    }
}
