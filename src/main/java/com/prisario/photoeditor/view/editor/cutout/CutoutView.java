/*
 * Keeps the picture as set in source and a working copy that render rebuilds by replaying every
 * recorded BrushStroke; between rebuilds each finished stroke is drawn onto the copy directly.
 * Strokes and shape offsets are kept in picture pixels: touches go through inverseMatrix, and
 * viewMatrix, filled by BitmapUtils.fitCenter from the picture and the view size, maps back for
 * drawing. Undo and redo move strokes between two stacks and rebuild the copy, and a new stroke
 * empties the redo stack. While a shape is set, touches drag it instead of painting, onDraw dims
 * the picture outside it, and getCutoutBitmap cuts from source rather than from the working copy.
 */
package com.prisario.photoeditor.view.editor.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a sticker out of a picture, in one of two ways.
 * <ul>
 * <li>Freehand: the brush wipes parts of the picture away ({@link Mode#CLEAR}) or wipes the
 * wiping away again so the picture comes back ({@link Mode#ERASER}). Each brush stroke is one
 * undo step. The result is trimmed to what is left and can get a white outline
 * ({@link #setStrokeSize}).</li>
 * <li>Shape: with {@link #setShape} the sticker is the part of the picture inside a
 * {@link CutoutShape}, centred at first and moved by dragging.</li>
 * </ul>
 * Pen and stroke sizes are in dp of the screen, turned into picture pixels at the shown scale.
 */
public class CutoutView extends View {

    /**
     * What the freehand brush does: CLEAR wipes the picture away, ERASER erases those wipes so
     * the picture shows again. {@link #toggleMode()} switches between the two.
     */
    public enum Mode {
        ERASER, CLEAR
    }

    /** Told the number of undo and redo steps of the freehand brush after each change. */
    public interface StateListener {
        void onUndoRedoChanged(int undoCount, int redoCount);
    }

    /** Told when a new sticker can be saved (a new picture was set). */
    public interface ActionListener {
        void onStickerReady();
    }

    private final float density;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkerPaint = new Paint();
    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Finished strokes in drawing order, and the strokes undone since the last new stroke; both
     * act as stacks at their ends, so the most recently undone stroke comes back first.
     */
    private final List<BrushStroke> strokes = new ArrayList<>();
    private final List<BrushStroke> redoStrokes = new ArrayList<>();

    private StateListener stateListener;
    private ActionListener actionListener;
    /**
     * Never painted on, because restoring strokes copy pixels back from here through a
     * BitmapShader.
     */
    private Bitmap source;
    /** The source with the freehand strokes applied. */
    private Bitmap working;
    private Mode mode = Mode.CLEAR;
    private int penSize = 20;
    private int strokeSize;
    private CutoutShape shape;
    /**
     * Drag offset of the shape in picture pixels, added after centring; setShape puts it back to
     * 0.
     */
    private float shapeOffsetX;
    private float shapeOffsetY;
    /**
     * The stroke being drawn; it joins strokes and is applied to working only on ACTION_UP.
     */
    private BrushStroke currentStroke;
    /**
     * Last touch in picture pixels, used to turn each move into a shape offset delta.
     */
    private float lastX;
    private float lastY;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0xaa000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(2 * density);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        checkerPaint.setColor(0xffcccccc);
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public Mode getMode() {
        return mode;
    }

    public void toggleMode() {
        // Affects only strokes started afterwards, since each BrushStroke keeps its own wipe flag.
        mode = mode == Mode.CLEAR ? Mode.ERASER : Mode.CLEAR;
    }

    /** Sets the picture and starts over without strokes or shape. */
    public void setBitmap(Bitmap bitmap) {
        this.source = bitmap;
        strokes.clear();
        redoStrokes.clear();
        shape = null;
        // render copies the new source into working, or sets working to null for a null bitmap, in
        // which case onDraw draws nothing and touches are not consumed.
        render();
        notifyState();
        if (actionListener != null) {
            actionListener.onStickerReady();
        }
    }

    public void setPenSize(int size) {
        this.penSize = size;
    }

    public int getPenSize() {
        return penSize;
    }

    /** Width of the white outline around a freehand cutout, 0 for none. */
    public void setStrokeSize(int size) {
        this.strokeSize = size;
    }

    public CutoutShape getShape() {
        return shape;
    }

    /** Cuts with the shape from now on, centred on the picture. */
    public void setShape(CutoutShape shape) {
        this.shape = shape;
        // The new shape starts centred; strokes and their history are kept.
        shapeOffsetX = 0;
        shapeOffsetY = 0;
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Rebuilds from the source, because pixels a stroke wiped can't be brought back from
            // working alone.
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            render();
            notifyState();
        }
    }

    public void redo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            render();
            notifyState();
        }
    }

    /** Drops every stroke, the undo history and the shape. */
    public void reset() {
        strokes.clear();
        redoStrokes.clear();
        shape = null;
        render();
        notifyState();
    }

    /**
     * The sticker at the picture's resolution, with transparent pixels where the picture was cut
     * away: the part inside the shape, or the freehand result trimmed to what is left. Null
     * without a picture. Safe to call off the main thread.
     */
    public Bitmap getCutoutBitmap() {
        if (source == null) {
            return null;
        }
        if (shape != null) {
            return cutShape();
        }
        // Works on a copy, so the outline and the trimming never change the picture on screen.
        Bitmap result = working.copy(Bitmap.Config.ARGB_8888, true);
        if (strokeSize > 0) {
            // strokeSize is dp on screen, so dividing by the shown scale gives picture pixels;
            // strokeSize 4 at density 2 on a picture shown at 0.5 gives a radius of 16, and never
            // less than 1.
            addOutline(result, Math.max(1, Math.round(strokeSize * density / shownScale())));
        }
        Rect bounds = opaqueBounds(result);
        // When everything was wiped, or nothing can be trimmed, the copy is returned whole instead
        // of an empty or identical crop.
        if (bounds.isEmpty() || (bounds.width() == result.getWidth() && bounds.height() == result.getHeight())) {
            return result;
        }
        return Bitmap.createBitmap(result, bounds.left, bounds.top, bounds.width(), bounds.height());
    }

    /** The shape's outline in picture pixels, centred and moved by the drag offset. */
    private Path shapePath() {
        Path path = new Path();
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        // The shape is built in a rectangle the size of the whole picture; SHAPE_ONE and SHAPE_TWO
        // are used just as built.
        CutoutShapes.buildShape(rect, path, shape);
        if (shape != CutoutShape.SHAPE_ONE && shape != CutoutShape.SHAPE_TWO) {
            // the other shapes are laid out in a square at the origin
            float side = Math.min(rect.width(), rect.height());
            // Centres the square on the picture: for 400 by 300 pixels the side is 300, so the
            // path moves 50 right and 0 down.
            path.offset((rect.width() - side) / 2, (rect.height() - side) / 2);
        }
        path.offset(shapeOffsetX, shapeOffsetY);
        return path;
    }

    private Bitmap cutShape() {
        Path path = shapePath();
        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        // The path bounds are rounded outward to whole pixels and then clipped to the picture, so
        // the result is only as big as the visible part of the shape.
        Rect area = new Rect((int) Math.floor(pathBounds.left), (int) Math.floor(pathBounds.top),
                (int) Math.ceil(pathBounds.right), (int) Math.ceil(pathBounds.bottom));
        if (!area.intersect(0, 0, source.getWidth(), source.getHeight())) {
            // A shape dragged entirely off the picture gives a 1 by 1 transparent bitmap, since
            // createBitmap rejects a zero size.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Bitmap result = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifts picture coordinates so that the crop's top-left corner becomes the bitmap's
        // origin.
        canvas.translate(-area.left, -area.top);
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        mask.setColor(Color.WHITE);
        // The mask has to be drawn first: the picture drawn next relies on the alpha it leaves.
        canvas.drawPath(path, mask);
        Paint picture = new Paint(Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps the picture only where the mask has alpha, so pixels outside the shape stay
        // transparent and the edge keeps the mask's anti-aliased alpha.
        picture.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, picture);
        return result;
    }

    /** Puts opaque white under every pixel that lies within radius of the cutout's content. */
    private static void addOutline(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // two-pass chamfer distance (3-4 weights) from the nearest solid pixel
        int far = Integer.MAX_VALUE / 2;
        int[] dist = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels with alpha above 127 are seeds at distance 0; all others start at a value
            // large enough to lose every comparison, yet far enough below Integer.MAX_VALUE that
            // adding 3 or 4 can't overflow.
            dist[i] = (pixels[i] >>> 24) > 127 ? 0 : far;
        }
        // Forward pass: each pixel takes the least of its own value and its left, upper-left,
        // upper and upper-right neighbours, plus 3 for a straight step or 4 for a diagonal one.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int d = dist[i];
                if (x > 0) d = Math.min(d, dist[i - 1] + 3);
                if (y > 0) {
                    d = Math.min(d, dist[i - w] + 3);
                    if (x > 0) d = Math.min(d, dist[i - w - 1] + 4);
                    if (x < w - 1) d = Math.min(d, dist[i - w + 1] + 4);
                }
                dist[i] = d;
            }
        }
        // The backward pass from the bottom-right does the same with the right and lower
        // neighbours, so distances spread out in every direction.
        for (int y = h - 1; y >= 0; y--) {
            for (int x = w - 1; x >= 0; x--) {
                int i = y * w + x;
                int d = dist[i];
                if (x < w - 1) d = Math.min(d, dist[i + 1] + 3);
                if (y < h - 1) {
                    d = Math.min(d, dist[i + w] + 3);
                    if (x < w - 1) d = Math.min(d, dist[i + w + 1] + 4);
                    if (x > 0) d = Math.min(d, dist[i + w - 1] + 4);
                }
                dist[i] = d;
            }
        }
        // Distances count thirds of a pixel step, so radius 5 allows 15: five straight steps, or
        // three diagonal ones and one straight (4 * 3 + 3).
        int limit = radius * 3;
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >>> 24;
            // Opaque pixels are left alone; every other pixel in reach, half-transparent seeds
            // included, is composited over white.
            if (alpha < 255 && dist[i] <= limit) {
                // the pixel over opaque white
                int r = (Color.red(pixels[i]) * alpha + 255 * (255 - alpha)) / 255;
                int g = (Color.green(pixels[i]) * alpha + 255 * (255 - alpha)) / 255;
                int b = (Color.blue(pixels[i]) * alpha + 255 * (255 - alpha)) / 255;
                pixels[i] = Color.argb(255, r, g, b);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Smallest rectangle holding every pixel that is not fully transparent. */
    private static Rect opaqueBounds(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Starts with an inverted box; right stays -1 when no pixel has any alpha, which returns
        // an empty Rect.
        int left = w;
        int top = h;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((pixels[y * w + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Adding 1 turns the last pixel indices into the exclusive right and bottom that Rect
        // uses.
        return right < 0 ? new Rect() : new Rect(left, top, right + 1, bottom + 1);
    }

    private void notifyState() {
        if (stateListener != null) {
            stateListener.onUndoRedoChanged(strokes.size(), redoStrokes.size());
        }
    }

    /** Rebuilds the working picture from the source and the strokes. */
    private void render() {
        if (source == null) {
            working = null;
            invalidate();
            return;
        }
        // Replaying the wipe and restore strokes in order over a fresh copy of the source gives
        // the same pixels as applying them one at a time.
        working = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(working);
        for (BrushStroke stroke : strokes) {
            stroke.draw(canvas);
        }
        invalidate();
    }

    /** View pixels per picture pixel. */
    private float shownScale() {
        float[] values = new float[9];
        viewMatrix.getValues(values);
        // A non-positive scale falls back to 1, so the dp to picture-pixel divisions stay finite.
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    private void updateMatrix() {
        BitmapUtils.fitCenter(viewMatrix, inverseMatrix, source, getWidth(), getHeight(), 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null) {
            return;
        }
        // The fit is recomputed on every draw, so a picture set after layout is shown with its own
        // scale.
        updateMatrix();
        RectF picture = new RectF(0, 0, source.getWidth(), source.getHeight());
        // picture now holds the picture's area in view pixels.
        viewMatrix.mapRect(picture);
        if (shape != null) {
            canvas.drawBitmap(source, viewMatrix, bitmapPaint);
            Path outline = new Path();
            shapePath().transform(viewMatrix, outline);
            Path outside = new Path();
            // With EVEN_ODD, the picture rectangle and the shape outline together fill only the
            // area between them, so only the picture outside the shape is dimmed.
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(picture, Path.Direction.CW);
            outside.addPath(outline);
            canvas.drawPath(outside, dimPaint);
            canvas.drawPath(outline, outlinePaint);
            return;
        }
        // checkerboard where the picture has been wiped away
        float cell = 8 * density;
        canvas.save();
        canvas.clipRect(picture);
        canvas.drawColor(Color.WHITE);
        for (float y = picture.top; y < picture.bottom; y += cell) {
            // Each row starts one cell further right than the row before when its index is odd,
            // and then steps two cells at a time, which gives the checker pattern.
            for (float x = picture.left + (((int) ((y - picture.top) / cell)) % 2) * cell; x < picture.right; x += 2 * cell) {
                canvas.drawRect(x, y, x + cell, y + cell, checkerPaint);
            }
        }
        canvas.restore();
        // Drawn over the checker, so pixels that strokes wiped let the checker show through.
        canvas.drawBitmap(working, viewMatrix, bitmapPaint);
        if (currentStroke != null) {
            canvas.save();
            // The live stroke is in picture pixels, so the canvas is scaled by viewMatrix and its
            // width scales along with it.
            canvas.concat(viewMatrix);
            // A translucent preview only; the stroke changes working on ACTION_UP.
            brushPaint.setColor(0x66ff4081);
            brushPaint.setStrokeWidth(currentStroke.width);
            canvas.drawPath(currentStroke.path, brushPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // Mapped into picture pixels so that strokes and shape offsets don't depend on how large
        // the picture is shown.
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                if (shape == null) {
                    // Pen size is dp turned into picture pixels at the shown scale: pen 20 at
                    // density 2 on a picture shown at 0.5 makes a stroke 80 picture pixels wide.
                    currentStroke = new BrushStroke(mode == Mode.CLEAR, penSize * density / shownScale());
                    currentStroke.path.moveTo(point[0], point[1]);
                    // The tiny first segment makes a tap without movement still leave a round dot.
                    currentStroke.path.lineTo(point[0] + 0.1f, point[1]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (shape != null) {
                    // Shape drags add the movement since the last event, in picture pixels.
                    shapeOffsetX += point[0] - lastX;
                    shapeOffsetY += point[1] - lastY;
                } else if (currentStroke != null) {
                    currentStroke.path.lineTo(point[0], point[1]);
                }
                lastX = point[0];
                lastY = point[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Gestures made while a shape is set have no currentStroke, so lifting the finger
                // does nothing for them.
                if (currentStroke != null) {
                    currentStroke.path.lineTo(point[0], point[1]);
                    strokes.add(currentStroke);
                    redoStrokes.clear();
                    // Draws only this stroke onto working instead of rendering everything again,
                    // which matches render because strokes apply in order.
                    currentStroke.draw(new Canvas(working));
                    currentStroke = null;
                    invalidate();
                    notifyState();
                }
                return true;
            default:
                // Any other action, ACTION_CANCEL among them, drops the stroke in progress without
                // recording it.
                currentStroke = null;
                invalidate();
                return true;
        }
    }

    /** One brush stroke in picture pixels: wiping away, or bringing the picture back. */
    private class BrushStroke {
        /**
         * Points are in picture pixels, so the stroke can be replayed onto a picture-sized canvas
         * without any transform.
         */
        final Path path = new Path();
        final boolean wipe;
        final float width;

        BrushStroke(boolean wipe, float width) {
            this.wipe = wipe;
            this.width = width;
        }

        void draw(Canvas canvas) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(width);
            if (wipe) {
                // CLEAR makes every pixel under the stroke fully transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                // Restoring paints the source through a shader in picture coordinates, and SRC
                // replaces each pixel with it, alpha included, so a wiped area gets exactly the
                // original back.
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
            canvas.drawPath(path, paint);
        }
    }
}
