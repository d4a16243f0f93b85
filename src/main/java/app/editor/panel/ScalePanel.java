/*
 * Lets a seek bar zoom the fit view in steps relative to its previous position rather than to an
 * absolute scale. The bar starts at 50, and lastProgress holds the position from the previous
 * callback, so each change applies only the step taken since then. The root view consumes every
 * touch, and the tracking callbacks tell the seek bar when a drag is in progress.
 */
package app.editor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.DoubleOriSeekBar;
import com.prisario.photoeditor.view.editor.fit.FitView;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;

public class ScalePanel implements SeekBar.OnSeekBarChangeListener {
    private PhotoEditorActivity activity;
    private FitView fitView;
    private View rootView;

    private DoubleOriSeekBar seekBar;
    private TextView valueText;

    /**
     * Matches the bar's starting progress of 50, so the first move scales by its distance from 50.
     */
    private int lastProgress = 50;

    public ScalePanel(PhotoEditorActivity activity, FitView fitView) {
        this.activity = activity;
        this.fitView = fitView;
        this.rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutScalePanel, null);
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.seekBar = this.rootView.findViewById(ViewIds.resIdScaleSeekBar);
        this.valueText = this.rootView.findViewById(ViewIds.resIdScaleValue);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setDoubleOrigin(false);
        // The listener is already set, so if the bar was elsewhere this call runs
        // onProgressChanged; going from 50 to 50 gives a factor of 1, so only the label changes.
        this.seekBar.setProgress(50);
    }

    public void addTo(FrameLayout parent) {
        parent.addView(this.rootView);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(this.rootView);
    }


    // Scales by the change relative to the previous progress value.
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so programmatic setProgress() calls scale the view too.
        this.valueText.setText(String.valueOf(progress));
        // Moving up shrinks and moving down enlarges. Example: 50→60 gives scale(1/1.1) and 60→50
        // gives scale(1.1). The product is 1, so a round trip returns to the start size.
        if (progress > this.lastProgress) {
            this.fitView.scale(1.0F / ((float) (progress - this.lastProgress) / 100.0F + 1.0F));
        } else {

            // Equal progress also lands here, with a factor of 1.
            this.fitView.scale((float) (this.lastProgress - progress) / 100.0F + 1.0F);
        }

        this.lastProgress = progress;
    }


    public void onStartTrackingTouch(SeekBar seekBar) {
        this.seekBar.setTouching(true);
    }


    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seekBar.setTouching(false);
    }
}
