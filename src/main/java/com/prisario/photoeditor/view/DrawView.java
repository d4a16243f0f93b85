/*
 * Finished strokes are painted once onto an offscreen layer bitmap the size of the view, and
 * onDraw shows that layer with any stroke in progress on top. A touch down starts a Stroke with
 * the current settings, moves extend it, and up commits it to the history, paints it onto the
 * layer and clears the redo list. Undo, discard and a resize repaint the layer from the whole
 * list, while redo paints only the restored stroke. appliedStrokes splits the list into a kept
 * prefix and an undoable tail, and every history change reports the tail and redo counts to the
 * listener.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent drawing layer laid over a picture. Each finger stroke becomes one {@link Stroke} in
 * the current {@link DrawMode}: freehand pen, dashed pen, soft (blurred) pen, straight line,
 * rectangle, oval, arrow, or eraser. Strokes are kept in a list so they can be undone and redone;
 * the eraser clears doodle pixels only, so the picture under the view shows through again.
 */
public class DrawView extends View {

    /** What the next stroke draws. */
    public enum DrawMode {
        PEN, DASH, BLUR, LINE, RECT, OVAL, ARROW, ERASER
    }

    /** Told the number of undo and redo steps whenever the stroke history changes. */
    public interface DrawListener {
        void onUndoRedoChanged(int undoSteps, int redoSteps);
    }

    /**
     * Also the painting order on the layer; eraser strokes are entries too, so replaying the list
     * in order reproduces what they erased.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes taken off by undo, most recent last, so redo brings them back in the reverse order
     * of the undos.
     */
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private final float density;
    /**
     * Non-null only between a touch down and its up or cancel.
     */
    private Stroke currentStroke;
    private DrawMode drawMode = DrawMode.PEN;
    private DrawListener drawListener;
    private boolean drawEnabled;
    private int penWidth = 6;
    private int penColor = 0xffff0000;
    /** How opaque new strokes are, 0 to 255. */
    private int penAlpha = 255;
    /**
     * Read only when an eraser stroke starts, to set that stroke's width.
     */
    private int eraserSize = 100;
    private Bitmap layer;
    private Canvas layerCanvas;
    /** Strokes kept by {@link #apply()}; undo and discard stop there. */
    private int appliedStrokes;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setDrawListener(DrawListener listener) {
        this.drawListener = listener;
    }

    /** Touches draw only while enabled. */
    public void setDrawEnabled(boolean enabled) {
        this.drawEnabled = enabled;
    }

    public DrawMode getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(DrawMode mode) {
        this.drawMode = mode;
    }

    /** Pen width in dp; each stroke keeps the width it was drawn with. */
    public void setPenWidth(int width) {
        this.penWidth = width;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    /** Eraser size 0..100; the eraser's width grows from 4 dp to 44 dp over that range. */
    /** How opaque new strokes are, in percent. */
    public void setPaintAlpha(int percent) {
        // Maps 0 to 100 onto 0 to 255 with rounding; 50 gives 127.5, which rounds to 128. Only
        // strokes started afterwards use it.
        penAlpha = Math.round(percent * 255 / 100f);
    }

    public void setEraserSize(int size) {
        this.eraserSize = size;
    }

    public void undo() {
        if (strokes.size() > appliedStrokes) {
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            // The whole layer is repainted from the remaining list, because pixels already painted
            // cannot be taken off one stroke at a time.
            redrawLayer();
            notifyHistory();
        }
    }

    public void redo() {
        if (!redoStrokes.isEmpty()) {
            Stroke stroke = redoStrokes.remove(redoStrokes.size() - 1);
            strokes.add(stroke);
            // Painting only the restored stroke gives the same layer as a full replay, since it
            // goes back to the end of the list.
            if (layerCanvas != null) {
                stroke.draw(layerCanvas);
            }
            invalidate();
            notifyHistory();
        }
    }

    /**
     * Keeps the strokes drawn so far: they stay on the layer and undo no longer reaches them
     * (the free collage's doodle confirm).
     */
    public void apply() {
        // The redo list is cleared as well, so strokes undone before apply cannot come back.
        appliedStrokes = strokes.size();
        redoStrokes.clear();
        notifyHistory();
    }

    /** Drops the strokes drawn since the last apply (the free collage's doodle cancel). */
    public void discard() {
        // Removes from the end, so the kept prefix stays in place.
        while (strokes.size() > appliedStrokes) {
            strokes.remove(strokes.size() - 1);
        }
        redoStrokes.clear();
        redrawLayer();
        notifyHistory();
    }

    private void notifyHistory() {
        if (drawListener != null) {
            // Reports the tail size, not the list length, so both numbers read 0 right after apply
            // or discard.
            drawListener.onUndoRedoChanged(strokes.size() - appliedStrokes, redoStrokes.size());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every resize replaces the layer with a new empty one and refills it from the list;
        // strokes keep their pixel positions and do not rescale to the new size.
        if (w > 0 && h > 0) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
            redrawLayer();
        }
    }

    private void redrawLayer() {
        if (layer == null) {
            return;
        }
        // Cleared to transparent before the replay, so the picture beneath shows wherever no
        // stroke is.
        layer.eraseColor(0);
        for (Stroke stroke : strokes) {
            stroke.draw(layerCanvas);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer == null) {
            return;
        }
        if (currentStroke == null) {
            canvas.drawBitmap(layer, 0, 0, null);
        } else if (currentStroke.mode == DrawMode.ERASER) {
            // the eraser is shown live on a copy, so the committed layer stays untouched until up
            Bitmap preview = layer.copy(Bitmap.Config.ARGB_8888, true);
            currentStroke.draw(new Canvas(preview));
            canvas.drawBitmap(preview, 0, 0, null);
            preview.recycle();
        } else {
            canvas.drawBitmap(layer, 0, 0, null);
            // Modes other than the eraser only add paint, so they are drawn straight over the
            // layer.
            currentStroke.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touches go to the parent or to views beneath.
        if (!drawEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The stroke copies the pen settings now, so changes made during the stroke apply
                // only to the next one.
                currentStroke = new Stroke(drawMode, x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.moveTo(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    // The lift point is added too, so the stroke ends exactly where the finger
                    // left.
                    currentStroke.moveTo(x, y);
                    strokes.add(currentStroke);
                    // A new stroke empties the redo list, so undone strokes cannot return once
                    // drawing goes on.
                    redoStrokes.clear();
                    if (layerCanvas != null) {
                        currentStroke.draw(layerCanvas);
                    }
                    currentStroke = null;
                    invalidate();
                    notifyHistory();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without entering the history or the layer.
                currentStroke = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** One finger stroke, with the paint settings it was started with. */
    private class Stroke {
        final DrawMode mode;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path path = new Path();
        final float startX;
        final float startY;
        float endX;
        float endY;

        Stroke(DrawMode mode, float x, float y) {
            this.mode = mode;
            startX = endX = x;
            startY = endY = y;
            path.moveTo(x, y);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(penColor);
            // Combines the colour's own alpha with penAlpha: colour alpha 255 with penAlpha 128
            // gives 128, and colour alpha 128 with penAlpha 128 gives 64.
            paint.setAlpha(Color.alpha(penColor) * penAlpha / 255);
            float width = penWidth * density;
            paint.setStrokeWidth(width);
            if (mode == DrawMode.DASH) {
                // Dash and gap are each twice the width, for example 12 px each for a 6 px pen;
                // butt caps stop round caps from filling the gaps.
                paint.setPathEffect(new DashPathEffect(new float[]{width * 2, width * 2}, 0));
                paint.setStrokeCap(Paint.Cap.BUTT);
            } else if (mode == DrawMode.BLUR) {
                // The blur radius equals the stroke width, so wider soft pens blur more.
                paint.setMaskFilter(new BlurMaskFilter(width, BlurMaskFilter.Blur.NORMAL));
            } else if (mode == DrawMode.ERASER) {
                // setColor also resets the alpha set above to full for the eraser.
                paint.setColor(0xff000000);
                // Eraser width in dp: size 0 gives 4 dp, size 50 gives 24 dp and size 100 gives 44
                // dp.
                paint.setStrokeWidth((4 + eraserSize * 0.4f) * density);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        }

        /**
         * Each curve ends at the midpoint of the last two points, so the path lags half a segment
         * behind the finger; draw closes that gap with a line to the end point.
         */
        void moveTo(float x, float y) {
            // quadratic segments through the midpoints give a smooth freehand line
            path.quadTo(endX, endY, (x + endX) / 2, (y + endY) / 2);
            endX = x;
            endY = y;
        }

        void draw(Canvas canvas) {
            switch (mode) {
                case LINE:
                    // Shape modes use only the start and the latest point and ignore the path
                    // built by moveTo.
                    canvas.drawLine(startX, startY, endX, endY, paint);
                    break;
                case RECT:
                    // min and max order the corners, so dragging up or left still gives a proper
                    // rectangle.
                    canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY),
                            Math.max(startX, endX), Math.max(startY, endY), paint);
                    break;
                case OVAL:
                    canvas.drawOval(new RectF(Math.min(startX, endX), Math.min(startY, endY),
                            Math.max(startX, endX), Math.max(startY, endY)), paint);
                    break;
                case ARROW:
                    drawArrow(canvas);
                    break;
                default:
                    Path line = new Path(path);
                    line.lineTo(endX, endY);
                    // A stroke that moved and came back exactly to its start point is also drawn
                    // as a single point.
                    if (startX == endX && startY == endY) {
                        // a tap leaves a dot
                        canvas.drawPoint(endX, endY, paint);
                    } else {
                        canvas.drawPath(line, paint);
                    }
                    break;
            }
        }

        private void drawArrow(Canvas canvas) {
            canvas.drawLine(startX, startY, endX, endY, paint);
            double angle = Math.atan2(endY - startY, endX - startX);
            // Head length grows with the stroke width: a 6 px stroke at density 2 gives 18 + 20 =
            // 38 px.
            float head = paint.getStrokeWidth() * 3 + 10 * density;
            Path arrowHead = new Path();
            arrowHead.moveTo(endX, endY);
            // Each side of the head runs back from the tip at 30 degrees (pi/6) to one side of the
            // shaft.
            arrowHead.lineTo((float) (endX - head * Math.cos(angle - Math.PI / 6)),
                    (float) (endY - head * Math.sin(angle - Math.PI / 6)));
            arrowHead.moveTo(endX, endY);
            arrowHead.lineTo((float) (endX - head * Math.cos(angle + Math.PI / 6)),
                    (float) (endY - head * Math.sin(angle + Math.PI / 6)));
            canvas.drawPath(arrowHead, paint);
        }
    }
}
