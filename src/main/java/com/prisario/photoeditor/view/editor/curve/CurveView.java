/*
 * Keeps one list of control points per channel and lets touches edit only the list of the current
 * channel. Touches are mapped from view pixels into the 0..1 square inside the padding, and toX
 * and toY map back for drawing. Every edit passes all four lists through sample, which gets
 * monotone tangents from tangents and evaluates one cubic Hermite segment per output, then hands
 * the four arrays to the listener. onDraw samples the current curve the same way, so the line on
 * screen matches what the listener got.
 */
package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Edits four tone curves (RGB, red, green, blue), one at a time. Each curve runs through control
 * points (input, output, both 0..1), from (0,0) to (1,1) at first, joined by a monotone cubic
 * spline. Touching near a point picks it up, touching elsewhere adds one there; dragging moves it
 * (the end points only up and down, inner points between their neighbours). After every change
 * the listener gets each curve sampled at {@link #SAMPLES} evenly spaced inputs from 0 to 1.
 */
public class CurveView extends View {

    /**
     * Gets four new arrays of SAMPLES outputs each, in RGB, red, green, blue order, after every
     * added or moved point and after reset.
     */
    public interface OnCurveChangedListener {
        void onCurveChanged(float[] rgb, float[] red, float[] green, float[] blue);
    }

    /** Samples per curve handed to the listener: inputs k / (SAMPLES - 1). */
    public static final int SAMPLES = 511;

    /**
     * Each list stays in non-decreasing x order with its first point at x 0 and its last at x 1,
     * because new points only go between existing ones and drags move only the x of inner points.
     */
    private final Map<CurveChannel, List<PointF>> points = new EnumMap<>(CurveChannel.class);
    private CurveChannel channel = CurveChannel.RGB;
    private OnCurveChangedListener listener;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float padding;
    private final float touchRadius;
    /**
     * The point under the finger from ACTION_DOWN to ACTION_UP or ACTION_CANCEL, held by reference
     * to the object inside the current list; null when nothing is dragged.
     */
    private PointF dragging;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The padding is wider than the point circles, which are drawn at touchRadius / 3, so the
        // end points' circles stay inside the view.
        padding = 12 * density;
        touchRadius = 20 * density;
        gridPaint.setColor(0x66ffffff);
        gridPaint.setStrokeWidth(density);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(Color.WHITE);
        // Each channel gets its own list, so editing one curve never moves the points of another.
        for (CurveChannel c : CurveChannel.values()) {
            points.put(c, defaultPoints());
        }
    }

    private static List<PointF> defaultPoints() {
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(0f, 0f));
        list.add(new PointF(1f, 1f));
        return list;
    }

    public void setOnCurveChangedListener(OnCurveChangedListener listener) {
        this.listener = listener;
    }

    public void setChannel(CurveChannel channel) {
        this.channel = channel;
        invalidate();
    }

    /** Puts all four curves back to straight lines. */
    public void reset() {
        for (CurveChannel c : CurveChannel.values()) {
            points.put(c, defaultPoints());
        }
        // dragging still points into a list that has just been replaced, and a later move would
        // otherwise keep editing that dropped point.
        dragging = null;
        invalidate();
        notifyChanged();
    }

    /** True when every curve is the straight line from (0,0) to (1,1). */
    public boolean isDefault() {
        for (List<PointF> list : points.values()) {
            for (PointF p : list) {
                // Every point must lie on the diagonal, so extra points placed on the line still
                // count as default; the 1e-4 tolerance absorbs float noise.
                if (Math.abs(p.x - p.y) > 1e-4f) {
                    return false;
                }
            }
        }
        return true;
    }

    private float toX(float input) {
        // With width 300 and padding 12, input 0.5 maps to 12 + 0.5 * 276 = 150.
        return padding + input * (getWidth() - 2 * padding);
    }

    private float toY(float output) {
        // View y grows downward, so output 0 lands at the bottom padding and output 1 at the top
        // padding.
        return getHeight() - padding - output * (getHeight() - 2 * padding);
    }

    private static float clamp(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The inverse of toX and toY, clamped so that a touch in the padding or outside the square
        // still maps onto its edge.
        float input = clamp((event.getX() - padding) / (getWidth() - 2 * padding));
        float output = clamp((getHeight() - padding - event.getY()) / (getHeight() - 2 * padding));
        List<PointF> list = points.get(channel);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = null;
                // best starts at touchRadius, so only points within that distance qualify; because
                // it shrinks and the test is <=, the nearest point wins, and on a tie the later
                // one in the list.
                float best = touchRadius;
                for (PointF p : list) {
                    float d = (float) Math.hypot(toX(p.x) - event.getX(), toY(p.y) - event.getY());
                    if (d <= best) {
                        best = d;
                        dragging = p;
                    }
                }
                // Nothing was hit: the insert position is the first point whose x is not below the
                // touch input, which keeps the list sorted.
                if (dragging == null) {
                    int index = 0;
                    while (index < list.size() && list.get(index).x < input) {
                        index++;
                    }
                    // New points only go between the first and the last point, so the ends stay
                    // the ends; the gesture is still consumed.
                    if (index == 0 || index == list.size()) {
                        return true;
                    }
                    // The new point starts exactly at the touch and is also picked up, so the same
                    // gesture can drag it at once.
                    dragging = new PointF(input, output);
                    list.add(index, dragging);
                    invalidate();
                    notifyChanged();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    int index = list.indexOf(dragging);
                    // Inner points keep at least 0.01 from each neighbour in x, so the order is
                    // kept; with neighbours at 0.3 and 0.6, x stays within 0.31..0.59. The end
                    // points skip this and keep x 0 and 1.
                    if (index > 0 && index < list.size() - 1) {
                        float min = list.get(index - 1).x + 0.01f;
                        float max = list.get(index + 1).x - 0.01f;
                        dragging.x = Math.max(min, Math.min(max, input));
                    }
                    // y is free for every point, the end points included, and is already clamped
                    // to 0..1 by the mapping above.
                    dragging.y = output;
                    invalidate();
                    notifyChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = null;
                return true;
            default:
                return true;
        }
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onCurveChanged(sample(points.get(CurveChannel.RGB)), sample(points.get(CurveChannel.R)),
                    sample(points.get(CurveChannel.G)), sample(points.get(CurveChannel.B)));
        }
    }

    /** The curve's outputs at SAMPLES evenly spaced inputs, clamped to 0..1. */
    static float[] sample(List<PointF> list) {
        // Copies the points into arrays, then walks the inputs in increasing order with one
        // segment index that only moves forward, since the points are sorted by x too.
        int n = list.size();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = list.get(i).x;
            ys[i] = list.get(i).y;
        }
        float[] tangents = tangents(xs, ys);
        float[] out = new float[SAMPLES];
        int segment = 0;
        for (int k = 0; k < SAMPLES; k++) {
            float x = k / (float) (SAMPLES - 1);
            // Moves to the first segment whose right end is at or past x, stopping at n - 2, the
            // last segment.
            while (segment < n - 2 && x > xs[segment + 1]) {
                segment++;
            }
            float h = xs[segment + 1] - xs[segment];
            // A zero-width segment, from two points with equal x, gives t 0 and so the left
            // point's y; otherwise t is the position 0..1 within the segment.
            float t = h <= 0 ? 0 : clamp((x - xs[segment]) / h);
            float t2 = t * t;
            float t3 = t2 * t;
            // Cubic Hermite basis with end slopes scaled by h. For the default points (0,0) and
            // (1,1) both tangents are 1 and h is 1, so y = (t³ - 2t² + t) + (-2t³ + 3t²) + (t³ -
            // t²) = t, the straight line.
            float y = (2 * t3 - 3 * t2 + 1) * ys[segment] + (t3 - 2 * t2 + t) * h * tangents[segment]
                    + (-2 * t3 + 3 * t2) * ys[segment + 1] + (t3 - t2) * h * tangents[segment + 1];
            // Clamped so that the drawing and the listener only ever get outputs in 0..1.
            out[k] = clamp(y);
        }
        return out;
    }

    /** Fritsch-Carlson tangents, which keep the spline from overshooting between points. */
    private static float[] tangents(float[] xs, float[] ys) {
        // Needs at least two points; with exactly two, both tangents equal the single secant
        // slope.
        int n = xs.length;
        float[] slopes = new float[n - 1];
        for (int i = 0; i < n - 1; i++) {
            float h = xs[i + 1] - xs[i];
            // Zero-width intervals get slope 0 instead of a division by zero.
            slopes[i] = h <= 0 ? 0 : (ys[i + 1] - ys[i]) / h;
        }
        float[] m = new float[n];
        m[0] = slopes[0];
        m[n - 1] = slopes[n - 2];
        for (int i = 1; i < n - 1; i++) {
            // An inner point where the secants change sign or one of them is flat gets tangent 0;
            // otherwise it gets the mean of its two secants, so slopes 1 and 3 give 2.
            m[i] = slopes[i - 1] * slopes[i] <= 0 ? 0 : (slopes[i - 1] + slopes[i]) / 2;
        }
        for (int i = 0; i < n - 1; i++) {
            // On a flat interval both end tangents are forced to 0 so that the segment stays flat.
            if (slopes[i] == 0) {
                m[i] = 0;
                m[i + 1] = 0;
                continue;
            }
            float a = m[i] / slopes[i];
            float b = m[i + 1] / slopes[i];
            float s = a * a + b * b;
            // If (a, b) lies outside the circle of radius 3, both tangents are scaled back onto it
            // so the segment stays monotone. With a = b = 3, s is 18 and tau = 3 / √18 ≈ 0.707, so
            // each tangent drops to about 2.12 times the slope.
            if (s > 9) {
                float tau = (float) (3 / Math.sqrt(s));
                m[i] = tau * a * slopes[i];
                m[i + 1] = tau * b * slopes[i];
            }
        }
        return m;
    }

    private int channelColor() {
        switch (channel) {
            case R:
                return Color.RED;
            case G:
                return Color.GREEN;
            case B:
                return Color.BLUE;
            default:
                return Color.WHITE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Five lines per axis at 0, 0.25, 0.5, 0.75 and 1 give a four by four grid.
        for (int i = 0; i <= 4; i++) {
            float x = toX(i / 4f);
            float y = toY(i / 4f);
            canvas.drawLine(x, toY(0), x, toY(1), gridPaint);
            canvas.drawLine(toX(0), y, toX(1), y, gridPaint);
        }
        List<PointF> list = points.get(channel);
        // The curve is sampled again on every draw and drawn as SAMPLES points joined by straight
        // segments, at the same inputs k / (SAMPLES - 1) the listener gets.
        float[] curve = sample(list);
        path.reset();
        for (int k = 0; k < curve.length; k++) {
            float x = toX(k / (float) (curve.length - 1));
            float y = toY(curve[k]);
            if (k == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        curvePaint.setColor(channelColor());
        canvas.drawPath(path, curvePaint);
        // The points are drawn after the curve so that they sit on top of it.
        for (PointF p : list) {
            canvas.drawCircle(toX(p.x), toY(p.y), touchRadius / 3, pointPaint);
        }
    }
}
