/*
 * Lets the user apply one of three blur effects (circle, linear, zoom) to the editor's current
 * bitmap and position it with gestures. initViews must run after onAttach, because it reads the
 * source bitmap from the activity and builds the effect list, views and gesture detectors. Touches
 * on the GPU view become pan and pinch calls on the active effect, followed by a re-render and a
 * refresh of the region overlay. The seek bar and the reset button set that effect's strength.
 * Saving captures the rendered frame on a background thread, then hands the result back to the
 * activity on the UI thread.
 */
package app.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.resid.filter.blur.BlurEffect;
import app.resid.filter.blur.CircleBlurEffect;
import app.resid.filter.blur.LinearBlurEffect;
import app.resid.filter.blur.ZoomBlurEffect;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.view.BlurRegionView;
import com.prisario.photoeditor.view.GPUImageView;
import com.prisario.photoeditor.view.gesture.ScaleDetector;

import java.util.ArrayList;

public class BlurFragment extends BaseEditorFragment implements View.OnTouchListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ScaleDetector.OnScaleListener {

    /**
     * Set in onAttach; every other method depends on it being non-null.
     */
    private PhotoEditorActivity activity;

    private Bitmap sourceBitmap;

    private FrameLayout container;
    private BlurRegionView blurView;
    private GPUImageView gpuImageView;

    private GestureDetector gestureDetector;
    private ScaleDetector scaleGesture;

    /**
     * Holds circle, linear and zoom at indices 0, 1 and 2; onClick passes these fixed indices to
     * selectEffect, so the order must stay in step with it.
     */
    private ArrayList<BlurEffect> effects;

    /**
     * Every gesture, seek-bar change and reset acts only on this effect; the other effects keep
     * their own settings until selected again.
     */
    private BlurEffect currentEffect;

    private AppCompatSeekBar strengthSeekBar;
    private TextView valueText;
    private LinearLayout selectedTab;
    /**
     * Accent colour used to tint the selected tab; tabs that are not selected are tinted white.
     */
    private int selectedColor;

    @Override
    protected int getLayoutId() {
        return ResIdsPrimary.fragmentBlur;
    }

    /**
     * Relies on the tab's layout order: child 0 must be the icon and child 1 the label, or the
     * casts fail.
     */
    private void setTabSelected(LinearLayout tab, boolean selected) {
        AppCompatImageView icon = (AppCompatImageView) tab.getChildAt(0);
        int color = selected ? selectedColor : Color.WHITE;
        icon.setColorFilter(color);
        ((TextView) tab.getChildAt(1)).setTextColor(color);
        tab.setSelected(selected);
    }

    private void bindTab(LinearLayout tab, int iconRes, int textRes) {
        AppCompatImageView icon = tab.findViewById(ViewIds.itemIcon);
        icon.setImageResource(iconRes);
        TextView label = tab.findViewById(ViewIds.itemText);
        label.setText(textRes);
    }

    /**
     * needReselect is false when the tapped tab's effect is already active, which keeps its
     * position and strength. The tab highlight moves in either case. When reselecting, the seek
     * bar and label show the saved progress of the new effect instead of carrying over the old
     * value.
     */
    public void selectEffect(boolean needReselect, int index, View tab) {
        if (needReselect) {
            currentEffect = effects.get(index);
            gpuImageView.setFilter(currentEffect);
            // A programmatic setProgress reports fromUser as false, so onProgressChanged does not
            // overwrite the new effect's strength here.
            strengthSeekBar.setProgress(currentEffect.getProgress());
            valueText.setText(currentEffect.getProgress() + "");
        }
        setTabSelected(selectedTab, false);
        selectedTab = (LinearLayout) tab;
        setTabSelected(selectedTab, true);
    }

    @Override
    protected void initViews(View view) {
        // The root view also consumes touches so it can show and hide the region overlay; only
        // touches on the GPU view drive the gestures.
        view.setOnTouchListener(this);
        sourceBitmap = activity.getCurrentBitmap();

        selectedColor = activity.getResources().getColor(ColorIds.colorAccent);

        container = view.findViewById(ViewIds.blurContainer);

        blurView = view.findViewById(ViewIds.blurRegionView);
        // Fit the region view into the container with the source bitmap's aspect ratio
        blurView.post(new Runnable() {
            @Override
            public void run() {
                // Letterboxes the bitmap inside the container. For example, a 1000x2000 container
                // gives rate1 0.5, and a 4000x3000 bitmap gives rate2 about 1.333. Because rate2
                // is larger, the width is fitted: w = 1000 and h = (int)(1000 / 1.333 + 0.5) =
                // 750. The +0.5f rounds to the nearest pixel.
                float rate1 = container.getWidth() / (float) container.getHeight();
                float rate2 = (float) sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
                int w;
                int h;
                if (rate2 > rate1) {
                    w = container.getWidth();
                    h = (int) (container.getWidth() / rate2 + 0.5f);
                } else {
                    h = container.getHeight();
                    w = (int) (container.getHeight() * rate2 + 0.5f);
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) blurView.getLayoutParams();
                params.width = w;
                params.height = h;
                blurView.setLayoutParams(params);
            }
        });
        blurView.setMode(0);

        gpuImageView = view.findViewById(ViewIds.gpuImageView);

        int shadowColor = activity.getResources().getColor(ColorIds.colorBackground);
        // The GL clear colour takes channels from 0 to 1, so each 0–255 channel is divided by 255;
        // for example, 128 becomes about 0.502.
        gpuImageView.setBackgroundColor(Color.red(shadowColor)/255f,Color.green(shadowColor)/255f,Color.blue(shadowColor)/255f);

        gpuImageView.setRatio((float) sourceBitmap.getWidth() / (float) sourceBitmap.getHeight());
        gpuImageView.setImage(sourceBitmap);

        effects = new ArrayList<>();
        effects.add(new CircleBlurEffect(activity));
        effects.add(new LinearBlurEffect(activity));
        effects.add(new ZoomBlurEffect(activity));
        currentEffect = effects.get(0);
        gpuImageView.setFilter(currentEffect);

        gpuImageView.setOnTouchListener(this);

        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                synchronized (this) {
                    // Runs only when both events have a single pointer, so a two-finger pinch
                    // scales the effect without also panning it.
                    if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
                        currentEffect.translate(distanceX, distanceY);
                        gpuImageView.requestRender();
                        applyBlur();
                    }
                    return true;
                }
            }
        });
        // Very small min span and span slop let the pinch respond to small finger movements.
        scaleGesture = new ScaleDetector(activity, this);
        scaleGesture.setMinSpan(5);
        scaleGesture.setSpanSlop(5);

        strengthSeekBar = view.findViewById(ViewIds.blurSeekBar);
        // Starts at 50 to match the reset value and the "50" label set just below.
        strengthSeekBar.setProgress(50);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        valueText = view.findViewById(ViewIds.blurSeekBarValue);
        valueText.setText("50");

        LinearLayout tabCircle = view.findViewById(ViewIds.blurCircle);
        tabCircle.setOnClickListener(this);
        bindTab(tabCircle, DrawableIds.icBlurCircle, StringIds.blurCircle);
        selectedTab = tabCircle;

        LinearLayout tabLine = view.findViewById(ViewIds.blurLinear);
        tabLine.setOnClickListener(this);
        bindTab(tabLine, DrawableIds.icBlurLinear, StringIds.blurLinear);

        LinearLayout tabZoom = view.findViewById(ViewIds.blurZoom);
        tabZoom.setOnClickListener(this);
        bindTab(tabZoom, DrawableIds.icBlurZoom, StringIds.blurZoom);
        setTabSelected(selectedTab, true);

        view.findViewById(ViewIds.btnClose).setOnClickListener(this);
        view.findViewById(ViewIds.btnSave).setOnClickListener(this);
        view.findViewById(ViewIds.btnReset).setOnClickListener(this);
    }

    /**
     * Copies the active effect's centre and radius to the overlay, so the highlighted region
     * follows each pan and pinch.
     */
    public void applyBlur() {
        blurView.setRegion(currentEffect.getCenterX(), currentEffect.getCenterY(), currentEffect.getRadius());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shows the region while a finger is down and hides it on up, cancel or outside.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                applyBlur();
                blurView.showRegion();
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                blurView.hideRegion();
                break;
        }
        if (v.getId() == ViewIds.gpuImageView) {
            gestureDetector.onTouchEvent(event);
            scaleGesture.onTouchEvent(event);
        }
        // Returns true so the view keeps receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.blurCircle) {
            selectEffect(!(currentEffect instanceof CircleBlurEffect), 0, v);
        } else if (id == ViewIds.blurLinear) {
            // Returns early so mode 1 stays set for the linear effect; the circle and zoom
            // branches fall through to setMode(0) at the end.
            selectEffect(!(currentEffect instanceof LinearBlurEffect), 1, v);
            blurView.setMode(1);
            return;
        } else if (id == ViewIds.blurZoom) {
            selectEffect(!(currentEffect instanceof ZoomBlurEffect), 2, v);
        } else if (id == ViewIds.btnClose) {
            activity.onBackPressed();
            return;
        } else if (id == ViewIds.btnSave) {
            activity.showLoading(true);
            gpuImageView.setVisibility(View.GONE);
            // The frame is captured off the UI thread; the activity is updated and the fragment
            // closed back on the UI thread.
            TaskRunner.execute2(new Runnable() {
                @Override
                public void run() {
                    Bitmap result = gpuImageView.getRenderer().captureBitmap();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.setCurrentBitmap(result);
                            activity.onBackPressed();
                        }
                    });
                }
            });
            return;
        } else {
            if (id == ViewIds.btnReset) {
                // If the label already shows "50", nothing was changed, so the method returns
                // without a re-render.
                if ("50".contentEquals(valueText.getText())) return;
                strengthSeekBar.setProgress(50);
                valueText.setText("50");
                currentEffect.setProgress(50);
                // 0.0102 is the zoom mapping from onProgressChanged applied to 50: (50 + 1) /
                // 5000. Other effects use the progress directly as their strength.
                currentEffect.setStrength(currentEffect instanceof  ZoomBlurEffect ? 0.0102f :50);
                gpuImageView.requestRender();
            }
            return;
        }
        blurView.setMode(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips programmatic changes, because selectEffect and reset set the strength themselves.
        if (fromUser) {
            synchronized (this) {
                valueText.setText(progress + "");
                // Zoom needs a much smaller range. For example, progress 0 maps to 0.0002 and
                // progress 100 maps to 0.0202, while other effects use the raw progress.
                if (currentEffect instanceof ZoomBlurEffect)
                    currentEffect.setStrength((progress + 1) / 5000.0f);
                else
                    currentEffect.setStrength((float) progress);

                currentEffect.setProgress(progress);
                gpuImageView.requestRender();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onScaleBegin(ScaleDetector scaleGesture) {
        return true;
    }

    @Override
    public boolean onScale(ScaleDetector scaleGesture) {
        synchronized (this) {
            // Passes the factor minus one, so a factor of 1.1 passes 0.1, a factor of 0.9 passes
            // -0.1, and a factor of 1 leaves the effect unchanged.
            currentEffect.scale(scaleGesture.getScaleFactor() - 1.0f);
            gpuImageView.requestRender();
            applyBlur();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleDetector scaleGesture) {

    }
}
