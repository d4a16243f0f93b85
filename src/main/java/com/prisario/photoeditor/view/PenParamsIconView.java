/*
 * Draws a single horizontal line whose colour follows the checked flag and whose thickness follows
 * the type. Both setters just store the value and invalidate.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.resid.ColorIds;

/**
 * Icon of an item in the pen popup: a short line, thin (type 1) or thick (type 0), drawn in the
 * primary colour while the item is checked and in grey otherwise.
 */
public class PenParamsIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int type;
    private boolean checked;

    public PenParamsIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** 1 draws the thin line, 0 the thick one. */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(checked ? ContextCompat.getColor(getContext(), ColorIds.colorPrimary) : 0xff9e9e9e);
        // Any type other than 1 gets the thick line. At density 3 the lines are 6 or 24 px wide,
        // with the round caps set in the constructor.
        paint.setStrokeWidth((type == 1 ? 2 : 8) * density);
        // Leaves 8 dp at each end, so the round caps stay inside the view.
        float inset = 8 * density;
        canvas.drawLine(inset, getHeight() / 2f, getWidth() - inset, getHeight() / 2f, paint);
    }
}
