/*
 * Keeps the free collage's pictures in drawing order, together with a map of their unedited
 * bitmaps and a map of their layout placements, and keeps all three in step as pictures are added,
 * replaced or removed. Layout waits until the view has a size (layoutPending), and onSizeChanged
 * either lays out afresh or rescales every picture and placement. Edits are always rendered from
 * the stored original through the picture's edit state, never from the bitmap on show. A touch
 * starts in startTouch, which picks the handle, the topmost picture or the empty canvas; moves
 * then go to the handle layer or the chosen listener, and handleMove rebuilds the matrix from
 * downMatrix and the down point those touch events captured. Export runs the same onDraw with the
 * selection hidden.
 */
package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.utils.BitmapUtils;
import com.prisario.photoeditor.view.editor.frame.loader.FrameManager;
import com.prisario.photoeditor.view.editor.frame.model.FrameItem;
import com.prisario.photoeditor.view.freestyle.loader.StickerLayoutLoader;
import com.prisario.photoeditor.view.freestyle.model.FreeAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;

/**
 * The free collage's canvas: up to nine photo stickers, each placed by its own matrix, over a
 * background (a colour, a picture, a repeated pattern or a drawable) and under an optional frame.
 * The stickers start where the layouts of {@link StickerLayoutLoader} put that many pictures; a
 * finger drags the touched picture, two fingers scale and turn it about their middle, and the
 * handle at the selected picture's corner scales and turns it about its centre. The canvas colour,
 * when set, outlines every picture.
 */
public class FreeStyleView extends View {

    /** Hears about the pictures the user touches. */
    public interface StickerListener {
        /** A picture was selected (null: the selection was cleared). */
        void onStickerSelected(PhotoSticker sticker);

        /** The finger left the selected picture. */
        void onStickerTouchUp(PhotoSticker sticker);
    }

    /** Longest side, in pixels, a picture is decoded to when its edits are redone. */
    private static final int MAX_DECODE = 640;

    /**
     * Drawing order: the last picture is drawn on top and is the first one startTouch tests, and
     * setCurrentSticker moves the selected picture to the end.
     */
    private final List<PhotoSticker> stickers = new ArrayList<>();
    /** Each picture as loaded, before its edits; the edits are always redone from it. */
    private final Map<PhotoSticker, Bitmap> originals = new HashMap<>();
    /** Where the layout put each picture, for reset. */
    private final Map<PhotoSticker, Matrix> placements = new HashMap<>();
    /**
     * The selected picture, or null; the selection outline and the handle are drawn only for it,
     * and replaceSticker swaps a new picture into its slot.
     */
    private PhotoSticker currentSticker;
    private StickerListener stickerListener;

    /**
     * The round corner handle, built in the constructor and moved to the selected picture's corner
     * on every draw.
     */
    private final FreeStyleLayer handleLayer;
    private final FreeStyleListener editListener = new FreeStyleEditListener();
    private final FreeStyleListener defaultListener = new FreeStyleDefaultListener();
    /**
     * Receives the current touch's moves. startTouch chooses editListener for a touch on a picture
     * or the handle and defaultListener for one on the empty canvas; endTouch clears it on up or
     * cancel.
     */
    private FreeStyleListener touchListener;
    /**
     * True while the touch began on the handle; its moves then go to the handle layer, and a
     * second finger starts no pinch.
     */
    private boolean handleTouch;
    private boolean pinching;
    /**
     * The selected picture's matrix when the gesture, or its current phase, began; handleMove
     * always starts from it, so each move applies the whole change since then rather than a step.
     */
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    /**
     * Finger distance and angle when the second finger went down: the pinch's baselines.
     */
    private float downDistance;
    private float downAngle;
    private final PointF downMid = new PointF();
    /** The layouts wait for the view's size. */
    private boolean layoutPending;
    /**
     * Set only while createBitmap draws, so the export leaves out the selection outline and the
     * handle.
     */
    private boolean exporting;

    /** The outline colour of every picture (0: none). */
    private int canvasColor;
    /** The background: an Integer colour, a Bitmap picture, a Drawable pattern, or null. */
    private Object value = Color.WHITE;
    /** The path of the background picture ("" for none). */
    private String text = "";
    /** The strength (0..100) the background picture is shown with. */
    private int size = 50;
    /** Whether the background colour came from the colour picker. */
    private boolean flag;
    private FrameItem frame;
    private Drawable frameDrawable;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public FreeStyleView(Context context) {
        this(context, null);
    }

    public FreeStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The sizes below are dp times the density, e.g. a 4 dp outline is 12 px at density 3.
        density = context.getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4 * density);
        outlinePaint.setStrokeJoin(Paint.Join.MITER);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2 * density);
        selectionPaint.setColor(0xFF2FB7F5);
        GradientDrawable handle = new GradientDrawable();
        handle.setShape(GradientDrawable.OVAL);
        handle.setColor(0xFF2FB7F5);
        handle.setStroke((int) (2 * density), Color.WHITE);
        int handleSize = (int) (24 * density);
        handle.setSize(handleSize, handleSize);
        // The handle layer is given editListener, the same listener that a touch on a picture
        // uses.
        handleLayer = new FreeStyleLayer(handle, 1);
        handleLayer.setHandleSize(handleSize);
        handleLayer.setListener(editListener);
    }

    // ---------------------------------------------------------------- pictures

    /** Adds a picture; all pictures are then laid out as the layouts for their number say. */
    public void addSticker(PhotoSticker sticker) {
        stickers.add(sticker);
        // The drawable as added becomes the original that every later edit is rendered from.
        originals.put(sticker, toBitmap(sticker.getDrawable()));
        // Every picture is laid out again, so adding one moves the others to the layout for the
        // new count.
        layoutStickers();
    }

    /**
     * Puts the picture in the place of the selected one (or adds it when none is selected). With
     * keepPlacement it sits where the old one sat, as large and turned as it; with inheritState
     * it takes over the old one's edits.
     */
    public void replaceSticker(PhotoSticker sticker, boolean keepPlacement, boolean inheritState) {
        PhotoSticker old = currentSticker;
        // With no selection, or a selection that is no longer on the canvas, the picture is simply
        // added.
        if (old == null || !stickers.contains(old)) {
            addSticker(sticker);
            return;
        }
        if (inheritState) {
            // When inheriting, no original is stored for the new picture, so originalOf decodes
            // its path, or falls back to its drawable, on the next edit.
            sticker.getState().inherit(old.getState());
        } else {
            originals.put(sticker, toBitmap(sticker.getDrawable()));
        }
        if (keepPlacement) {
            // The new picture's centre lands on the old one's centre and its larger side matches
            // the old one's larger side: replacing a 400x300 picture with an 800x600 one gives
            // scale 0.5, and the new centre (400,300) maps to (0,0), then to (200,150), the old
            // centre, before the old matrix applies.
            Matrix matrix = new Matrix(old.getMatrix());
            float scale = (float) Math.max(old.getWidth(), old.getHeight()) / Math.max(sticker.getWidth(), sticker.getHeight());
            matrix.preTranslate(old.getWidth() / 2f, old.getHeight() / 2f);
            matrix.preScale(scale, scale);
            matrix.preTranslate(-sticker.getWidth() / 2f, -sticker.getHeight() / 2f);
            sticker.setMatrix(matrix);
        }
        // The new picture takes over the layout slot only if the old one had one, and its
        // placement is its matrix as it now stands, so a reset returns it to where it sits now.
        Matrix placement = placements.remove(old);
        if (placement != null) {
            placements.put(sticker, new Matrix(sticker.getMatrix()));
        }
        // The new picture is set at the same index, so the drawing order is kept; unlike add and
        // remove, nothing is laid out again.
        stickers.set(stickers.indexOf(old), sticker);
        originals.remove(old);
        currentSticker = sticker;
        invalidate();
    }

    /** Takes the picture off the canvas; the others are laid out again for their number. */
    public void removePhotoSticker(PhotoSticker sticker) {
        stickers.remove(sticker);
        originals.remove(sticker);
        placements.remove(sticker);
        if (currentSticker == sticker) {
            // Clearing through setCurrentSticker tells the listener that the selection is gone.
            setCurrentSticker(null);
        }
        layoutStickers();
    }

    public List<PhotoSticker> getPhotoStickers() {
        return new ArrayList<>(stickers);
    }

    public PhotoSticker getCurrentSticker() {
        return currentSticker;
    }

    /** Selects the picture (null: none) and brings it to the front. */
    public void setCurrentSticker(PhotoSticker sticker) {
        currentSticker = sticker;
        // remove answers false for a picture that is not in the list, so such a picture is
        // selected without being added.
        if (sticker != null && stickers.remove(sticker)) {
            stickers.add(sticker);
        }
        if (stickerListener != null) {
            stickerListener.onStickerSelected(sticker);
        }
        invalidate();
    }

    public StickerListener getStickerListener() {
        return stickerListener;
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    /**
     * Lays every picture out as the layout for their number places it: its larger side a share
     * (scale) of the canvas's smaller side, turned by rotate degrees, its centre at (translateX,
     * translateY) in fractions of the canvas. Without a layout the pictures are stacked in the
     * middle.
     */
    private void layoutStickers() {
        // With no size yet the layout is deferred, and onSizeChanged runs it once the view has a
        // size.
        if (getWidth() == 0 || getHeight() == 0) {
            layoutPending = true;
            return;
        }
        layoutPending = false;
        List<FreeAttribute> layouts = StickerLayoutLoader.getInstance(getContext()).getLayouts(stickers.size());
        for (int i = 0; i < stickers.size(); i++) {
            PhotoSticker sticker = stickers.get(i);
            FreeAttribute attribute;
            if (layouts != null && !layouts.isEmpty()) {
                // When there are fewer layouts than pictures they wrap around, e.g. with two
                // layouts the third picture takes the first one.
                attribute = layouts.get(i % layouts.size());
            } else {
                attribute = new FreeAttribute();
                attribute.setScale(0.6f);
                attribute.setTranslateX(0.5f);
                attribute.setTranslateY(0.5f);
            }
            // On a 1080x1920 canvas a layout scale of 0.6 gives a 1000x800 picture the factor 1080
            // * 0.6 / 1000 = 0.648, and translate 0.5, 0.5 puts its centre at (540,960).
            float scale = Math.min(getWidth(), getHeight()) * attribute.getScale()
                    / Math.max(sticker.getWidth(), sticker.getHeight());
            Matrix matrix = new Matrix();
            // The picture's centre is first moved to the origin, so the scale and the rotation
            // both act about the centre before the final move places it.
            matrix.postTranslate(-sticker.getWidth() / 2f, -sticker.getHeight() / 2f);
            matrix.postScale(scale, scale);
            matrix.postRotate(attribute.getRotate());
            matrix.postTranslate(attribute.getTranslateX() * getWidth(), attribute.getTranslateY() * getHeight());
            sticker.setMatrix(matrix);
            // A separate copy is stored, so the placement is not the same object that the picture
            // was given.
            placements.put(sticker, new Matrix(matrix));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) {
            return;
        }
        // A deferred layout, or the first real size, lays out afresh instead of rescaling.
        if (layoutPending || oldw == 0 || oldh == 0) {
            layoutStickers();
            return;
        }
        // a new canvas size keeps each picture's centre at the same share of the canvas, and
        // scales the pictures with the canvas's smaller side
        float scale = Math.min((float) w / oldw, (float) h / oldh);
        for (PhotoSticker sticker : stickers) {
            resize(sticker.getMatrix(), sticker.getMappedCenter(), scale, (float) w / oldw, (float) h / oldh);
            // Placements are rescaled in the same way, so a later reset matches the new size.
            Matrix placement = placements.get(sticker);
            if (placement != null) {
                // The placement's centre is mapped through the placement itself, since the picture
                // may have been moved away from it.
                float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
                placement.mapPoints(centre);
                resize(placement, new PointF(centre[0], centre[1]), scale, (float) w / oldw, (float) h / oldh);
            }
        }
    }

    /**
     * Scales the matrix by scale about centre, then moves that centre to the same share of the new
     * canvas: centre (500,500) with sx 0.8 and sy 1.2 ends at (400,600).
     */
    private static void resize(Matrix matrix, PointF centre, float scale, float sx, float sy) {
        matrix.postTranslate(-centre.x, -centre.y);
        matrix.postScale(scale, scale);
        matrix.postTranslate(centre.x * sx, centre.y * sy);
    }

    // ---------------------------------------------------------------- edits of one picture

    /**
     * Gives the picture a filter (effect true: the filter chosen from the category at index) or
     * a list of adjustments (effect false: an EditLayerList), and shows it anew.
     */
    public void applyFilter(PhotoSticker sticker, Filter filter, int index, boolean effect) {
        if (sticker == null) {
            return;
        }
        // effect true goes to applyAdjust with the category index; false goes to applyEffect, and
        // the cast throws ClassCastException if filter is not an EditLayerList.
        if (effect) {
            sticker.applyAdjust(getContext(), filter, index);
        } else {
            sticker.applyEffect(getContext(), (EditLayerList) filter);
        }
        // render redraws the picture from its original with every edit its state now holds.
        render(sticker);
    }

    /** The same filter or adjustments for every picture. */
    public void applyFilters(EditLayerList layerList, int index, boolean effect) {
        // Each picture is rendered from its own original, with the same layer list and index.
        for (PhotoSticker sticker : stickers) {
            applyFilter(sticker, layerList, index, effect);
        }
    }

    /** Mirrors the picture left-right (horizontal) or upside down. */
    public void flipSticker(PhotoSticker sticker, boolean horizontal) {
        if (sticker == null) {
            return;
        }
        if (horizontal) {
            sticker.flipHorizontal(getContext());
        } else {
            sticker.flipVertical(getContext());
        }
        render(sticker);
    }

    /** Undoes the picture's edits and puts it back where the layout placed it. */
    public void resetSticker(PhotoSticker sticker) {
        if (sticker == null) {
            return;
        }
        // Inheriting a fresh EditState drops every edit, and the picture then shows its original
        // with nothing rendered on it.
        sticker.getState().inherit(new app.resid.edit.state.EditState(getContext()));
        Bitmap original = originalOf(sticker);
        sticker.setDrawable(new BitmapDrawable(getResources(), original));
        Matrix placement = placements.get(sticker);
        // A picture with no stored placement keeps its current position.
        if (placement != null) {
            sticker.setMatrix(placement);
        }
        invalidate();
    }

    /** Shows the picture as its edit state renders its original, keeping its centre. */
    private void render(PhotoSticker sticker) {
        // Rendering always starts from the original, so edits are not applied on top of an already
        // edited bitmap.
        Bitmap rendered = sticker.getState().apply(originalOf(sticker));
        int oldWidth = sticker.getWidth();
        int oldHeight = sticker.getHeight();
        sticker.setDrawable(new BitmapDrawable(getResources(), rendered));
        // The result may differ in size from what was shown, so the matrix is shifted by half the
        // difference to keep the centre: going from 640x480 to 480x640 shifts by (80,-80), and the
        // new centre (240,320) lands on the old (320,240).
        sticker.getMatrix().preTranslate((oldWidth - sticker.getWidth()) / 2f, (oldHeight - sticker.getHeight()) / 2f);
        invalidate();
    }

    /** The picture before its edits: as loaded, or decoded again from its path. */
    private Bitmap originalOf(PhotoSticker sticker) {
        Bitmap original = originals.get(sticker);
        // A missing original is decoded from the path, no larger than MAX_DECODE allows, or else
        // taken from the drawable on show, and is stored for next time.
        if (original == null) {
            original = decode(sticker.getPath());
            if (original == null) {
                original = toBitmap(sticker.getDrawable());
            }
            originals.put(sticker, original);
        }
        return original;
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A 4000x3000 file: 4000/2 = 2000 and 4000/4 = 1000 are both at least 640, but 4000/8 =
        // 500 is not, so sample 4 decodes it at 1000x750; a file that can't be read yields no
        // usable bounds, and the second decode answers null.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_DECODE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // A bitmap drawable gives its own bitmap; any other drawable is drawn into a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // hence the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // ---------------------------------------------------------------- canvas, background, frame

    public int getCanvasColor() {
        return canvasColor;
    }

    /** The colour every picture is outlined with (0: no outline). */
    public void setCanvasColor(int canvasColor) {
        this.canvasColor = canvasColor;
        invalidate();
    }

    public FrameItem getFrame() {
        return frame;
    }

    /** Draws the frame over the whole canvas (null: no frame). */
    public void setFrame(FrameItem frame) {
        this.frame = frame;
        // FrameManager builds the drawable for the item, and onDraw stretches it over the whole
        // view above the pictures.
        frameDrawable = FrameManager.createDrawable(getContext(), frame);
        invalidate();
    }

    /** The background: an Integer colour, a Bitmap picture, a Drawable pattern, or null. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Both overrides store into value instead of the view's own background, and onDraw paints
        // value through drawBackground.
        setValue(color);
    }

    @Override
    public void setBackground(Drawable background) {
        setValue(background);
    }

    /** The path of the background picture; never null. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        // A null path is stored as "", so getText never answers null.
        this.text = text == null ? "" : text;
    }

    /** The strength (0..100) the background picture is shown with. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** Whether the background colour came from the colour picker. */
    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        // Order: the background, then each picture in list order with its outline, then the frame
        // over them all, then, on screen only, the selection and the handle on top.
        drawBackground(canvas);
        // One Path is reset and reused for every outline in this draw.
        Path outline = new Path();
        for (PhotoSticker sticker : stickers) {
            sticker.draw(canvas);
            if (canvasColor != 0) {
                outlinePaint.setColor(canvasColor);
                canvas.drawPath(outlineOf(sticker, outline), outlinePaint);
            }
        }
        if (frameDrawable != null) {
            // The bounds are set on every draw, so the frame follows size changes.
            frameDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameDrawable.draw(canvas);
        }
        if (!exporting && currentSticker != null) {
            canvas.drawPath(outlineOf(currentSticker, outline), selectionPaint);
            placeHandle();
            handleLayer.draw(canvas);
        }
    }

    private static Path outlineOf(PhotoSticker sticker, Path path) {
        float[] corners = sticker.getMappedCorners();
        path.reset();
        // The outline joins the mapped corners through pairs 0, 1, 3 and 2 and closes back to the
        // first.
        path.moveTo(corners[0], corners[1]);
        path.lineTo(corners[2], corners[3]);
        path.lineTo(corners[6], corners[7]);
        path.lineTo(corners[4], corners[5]);
        path.close();
        return path;
    }

    /** The handle sits centred on the selected picture's bottom-right corner. */
    private void placeHandle() {
        float[] corners = currentSticker.getMappedCorners();
        Matrix matrix = new Matrix();
        // The handle's matrix puts its top-left half its size up and left of corners[6],
        // corners[7], which centres it there; its translate values hold the corner itself.
        matrix.setTranslate(corners[6] - handleLayer.getWidth() / 2f, corners[7] - handleLayer.getHeight() / 2f);
        handleLayer.setMatrix(matrix);
        handleLayer.setTranslateX(corners[6]);
        handleLayer.setTranslateY(corners[7]);
    }

    private void drawBackground(Canvas canvas) {
        BitmapUtils.drawBackground(canvas, value, getWidth(), getHeight(), backgroundPaint);
    }

    /**
     * The canvas drawn at the size given (the on-screen canvas scaled up or down), without the
     * selection.
     */
    public Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is scaled from view size to export size, e.g. a 1080x1080 view exported at
        // 2160x2160 is drawn at twice the size.
        canvas.scale((float) width / getWidth(), (float) height / getHeight());
        exporting = true;
        // finally clears the flag even if drawing throws, so the selection isn't left hidden on
        // screen.
        try {
            draw(canvas);
        } finally {
            exporting = false;
        }
        return bitmap;
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only for a touch that began on a picture, not on the handle,
                // while something is selected, and its baselines come from pointers 0 and 1.
                if (touchListener == editListener && !handleTouch && currentSticker != null && event.getPointerCount() >= 2) {
                    pinching = true;
                    downMatrix.set(currentSticker.getMatrix());
                    downDistance = distance(event);
                    downAngle = angle(event);
                    downMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (pinching && currentSticker != null) {
                    // the finger that stays goes on dragging from where it is
                    pinching = false;
                    // If pointer 0 lifts, pointer 1 stays, and the reverse; the drag baseline
                    // moves to the current matrix and finger, so the picture doesn't jump.
                    int stays = event.getActionIndex() == 0 ? 1 : 0;
                    downMatrix.set(currentSticker.getMatrix());
                    downX = event.getX(stays);
                    downY = event.getY(stays);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves of a touch that began on the handle go to the handle layer and not to the
                // listener.
                if (handleTouch) {
                    handleLayer.onTouchMove(this, event);
                } else if (touchListener != null) {
                    touchListener.onTouchMove(this, event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (handleTouch) {
                    handleLayer.onTouchUp(this, event);
                } else if (touchListener != null) {
                    touchListener.onTouchUp(this, event);
                }
                // endTouch runs after the dispatch, so the listeners still see this touch's state.
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (handleTouch) {
                    handleLayer.onTouchCancel(this, event);
                } else if (touchListener != null) {
                    touchListener.onTouchCancel(this, event);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        pinching = false;
        // The handle is tested before the pictures, so it wins where it overlaps another picture.
        handleTouch = currentSticker != null && handleLayer.contains(downX, downY);
        if (handleTouch) {
            downMatrix.set(currentSticker.getMatrix());
            touchListener = editListener;
            return;
        }
        PhotoSticker touched = null;
        // Tests from the end of the list, the topmost picture, down.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(downX, downY)) {
                touched = stickers.get(i);
                break;
            }
        }
        // On the empty canvas the selection isn't cleared here, and defaultListener handles the
        // touch.
        if (touched == null) {
            touchListener = defaultListener;
            return;
        }
        if (touched != currentSticker) {
            setCurrentSticker(touched);
        }
        // The baseline is taken after selecting, from the touched picture's matrix.
        downMatrix.set(touched.getMatrix());
        touchListener = editListener;
    }

    private void endTouch() {
        touchListener = null;
        handleTouch = false;
        pinching = false;
    }

    /**
     * Moves the selected picture with the fingers: one finger drags it, two scale and turn it
     * about their middle and carry it with it; the corner handle scales and turns it about its
     * centre.
     */
    public void handleMove(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        Matrix matrix = currentSticker.getMatrix();
        // The matrix is reset to its value at down and the whole gesture is applied again, so
        // rounding doesn't build up over moves.
        matrix.set(downMatrix);
        if (handleTouch) {
            // The picture's centre at down is the pivot: a finger that started 100 px from it and
            // is now 150 px away scales by 1.5, and the change in the finger's angle around the
            // centre turns the picture.
            float[] centre = {currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f};
            downMatrix.mapPoints(centre);
            float startDistance = (float) Math.hypot(downX - centre[0], downY - centre[1]);
            float distance = (float) Math.hypot(event.getX() - centre[0], event.getY() - centre[1]);
            // A touch that started exactly on the centre would divide by zero, so it only turns.
            if (startDistance > 0) {
                float scale = distance / startDistance;
                matrix.postScale(scale, scale, centre[0], centre[1]);
            }
            double startAngle = Math.toDegrees(Math.atan2(downY - centre[1], downX - centre[0]));
            double angle = Math.toDegrees(Math.atan2(event.getY() - centre[1], event.getX() - centre[0]));
            matrix.postRotate((float) (angle - startAngle), centre[0], centre[1]);
        } else if (pinching && event.getPointerCount() >= 2) {
            // Fingers that were 200 px apart and are now 300 px apart give 1.5, about their
            // starting midpoint.
            float scale = downDistance > 0 ? distance(event) / downDistance : 1f;
            matrix.postScale(scale, scale, downMid.x, downMid.y);
            matrix.postRotate(angle(event) - downAngle, downMid.x, downMid.y);
            float midX = (event.getX(0) + event.getX(1)) / 2;
            float midY = (event.getY(0) + event.getY(1)) / 2;
            // After scaling and turning, the picture follows the midpoint's movement.
            matrix.postTranslate(midX - downMid.x, midY - downMid.y);
        } else {
            // One finger: the offset from the down point, which the pointer-up case moves to the
            // finger that stays.
            matrix.postTranslate(event.getX() - downX, event.getY() - downY);
        }
        invalidate();
    }

    /** An interrupted gesture puts the picture back where it was when the touch began. */
    public void cancelEdit() {
        if (currentSticker != null) {
            // Puts back the matrix saved at down, or at the last change between one and two
            // fingers.
            currentSticker.setMatrix(downMatrix);
            invalidate();
        }
    }

    /** A touch beside every picture ends by clearing the selection. */
    public void finishTouch() {
        if (currentSticker != null) {
            setCurrentSticker(null);
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Degrees of the line from pointer 0 to pointer 1, in -180..180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
