/*
 * Draws a rounded download button whose look depends on an int state and a percent. setState and
 * setProgress change those two values and call invalidate. onDraw then paints the background, a
 * clipped darker copy while waiting or downloading, and a centred label.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download button of a sticker group: a rounded button reading "Download" (state 0), that
 * fills from the left with the download's progress in percent (setProgress, which also switches
 * to state 2, downloading).
 */
public class ButtonProgressView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;
    private int state;
    private float progress;

    public ButtonProgressView(Context context) {
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 18 dp in pixels: at a density of 2 the corners are 36 px.
        radius = 18 * density;
        backgroundPaint.setColor(0xFF3D9BFF);
        progressPaint.setColor(0xFF1F6FD1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp, which follows the user's font size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** 0 not downloaded, 1 waiting, 2 downloading, 3 done. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Progress survives only in state 2, so switching to state 1, waiting, draws 0%.
        if (state != 2) {
            progress = 0;
        }
        invalidate();
    }

    /** The download's progress in percent, 0 to 100. */
    public void setProgress(float percent) {
        state = 2;
        // Clamped, so 120 draws as 100 and -5 draws as 0.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        String label;
        if (state == 2 || state == 1) {
            canvas.save();
            // The darker rounded rect is clipped to the finished fraction: a 200 px wide button at
            // 45 percent shows its left 90 px.
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
            canvas.restore();
            // Rounded to a whole percent, so 45.6 reads as 46%.
            label = Math.round(progress) + "%";
        } else {
            label = getContext().getString(photo.view.hd.gallery.R.string.sticker_download);
        }
        // Ascent is negative, so this puts the text's vertical middle at the view's centre. With
        // ascent -13 and descent 3 on a 40 px high button, the baseline is 25.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(label, getWidth() / 2f, baseline, textPaint);
    }
}
