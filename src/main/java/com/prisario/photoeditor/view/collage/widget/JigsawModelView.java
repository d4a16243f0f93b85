/*
 * Draws one collage cell: the image is centre-cropped, the whole view is clipped to a rounded
 * rectangle when a radius is set, and a 4dp blue frame is drawn over it while the cell is
 * selected. The radius and selection setters invalidate, so the next draw uses the new values. The
 * photo setter only stores the entity and does not redraw.
 */
package com.prisario.photoeditor.view.collage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.entity.CollagePhoto;

/**
 * One cell of the grid collage: shows its photo filling the cell (centre-cropped), with the
 * collage's corner rounding, and a frame around it while it is the selected cell.
 */
public class JigsawModelView extends AppCompatImageView {

    private final Path clipPath = new Path();
    /**
     * Reused by every draw to avoid allocation; it is reset to the full view size at the start of
     * each draw and then shrunk for the frame.
     */
    private final RectF bounds = new RectF();
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CollagePhoto collagePhoto;
    private float cornerRadius;
    private boolean selectedCell;

    public JigsawModelView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.parseColor("#FF2AA8F2"));
        selectionPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public CollagePhoto getCollagePhoto() {
        return collagePhoto;
    }

    public void setCollagePhoto(CollagePhoto collagePhoto) {
        this.collagePhoto = collagePhoto;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public boolean isSelectedCell() {
        return selectedCell;
    }

    public void setSelectedCell(boolean selectedCell) {
        this.selectedCell = selectedCell;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        if (cornerRadius > 0) {
            // restoreToCount undoes the clip, so the selection frame drawn below is not cut off at
            // the rounded corners.
            int save = canvas.save();
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }
        if (selectedCell) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // frame inside the view; a 4dp stroke at density 2 is 8px wide, so the rectangle
            // shrinks 4px on each side.
            float inset = selectionPaint.getStrokeWidth() / 2;
            bounds.inset(inset, inset);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, selectionPaint);
        }
    }
}
