/*
 * All setters only store state and invalidate; drawing runs through drawContent, which onDraw and
 * createBitmap share. drawContent paints the background, then the shadow under the frame
 * rectangle, then the colour frame, then the picture in its inset rectangle. getFrameRect fits the
 * stored fit size into the area and applies pictureScale, and getPictureRect shrinks that
 * rectangle when a colour frame shows. Touch picking maps the finger through the same
 * getPictureRect, so a pick always matches what is drawn. The background path, effect progress and
 * blur flag are kept here for the caller to read back.
 */
package com.prisario.photoeditor.view.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.utils.BitmapUtils;

/**
 * The fit tool's canvas: the picture fitted into the view (whose aspect ratio is the chosen
 * ratio) over a background, which is a colour (Integer), a texture (Drawable, tiled) or a picture
 * (Bitmap, usually the effect-blurred photo, cropped to fill the view).
 *
 * <p>Around the picture it draws, in mode 1, a frame of {@link #getColor()} whose width follows
 * {@link #getIntensity()}; in mode 2 the picture is the border material's composite. Under the
 * picture it draws a shadow of the fill colour, blurred by the strength and moved by the offset.
 * {@link #scale(float)} shrinks or grows the picture inside the view. With the picker on, a touch
 * reads the picture's colour under the finger and reports it to the {@link OnFitListener}.
 *
 * <p>{@link #createBitmap(float, int, int)} draws the same thing into a new bitmap for saving.
 */
public class FitView extends View {

    /** Frame width at intensity 100, as a share of the picture's shorter side. */
    private static final float MAX_FRAME_SHARE = 0.2f;
    /** Shadow blur radius and offset at 100, as a share of the view's shorter side. */
    private static final float MAX_SHADOW_SHARE = 0.1f;

    /**
     * Used for both the background and the picture.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared by the shadow and the colour frame, so each use sets its own colour and mask filter
     * first.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    /** The size the picture is fitted by; a border result keeps the size of what it replaces. */
    private int fitWidth;
    private int fitHeight;
    /**
     * Multiplies the fit scale in getFrameRect; scale() compounds it, so two calls with 1.1 give
     * 1.21. setBitmap does not reset it.
     */
    private float pictureScale = 1f;
    private int mode = 1;

    /**
     * Transparent by default, so hasColorFrame is false and no frame is drawn until a colour is
     * set.
     */
    private int color = Color.TRANSPARENT;
    private int intensity = 30;
    private boolean colorSelected;

    private int fillColor = Color.BLACK;
    private int strength;
    private int offset;

    /**
     * Any of Integer, Drawable or Bitmap, and handed as is to BitmapUtils.drawBackground.
     */
    private Object backgroundValue;
    private String imagePath;
    private int progress = 50;
    private boolean blurBackground;

    private boolean pickerEnabled;
    private boolean picking;
    private float pickX;
    private float pickY;
    private int pickedColor;
    private OnFitListener listener;

    public FitView(Context context) {
        this(context, null);
    }

    public FitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background starts as white, with an empty image path to match a colour background.
        backgroundValue = Color.WHITE;
        imagePath = "";
        fillPaint.setStyle(Paint.Style.FILL);
        pickerPaint.setStyle(Paint.Style.STROKE);
        pickerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        // The shadow's BlurMaskFilter is drawn in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public interface OnFitListener {
        /** A colour picked from the picture. */
        void onValueChanged(int value);
    }

    public void setOnFitListener(OnFitListener listener) {
        this.listener = listener;
    }

    // ---- the picture ----

    /**
     * Shows a new picture. With fit true the picture is fitted by its own size; with fit false it
     * takes the place of the one shown before (a border material's result of the same picture).
     */
    public void setBitmap(Bitmap bitmap, boolean fit) {
        this.bitmap = bitmap;
        // With fit false the earlier fit size is kept, so a border composite of a different pixel
        // size is drawn in the same area as the picture it replaces. When no fit size exists yet,
        // the first picture sets it anyway. Example: after a 1200 x 800 photo, a 600 x 600 result
        // set with fit false is still laid out as 1200 x 800.
        if (bitmap != null && (fit || fitWidth <= 0 || fitHeight <= 0)) {
            fitWidth = bitmap.getWidth();
            fitHeight = bitmap.getHeight();
        }
        invalidate();
    }

    /** Shows the picture with its border material, as adjusted in the material panel. */
    public void setBorderBitmap(Bitmap bitmap, boolean fit) {
        setBitmap(bitmap, fit);
    }

    /** Grows (factor above 1) or shrinks (below 1) the picture inside the view. */
    public void scale(float factor) {
        // Compounds with earlier calls; a factor of 1 changes nothing.
        pictureScale *= factor;
        invalidate();
    }

    /** 1: the picture with a colour frame; 2: the picture with a border material. */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    // ---- the colour frame ----

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /** The frame's width, 0 to 100. */
    public void setIntensity(int intensity) {
        this.intensity = intensity;
        invalidate();
    }

    public int getIntensity() {
        return intensity;
    }

    /** Whether the frame colour was picked from the picture (not a preset). */
    public void setColorSelected(boolean colorSelected) {
        this.colorSelected = colorSelected;
    }

    public boolean isColorSelected() {
        return colorSelected;
    }

    // ---- the shadow ----

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    /** The shadow's blur, 0 to 100; with strength and offset 0 there is no shadow. */
    public void setStrength(int strength) {
        this.strength = strength;
        invalidate();
    }

    /** How far the shadow lies to the right of and below the picture, 0 to 100. */
    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    // ---- the background ----

    /** The background: an Integer colour, a Drawable texture or a Bitmap picture. */
    public Object getBackgroundValue() {
        return backgroundValue;
    }

    public void setBackgroundValue(Object value) {
        this.backgroundValue = value;
        invalidate();
    }

    /** A colour background. */
    @Override
    public void setBackgroundColor(int color) {
        setBackgroundValue(color);
    }

    /** A texture background (the view itself keeps no background drawable). */
    @Override
    public void setBackground(Drawable background) {
        setBackgroundValue(background);
    }

    /** The path of the picture the background was made from; empty for a colour or texture. */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    /** The effect strength the background picture was made with (default 50). */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** True while the background is a picture blurred by the effect. */
    public boolean isBlurBackground() {
        return blurBackground;
    }

    public void setBlurBackground(boolean blurBackground) {
        this.blurBackground = blurBackground;
        invalidate();
    }

    // ---- the colour picker ----

    /** With the picker on, a touch on the picture picks its colour there. */
    public void setPickerEnabled(boolean enabled) {
        this.pickerEnabled = enabled;
        // Turning the picker off also hides any ring that is showing.
        if (!enabled) {
            picking = false;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pickerEnabled) {
            // With the picker off, touches get the default view handling.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // While the finger is on the picture, each down or move reports a new colour and
                // moves the ring. Off the picture the last ring and colour stay. True is returned
                // either way, so the rest of the gesture keeps arriving.
                Integer picked = pickColor(event.getX(), event.getY());
                if (picked != null) {
                    picking = true;
                    pickX = event.getX();
                    pickY = event.getY();
                    pickedColor = picked;
                    if (listener != null) {
                        listener.onValueChanged(picked);
                    }
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and any other action hide the ring; the last reported colour stays in
                // pickedColor.
                picking = false;
                invalidate();
                return true;
        }
    }

    /** The picture's colour under a point of the view, or null off the picture. */
    private Integer pickColor(float x, float y) {
        if (bitmap == null) {
            return null;
        }
        RectF picture = getPictureRect(getWidth(), getHeight());
        if (!picture.contains(x, y)) {
            return null;
        }
        // Maps the view point proportionally into bitmap pixels. Example: a picture rectangle from
        // x = 100 to 300 over a 1000 px wide bitmap turns x = 200 into (100 / 200) * 1000 = 500.
        // The clamping below keeps rounding at the edges inside the bitmap.
        int px = (int) ((x - picture.left) / picture.width() * bitmap.getWidth());
        int py = (int) ((y - picture.top) / picture.height() * bitmap.getHeight());
        px = Math.max(0, Math.min(bitmap.getWidth() - 1, px));
        py = Math.max(0, Math.min(bitmap.getHeight() - 1, py));
        // Alpha is forced to full, so a see-through pixel reports its colour as opaque.
        return bitmap.getPixel(px, py) | 0xff000000;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas, getWidth(), getHeight());
        if (picking) {
            // The ring's radius is a 16th of the view's shorter side; it is drawn only on screen,
            // never by createBitmap.
            float radius = Math.min(getWidth(), getHeight()) / 16f;
            pickerPaint.setColor(pickedColor);
            canvas.drawCircle(pickX, pickY, radius, pickerPaint);
        }
    }

    /**
     * Draws the fitted picture into a new width x height bitmap; scale is the ratio of the
     * bitmap's size to the view's.
     */
    public Bitmap createBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Content is laid out at the view's own size and enlarged by the canvas scale, so the
        // saved picture matches the preview. Example: a 540 x 540 view with scale 2 into a 1080 x
        // 1080 bitmap.
        canvas.scale(scale, scale);
        drawContent(canvas, getWidth(), getHeight());
        return result;
    }

    private void drawContent(Canvas canvas, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // The background is drawn even when there is no picture.
        BitmapUtils.drawBackground(canvas, backgroundValue, width, height, bitmapPaint);
        if (bitmap == null) {
            return;
        }
        RectF frame = getFrameRect(width, height);
        // The shadow goes first so the frame and the picture cover it; it follows the frame
        // rectangle, not the inset picture.
        drawShadow(canvas, frame, width, height);
        if (hasColorFrame()) {
            // Clears any blur left on the shared paint so the frame edge stays sharp.
            fillPaint.setMaskFilter(null);
            fillPaint.setColor(color);
            canvas.drawRect(frame, fillPaint);
        }
        canvas.drawBitmap(bitmap, null, getPictureRect(width, height), bitmapPaint);
    }

    private void drawShadow(Canvas canvas, RectF frame, int width, int height) {
        if (strength <= 0 && offset <= 0) {
            return;
        }
        // Example: a 1000 x 800 view gives unit = 800 * 0.1 / 100 = 0.8 px, so offset 50 moves the
        // shadow 40 px and strength 25 blurs it by 20 px.
        float unit = Math.min(width, height) * MAX_SHADOW_SHARE / 100f;
        float move = offset * unit;
        float blur = strength * unit;
        fillPaint.setColor(fillColor);
        // Only a positive radius gets a blur filter; with strength 0 and an offset the shadow is a
        // sharp rectangle.
        fillPaint.setMaskFilter(blur > 0 ? new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL) : null);
        canvas.drawRect(frame.left + move, frame.top + move, frame.right + move, frame.bottom + move, fillPaint);
        fillPaint.setMaskFilter(null);
    }

    private boolean hasColorFrame() {
        // The frame shows only in mode 1, with a visible colour and a positive intensity; in mode
        // 2 the picture fills the whole frame rectangle.
        return mode == 1 && color != Color.TRANSPARENT && intensity > 0;
    }

    /** The picture's area with its frame: the picture fitted into the view, then scaled. */
    private RectF getFrameRect(int width, int height) {
        int sourceWidth = fitWidth > 0 ? fitWidth : bitmap.getWidth();
        int sourceHeight = fitHeight > 0 ? fitHeight : bitmap.getHeight();
        // Example: a 1000 x 800 area and a 1200 x 800 fit size give min(0.833, 1) = 0.833, so at
        // scale 1 the rectangle is 1000 x 667 with top = 66.5.
        float fit = Math.min((float) width / sourceWidth, (float) height / sourceHeight) * pictureScale;
        float w = sourceWidth * fit;
        float h = sourceHeight * fit;
        float left = (width - w) / 2f;
        float top = (height - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    /** The picture's own area: inside the frame when a colour frame shows. */
    private RectF getPictureRect(int width, int height) {
        RectF rect = getFrameRect(width, height);
        if (hasColorFrame()) {
            // Each side gets half of the frame share. Example: intensity 30 on a 1000 x 667
            // rectangle gives 667 * 0.2 * 30 / 100 / 2 = 20 px per side.
            float inset = Math.min(rect.width(), rect.height()) * MAX_FRAME_SHARE * intensity / 100f / 2f;
            rect.inset(inset, inset);
            // The picture keeps its aspect ratio inside the frame.
            float fit = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
            float w = bitmap.getWidth() * fit;
            float h = bitmap.getHeight() * fit;
            rect.set(rect.centerX() - w / 2f, rect.centerY() - h / 2f, rect.centerX() + w / 2f, rect.centerY() + h / 2f);
        }
        return rect;
    }
}
