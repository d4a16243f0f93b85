/*
 * setBitmap builds a pixelated copy of the picture once; strokes and strokeWidths are parallel
 * lists holding every finished stroke. render rebuilds the working bitmap from the source by
 * replaying all strokes, and it runs after setBitmap and undo. A finished stroke is instead
 * painted straight onto working. Touches are mapped through inverseMatrix into picture pixels, so
 * strokes are stored at picture resolution, and viewMatrix maps them back for display. setBitmap
 * must come first; until then touches are ignored and nothing is drawn.
 */
package com.prisario.photoeditor.view.editor.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints a mosaic onto a picture with the finger: under each brush stroke the picture is shown
 * in square cells, each cell filled with the average colour of the picture's pixels in it. Every
 * stroke is one undo step; {@link #getResultBitmap()} gives the picture with the strokes at full
 * resolution.
 */
public class MosaicView extends View {

    /** Told the number of strokes that can be undone after each change. */
    public interface OnStrokesChangedListener {
        void onStrokesChanged(int count);
    }

    private final float density;
    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Same index as strokeWidths; undo removes the last entry from both so they stay paired.
     */
    private final List<Path> strokes = new ArrayList<>();
    private final List<Float> strokeWidths = new ArrayList<>();
    private OnStrokesChangedListener listener;
    private Bitmap source;
    private Bitmap mosaic;
    /**
     * The source plus all finished strokes: what onDraw shows and what getResultBitmap copies.
     */
    private Bitmap working;
    private Path currentStroke;
    private float currentWidth;
    private int brushSize = 30;

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnStrokesChangedListener(OnStrokesChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the picture; its mosaic uses cells of a 40th of the longer side, at least 4 pixels. */
    public void setBitmap(Bitmap bitmap) {
        this.source = bitmap;
        // Example: a 3000 x 2000 picture gets 3000 / 40 = 75 px cells; a 120 x 90 one would get 3
        // and is raised to 4.
        this.mosaic = pixelate(bitmap, Math.max(4, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 40));
        // A new picture drops the old strokes, since they were in the old picture's pixels.
        strokes.clear();
        strokeWidths.clear();
        render();
    }

    /** Brush width in dp. */
    public void setBrushSize(int size) {
        this.brushSize = size;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            strokeWidths.remove(strokeWidths.size() - 1);
            render();
            notifyStrokes();
        }
    }

    /** The picture with the mosaic strokes, at the picture's size. */
    public Bitmap getResultBitmap() {
        // Returns an immutable copy, so later strokes do not change the returned bitmap.
        return working.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * The picture in cells of {@code cell} x {@code cell} pixels (smaller at the right and bottom
     * edges), each filled with the average of its pixels, alpha included.
     */
    private static Bitmap pixelate(Bitmap picture, int cell) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int top = 0; top < h; top += cell) {
            int bottom = Math.min(h, top + cell);
            for (int left = 0; left < w; left += cell) {
                int right = Math.min(w, left + cell);
                // Each channel is summed over the cell, and the averages below use integer
                // division, which rounds down. Example: red values 10, 11, 11, 11 give 43 / 4 =
                // 10.
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int p = pixels[y * w + x];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                    }
                }
                int n = (bottom - top) * (right - left);
                // Each average is at most 255, so shifting the channels back into ARGB order
                // cannot spill into a neighbouring channel.
                int average = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * w + x] = average;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private void notifyStrokes() {
        if (listener != null) {
            listener.onStrokesChanged(strokes.size());
        }
    }

    private Paint strokePaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        // The shader lies in picture coordinates, and the mosaic has the picture's size, so a
        // stroke reveals exactly the cells beneath it; CLAMP repeats the edge cells for any part
        // of a stroke outside the picture.
        paint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        return paint;
    }

    private void render() {
        // Starting from a fresh copy is what makes an undone stroke disappear; the cost grows with
        // the number of strokes.
        working = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(working);
        for (int i = 0; i < strokes.size(); i++) {
            canvas.drawPath(strokes.get(i), strokePaint(strokeWidths.get(i)));
        }
        invalidate();
    }

    private void updateMatrix() {
        // Fits the picture centred in the view and fills both matrices; it is recomputed before
        // every draw and touch as well as on a size change.
        BitmapUtils.fitCenter(viewMatrix, inverseMatrix, source, getWidth(), getHeight(), 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (working == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(working, viewMatrix, bitmapPaint);
        if (currentStroke != null) {
            canvas.save();
            canvas.concat(viewMatrix);
            // The stroke in progress is drawn in picture coordinates through the view matrix, so
            // it lines up with the bitmap beneath it.
            canvas.drawPath(currentStroke, strokePaint(currentWidth));
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) {
            return false;
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] values = new float[9];
                viewMatrix.getValues(values);
                // The brush width in dp is turned into picture pixels by dividing by the on-screen
                // scale, so it looks the same on screen whatever the picture size. Example: 30 dp
                // at density 2 is 60 view px; with the picture shown at 0.25, that is 240 picture
                // px.
                currentWidth = brushSize * density / values[Matrix.MSCALE_X];
                currentStroke = new Path();
                currentStroke.moveTo(point[0], point[1]);
                // A tiny segment lets a tap without movement still leave a round dot.
                currentStroke.lineTo(point[0] + 0.1f, point[1]);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.lineTo(point[0], point[1]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.lineTo(point[0], point[1]);
                    strokes.add(currentStroke);
                    strokeWidths.add(currentWidth);
                    // Paints the finished stroke straight onto working instead of replaying every
                    // stroke.
                    new Canvas(working).drawPath(currentStroke, strokePaint(currentWidth));
                    currentStroke = null;
                    invalidate();
                    notifyStrokes();
                }
                return true;
            default:
                // Cancel and other actions drop the stroke in progress without adding an undo
                // step.
                currentStroke = null;
                invalidate();
                return true;
        }
    }
}
