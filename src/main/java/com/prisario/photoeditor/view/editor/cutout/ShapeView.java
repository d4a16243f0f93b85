/*
 * Draws one cutout shape in a square centred in the view, with a side equal to the view's shorter
 * side less a 6 dp margin on each side. setShape and setChecked only store state and invalidate.
 * onDraw rebuilds the path on every draw through CutoutShapes.buildShape. A checked view fills and
 * strokes the shape in the light green colour; an unchecked one only strokes it in opaque white.
 */
package com.prisario.photoeditor.view.editor.cutout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.photo.editor.R;

/**
 * One item of the cutout shape list: draws its {@link CutoutShape} as an outline, filled while
 * it is the checked shape.
 */
public class ShapeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private final int checkedColor;
    private CutoutShape shape;
    private boolean checked;

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(1.5f * density);
        paint.setStrokeJoin(Paint.Join.ROUND);
        checkedColor = ContextCompat.getColor(context, R.color.bg_green_light);
    }

    public void setShape(CutoutShape shape) {
        this.shape = shape;
        invalidate();
    }

    public CutoutShape getShape() {
        return shape;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape == null) {
            return;
        }
        // Example: a 48 x 60 px view at density 2 gets a 12 px inset, so side = 48 - 24 = 24, and
        // the translation below puts the square 12 px from the left and 18 px from the top.
        float inset = 6 * density;
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (side <= 0) {
            return;
        }
        // The path is built at the origin and moved by the canvas translation, so buildShape only
        // needs the side length; save and restore keep that translation from leaking into later
        // drawing.
        CutoutShapes.buildShape(new RectF(0, 0, side, side), path, shape);
        canvas.save();
        canvas.translate((getWidth() - side) / 2, (getHeight() - side) / 2);
        paint.setStyle(checked ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        paint.setColor(checked ? checkedColor : 0xffffffff);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
