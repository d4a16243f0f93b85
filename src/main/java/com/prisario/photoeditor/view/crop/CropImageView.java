/*
 * Keeps the source picture as given, plus an oriented copy rebuilt from it after every turn or
 * mirror, and a crop window held in pixels of that copy. Every change to the window or the picture
 * goes through onCropChanged. That method refreshes the picture-to-view matrices, redraws, and
 * reports the rounded size to the size listener. Touches are hit-tested against the window in view
 * pixels and converted through the inverse matrix. dragBy then applies them as picture-pixel
 * deltas, so the window stays in picture units at any zoom. A crop copies a subset of the oriented
 * picture, either inline or on a worker thread that posts the result back.
 */
package com.prisario.photoeditor.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.utils.BitmapUtils;

/**
 * Shows a picture with a movable crop window over it. The window can be free or held to an
 * aspect ratio, set to an exact size, and the picture can be turned by quarter turns and mirrored;
 * the crop is cut from the turned and mirrored picture at its full resolution.
 *
 * <p>The short member names are the ones the crop screen calls: {@link #L} sets the picture,
 * {@link #K}/{@link #F} hold a ratio, {@link #H} sets an exact size, {@link #C} turns, {@link #l}
 * and {@link #k} mirror, {@link #p} crops in the background and reports to {@link f_2};
 * {@link g_2} hears every change of the window's size in picture pixels.
 */
public class CropImageView extends View {

    /** Told when a crop started with {@link #p()} is done. */
    public interface f_2 {
        void F(CropImageView view, c_2 result);
    }

    /** Told the crop window's size in picture pixels whenever it changes. */
    public interface g_2 {
        void u(int width, int height);
    }

    /** Result of a crop: the cropped picture, or null when there was nothing to crop. */
    public static class c_2 {
        private final Bitmap bitmap;

        c_2(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap b() {
            return bitmap;
        }
    }

    /**
     * The edge values are distinct bits, so a corner is two of them OR-ed together (LEFT|TOP is
     * 6), while MOVE is only ever used alone.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int LEFT = 2;
    private static final int TOP = 4;
    private static final int RIGHT = 8;
    private static final int BOTTOM = 16;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float density;

    private f_2 completeListener;
    private g_2 sizeListener;

    private Bitmap source;
    /** The source turned by {@link #rotation} degrees and mirrored by the flips. */
    private Bitmap oriented;
    /**
     * Degrees in 0..359, normalised by C.
     */
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;

    /** Crop window in picture pixels of {@link #oriented}. */
    private final RectF cropRect = new RectF();
    private boolean fixedRatio;
    /**
     * Always positive, because F ignores zero or negative values; F only stores them while the
     * ratio is not held, and the next L, turn, mirror or F applies them once fixedRatio is true.
     */
    private int ratioX = 1;
    private int ratioY = 1;

    /** Picture-to-view mapping and its inverse. */
    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Edge flags chosen at ACTION_DOWN; lastX and lastY hold the previous touch in picture pixels,
     * not view pixels.
     */
    private int touchEdges = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xffffffff);
        borderPaint.setStrokeWidth(1.5f * density);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x88ffffff);
        gridPaint.setStrokeWidth(density / 2);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(0xffffffff);
        handlePaint.setStrokeWidth(3 * density);
    }

    /** Sets or, with null, clears the listener for {@link #p()}. */
    public void O(f_2 listener) {
        this.completeListener = listener;
    }

    /** Sets the listener for the window's size. */
    public void P(g_2 listener) {
        this.sizeListener = listener;
    }

    /** Sets the picture; the window starts over the whole picture, upright and not mirrored. */
    public void L(Bitmap bitmap) {
        // The turn and mirrors are cleared, so oriented is the source itself until the next C, l
        // or k; with a null bitmap the window keeps its old values, and nothing is drawn or
        // reported.
        this.source = bitmap;
        rotation = 0;
        flipHorizontal = false;
        flipVertical = false;
        oriented = bitmap;
        if (bitmap != null) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (fixedRatio) {
                applyRatio();
            }
        }
        onCropChanged();
    }

    /** Holds the window to the ratio given by {@link #F} (true) or lets it change freely. */
    public void K(boolean fixed) {
        this.fixedRatio = fixed;
    }

    /**
     * Sets the ratio width:height and fits the largest window of that ratio into the picture,
     * centred on the current window. Takes effect while the ratio is held ({@link #K}).
     */
    public void F(int ratioWidth, int ratioHeight) {
        // Zero or negative parts are ignored, and the previous ratio stays.
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return;
        }
        this.ratioX = ratioWidth;
        this.ratioY = ratioHeight;
        if (fixedRatio && oriented != null) {
            applyRatio();
            onCropChanged();
        }
    }

    /** Sets the window to exactly width x height picture pixels (at most the picture), centred. */
    public void H(int width, int height) {
        if (oriented == null) {
            return;
        }
        // Each side is capped at the picture's side, then the window is centred on the old centre
        // and shifted back in; for example, with a 1000x800 picture, an old centre of (900, 400)
        // and H(400, 300), the window spans 700..1100, and keepInside moves it 100px left to
        // 600..1000. The held ratio is not reapplied here.
        float w = Math.min(width, oriented.getWidth());
        float h = Math.min(height, oriented.getHeight());
        float cx = cropRect.centerX();
        float cy = cropRect.centerY();
        cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        keepInside();
        onCropChanged();
    }

    /** Turns the picture by the given degrees (a multiple of 90); the window starts over. */
    public void C(int degrees) {
        // The second modulo keeps negative turns in range: rotation 90 plus -180 gives -90 % 360 =
        // -90, and (-90 + 360) % 360 = 270.
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        reorient();
    }

    /** Mirrors the picture left to right. */
    public void l() {
        flipHorizontal = !flipHorizontal;
        reorient();
    }

    /** Mirrors the picture top to bottom. */
    public void k() {
        flipVertical = !flipVertical;
        reorient();
    }

    /** Cuts the window out of the picture in the background and reports it to the listener. */
    public void p() {
        // The picture and the area are read now, on the calling thread, so changes made while the
        // worker runs do not affect this crop.
        final Bitmap picture = oriented;
        final Rect area = cropArea();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = crop(picture, area);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result arrives on the view's thread, so
                        // clearing it with O(null) before then drops the result.
                        if (completeListener != null) {
                            completeListener.F(CropImageView.this, new c_2(result));
                        }
                    }
                });
            }
        }, "CropImageView").start();
    }

    /** Cuts the window out of the picture on the calling thread; null without a picture. */
    public Bitmap getCroppedBitmap() {
        return crop(oriented, cropArea());
    }

    /** The crop window in picture pixels, rounded and inside the picture. */
    private Rect cropArea() {
        // Each edge is rounded on its own, so the size can differ by a pixel from the float width;
        // intersect leaves the rect unchanged when there is no overlap, which is why it is emptied
        // here.
        Rect area = new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
        if (oriented != null && !area.intersect(0, 0, oriented.getWidth(), oriented.getHeight())) {
            area.setEmpty();
        }
        return area;
    }

    private static Bitmap crop(Bitmap picture, Rect area) {
        // A missing picture or an empty area gives null, which p still delivers wrapped in c_2.
        if (picture == null || area.width() <= 0 || area.height() <= 0) {
            return null;
        }
        return Bitmap.createBitmap(picture, area.left, area.top, area.width(), area.height());
    }

    private void reorient() {
        if (source == null) {
            return;
        }
        // Every turn and mirror is rebuilt from the untouched source, so repeated turns do not add
        // up resampling loss; the plain case reuses the source itself.
        if (rotation == 0 && !flipHorizontal && !flipVertical) {
            oriented = source;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The mirror comes after the turn, so l mirrors the picture as it is shown, whatever
            // the rotation.
            matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            oriented = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        // The earlier window is dropped, because its coordinates belong to the previous
        // orientation.
        cropRect.set(0, 0, oriented.getWidth(), oriented.getHeight());
        if (fixedRatio) {
            applyRatio();
        }
        onCropChanged();
    }

    /** The largest window of the held ratio that fits the picture, centred on the current one. */
    private void applyRatio() {
        // The window takes the full width first, and the height follows; if that is too tall, it
        // takes the full height instead. For a 1000x800 picture, 16:9 gives 1000x562.5, while 1:2
        // would need a height of 2000 and so becomes 400x800.
        float pw = oriented.getWidth();
        float ph = oriented.getHeight();
        float w = pw;
        float h = w * ratioY / ratioX;
        if (h > ph) {
            h = ph;
            w = h * ratioX / ratioY;
        }
        // An empty window, for example after H with a zero size, falls back to the picture's
        // centre.
        float cx = cropRect.width() > 0 ? cropRect.centerX() : pw / 2;
        float cy = cropRect.height() > 0 ? cropRect.centerY() : ph / 2;
        cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        keepInside();
    }

    /** Shifts the window back inside the picture without changing its size. */
    private void keepInside() {
        // This only shifts, on one side per axis, so it relies on the window being no larger than
        // the picture; every caller caps the size first.
        float dx = 0;
        float dy = 0;
        if (cropRect.left < 0) {
            dx = -cropRect.left;
        } else if (cropRect.right > oriented.getWidth()) {
            dx = oriented.getWidth() - cropRect.right;
        }
        if (cropRect.top < 0) {
            dy = -cropRect.top;
        } else if (cropRect.bottom > oriented.getHeight()) {
            dy = oriented.getHeight() - cropRect.bottom;
        }
        cropRect.offset(dx, dy);
    }

    private void onCropChanged() {
        updateMatrix();
        invalidate();
        // The reported size is the same rounded, clipped rectangle that cropArea gives for the
        // actual crop.
        if (sizeListener != null && oriented != null) {
            Rect area = cropArea();
            sizeListener.u(area.width(), area.height());
        }
    }

    private void updateMatrix() {
        BitmapUtils.fitCenter(viewMatrix, inverseMatrix, oriented, getWidth(), getHeight(), 16 * density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mapping depends on the view's size, so it is refreshed here; the window itself does
        // not change.
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (oriented == null) {
            return;
        }
        canvas.drawBitmap(oriented, viewMatrix, bitmapPaint);
        RectF window = new RectF();
        viewMatrix.mapRect(window, cropRect);
        RectF picture = new RectF(0, 0, oriented.getWidth(), oriented.getHeight());
        viewMatrix.mapRect(picture);
        Path outside = new Path();
        // With even-odd fill, the window rectangle cuts a hole in the picture rectangle, so only
        // the part outside the window is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(picture, Path.Direction.CW);
        outside.addRect(window, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        // Lines at one and two thirds of the window's width and height draw the rule-of-thirds
        // grid.
        for (int i = 1; i < 3; i++) {
            float x = window.left + window.width() * i / 3;
            float y = window.top + window.height() * i / 3;
            canvas.drawLine(x, window.top, x, window.bottom, gridPaint);
            canvas.drawLine(window.left, y, window.right, y, gridPaint);
        }
        canvas.drawRect(window, borderPaint);
        float corner = 16 * density;
        // Each entry is a corner plus the x and y signs that point its two 16dp handle strokes
        // inward along the window's sides.
        float[][] corners = {{window.left, window.top, 1, 1}, {window.right, window.top, -1, 1},
                {window.left, window.bottom, 1, -1}, {window.right, window.bottom, -1, -1}};
        for (float[] c : corners) {
            canvas.drawLine(c[0], c[1], c[0] + c[2] * corner, c[1], handlePaint);
            canvas.drawLine(c[0], c[1], c[0], c[1] + c[3] * corner, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (oriented == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // Dragging uses picture pixels, while edgesAt gets the raw view coordinates because its
        // slop is measured on screen.
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchEdges = edgesAt(event.getX(), event.getY());
                lastX = point[0];
                lastY = point[1];
                // Returning false for a touch that misses the window gives up the whole gesture,
                // so no MOVE events follow.
                return touchEdges != NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchEdges != NONE) {
                    dragBy(point[0] - lastX, point[1] - lastY);
                    lastX = point[0];
                    lastY = point[1];
                    onCropChanged();
                }
                return true;
            default:
                // Up, cancel and any pointer event end the drag, so a second finger stops it too.
                touchEdges = NONE;
                return true;
        }
    }

    /** Which edges of the window lie under the finger (view coordinates), or MOVE inside it. */
    private int edgesAt(float x, float y) {
        RectF window = new RectF();
        viewMatrix.mapRect(window, cropRect);
        float slop = 24 * density;
        int edges = NONE;
        // Edges only count within the window's span plus the slop, so a touch far beyond the
        // window's end does not grab the edge line's extension.
        boolean inY = y > window.top - slop && y < window.bottom + slop;
        boolean inX = x > window.left - slop && x < window.right + slop;
        // When a small window puts the finger near both sides, left wins over right and top over
        // bottom; near a corner, both bits are set and the corner is dragged.
        if (inY && Math.abs(x - window.left) < slop) {
            edges |= LEFT;
        } else if (inY && Math.abs(x - window.right) < slop) {
            edges |= RIGHT;
        }
        if (inX && Math.abs(y - window.top) < slop) {
            edges |= TOP;
        } else if (inX && Math.abs(y - window.bottom) < slop) {
            edges |= BOTTOM;
        }
        if (edges == NONE && window.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    private void dragBy(float dx, float dy) {
        float minSize = 32 * density;
        float[] values = new float[9];
        viewMatrix.getValues(values);
        // The 32dp minimum is converted to picture pixels through the current view scale: at a
        // scale of 0.5 it becomes 64 picture pixels. The 0.0001 floor avoids dividing by a zero
        // scale.
        float minPicture = minSize / Math.max(values[Matrix.MSCALE_X], 0.0001f);
        if (touchEdges == MOVE) {
            cropRect.offset(dx, dy);
            keepInside();
            return;
        }
        // Edges move on a copy, each clamped to the picture and kept at least the minimum size
        // from the opposite edge, so a drag never turns the window inside out.
        RectF r = new RectF(cropRect);
        if ((touchEdges & LEFT) != 0) {
            r.left = Math.max(0, Math.min(r.left + dx, r.right - minPicture));
        }
        if ((touchEdges & RIGHT) != 0) {
            r.right = Math.min(oriented.getWidth(), Math.max(r.right + dx, r.left + minPicture));
        }
        if ((touchEdges & TOP) != 0) {
            r.top = Math.max(0, Math.min(r.top + dy, r.bottom - minPicture));
        }
        if ((touchEdges & BOTTOM) != 0) {
            r.bottom = Math.min(oriented.getHeight(), Math.max(r.bottom + dy, r.top + minPicture));
        }
        if (fixedRatio) {
            // the height follows the width; the window is then shrunk to stay inside the picture
            float h = r.width() * ratioY / ratioX;
            // When only the top or bottom edge is dragged, the width follows the height and the
            // left edge stays put. If the top edge is dragged the bottom stays; otherwise the top
            // stays. For example, at 1:1 with the right edge pulled to a width of 300, the height
            // becomes 300 below the fixed top.
            if ((touchEdges & (TOP | BOTTOM)) != 0 && (touchEdges & (LEFT | RIGHT)) == 0) {
                float w = r.height() * ratioX / ratioY;
                r.right = r.left + w;
                h = r.height();
            }
            if ((touchEdges & TOP) != 0) {
                r.top = r.bottom - h;
            } else {
                r.bottom = r.top + h;
            }
            // A step that would push a ratio-held window past the picture is dropped entirely,
            // leaving the window as it was.
            if (r.left < 0 || r.top < 0 || r.right > oriented.getWidth() || r.bottom > oriented.getHeight()) {
                return;
            }
        }
        cropRect.set(r);
    }
}
