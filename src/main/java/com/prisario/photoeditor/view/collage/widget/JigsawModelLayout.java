/*
 * Keeps collagePhotos and the current layout's cells in step with the child views: child i shows
 * photo i in cell i, and setModel rebuilds that match. Measure and layout place each child through
 * cellBounds, from the cell fractions, the padding and innerPadding. bindCell loads a photo
 * through TaskManager and posts the display step back to the view. Rotate, flip and filter edits
 * change the CollagePhoto and redraw it through showPicture. Drawing stacks the background, the
 * cells and the frame, and createBitmap renders that stack at another size.
 */
package com.prisario.photoeditor.view.collage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.manager.TaskManager;
import com.prisario.photoeditor.utils.BitmapUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.editor.frame.loader.FrameManager;
import com.prisario.photoeditor.view.editor.frame.model.FrameItem;
import com.prisario.photoeditor.view.layout.factory.LayoutFactory;
import com.prisario.photoeditor.view.layout.factory.LayoutRepository;
import com.prisario.photoeditor.view.layout.model.LayoutItem;

import java.util.ArrayList;
import java.util.List;

import app.filter.layer.EditLayerList;

/**
 * The grid collage's canvas: one {@link JigsawModelView} per cell of the current layout, each
 * showing the photo of the same position. Around the cells is the outer border (the view's
 * padding), between them the inner border; the cells' corners are rounded by the corner radius
 * (the third border value). Under the cells lies the background (a colour, a texture drawable or a
 * picture), over them the frame. A tap on a cell selects it (a second tap clears the selection).
 */
public class JigsawModelLayout extends ViewGroup implements View.OnClickListener {

    /** Told when a cell's picture is shown or the selected cell changes. */
    public interface CellListener {
        void onModelImageLoaded(JigsawModelView view);

        void onCellSelected(JigsawModelView view);
    }

    /**
     * Matched by index with the child views, up to the number of cells; photos beyond the layout's
     * cell count get no view.
     */
    private final List<CollagePhoto> collagePhotos = new ArrayList<>();
    /**
     * Each cell as fractions of the content area, 0 to 1 on each axis, as cellBounds reads them.
     */
    private final List<RectF> cells = new ArrayList<>();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private LayoutItem model;
    private int innerPadding;
    private int cornerRadius;
    /**
     * Starts as opaque white, stored as an Integer colour.
     */
    private Object backgroundObject = 0xFFFFFFFF;
    private String backgroundPath = "";
    private int backgroundProgress = 50;
    private boolean customColor;
    private FrameItem frame;
    private Drawable frameDrawable;
    private JigsawModelView selectedView;
    /**
     * Set by startSwap and cleared by every selectView call, so any change of selection cancels a
     * pending swap.
     */
    private boolean swapPending;
    private CellListener cellListener;

    public JigsawModelLayout(Context context) {
        this(context, null);
    }

    public JigsawModelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCellListener(CellListener cellListener) {
        this.cellListener = cellListener;
    }

    // ---------------------------------------------------------------- photos and layout

    /** The collage's photos in cell order; the list itself, so callers may add to it. */
    public List<CollagePhoto> getCollagePhotos() {
        // Adding photos here changes nothing on screen until setModel runs again.
        return collagePhotos;
    }

    public int getImageCount() {
        return collagePhotos.size();
    }

    public LayoutItem getModel() {
        return model;
    }

    /** Lays the photos out in the layout's cells, one cell per photo in order. */
    public void setModel(LayoutItem model) {
        this.model = model;
        cells.clear();
        if (model != null) {
            cells.addAll(LayoutRepository.parseCells(model.getDescription()));
        }
        // Clears the selection before any views are removed, so it never points at a detached
        // cell.
        selectView(null);
        // Views are reused: a layout of 4 cells with 3 photos keeps or creates 3 children and
        // removes the rest from the end.
        int count = Math.min(cells.size(), collagePhotos.size());
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            JigsawModelView view = new JigsawModelView(getContext());
            view.setOnClickListener(this);
            addView(view);
        }
        for (int i = 0; i < count; i++) {
            // Every cell is rebound, reused ones too, so each shows the photo at its new position.
            bindCell((JigsawModelView) getChildAt(i), collagePhotos.get(i));
        }
        requestLayout();
        invalidate();
    }

    /** Takes a photo out of the collage; the rest go into the first layout for their number. */
    public void removeCollagePhoto(CollagePhoto collagePhoto) {
        if (!collagePhotos.remove(collagePhoto)) {
            return;
        }
        // The first layout (index 0) for the new photo count replaces the current one, and
        // setModel rebinds every cell.
        setModel(LayoutFactory.pickLayout(getContext(), LayoutFactory.toLayoutType(collagePhotos.size()), 0));
    }

    /** Puts the photo into the selected cell instead of the one it shows (nothing when none is selected). */
    public void replaceCollagePhoto(CollagePhoto collagePhoto) {
        if (selectedView == null) {
            return;
        }
        // Child and photo indexes match, so the selected cell's index is also its photo's.
        int index = indexOfChild(selectedView);
        collagePhotos.set(index, collagePhoto);
        bindCell(selectedView, collagePhoto);
    }

    /** The selected cell, or null. */
    public JigsawModelView getSelectedView() {
        return selectedView;
    }

    /** Selects the cell (null clears the selection) and tells the listener. */
    public void selectView(JigsawModelView view) {
        if (selectedView != null) {
            selectedView.setSelectedCell(false);
        }
        selectedView = view;
        swapPending = false;
        if (view != null) {
            view.setSelectedCell(true);
        }
        if (cellListener != null) {
            cellListener.onCellSelected(view);
        }
    }

    /** The next tap on another cell swaps its photo with the selected cell's. */
    public void startSwap() {
        // With no selected cell there is nothing to swap, so the flag stays false.
        swapPending = selectedView != null;
    }

    /** Turns the selected cell's photo a quarter turn clockwise. */
    public void rotateSelected() {
        if (selectedView != null) {
            selectedView.getCollagePhoto().rotate();
            // showPicture rebuilds the cell's bitmap from the changed photo and tells the
            // listener.
            showPicture(selectedView);
        }
    }

    /** Mirrors the selected cell's photo, left to right or top to bottom. */
    public void flipSelected(boolean horizontal) {
        if (selectedView != null) {
            if (horizontal) {
                selectedView.getCollagePhoto().flipHorizontal();
            } else {
                selectedView.getCollagePhoto().flipVertical();
            }
            showPicture(selectedView);
        }
    }

    /**
     * Applies the adjustments to the selected cell's photo, or to every photo when no cell is
     * selected or allCells is true.
     */
    public void applyFilters(EditLayerList filters, int position, boolean allCells) {
        for (int i = 0; i < getChildCount(); i++) {
            JigsawModelView view = (JigsawModelView) getChildAt(i);
            if (allCells || selectedView == null || view == selectedView) {
                view.getCollagePhoto().setFilters(filters);
                showPicture(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        JigsawModelView view = (JigsawModelView) v;
        // With a swap pending, a tap on another cell exchanges the two photos in the list, rebinds
        // both cells and clears the selection.
        if (swapPending && selectedView != null && view != selectedView) {
            int from = indexOfChild(selectedView);
            int to = indexOfChild(view);
            CollagePhoto photo = collagePhotos.get(from);
            collagePhotos.set(from, collagePhotos.get(to));
            collagePhotos.set(to, photo);
            bindCell(selectedView, collagePhotos.get(from));
            bindCell(view, collagePhotos.get(to));
            selectView(null);
            return;
        }
        // Without a swap, a tap on the selected cell deselects it and a tap on any other cell
        // selects that cell.
        selectView(view == selectedView ? null : view);
    }

    private void bindCell(final JigsawModelView view, final CollagePhoto photo) {
        // The view takes its photo at once, so the posted step can tell whether the cell was
        // rebound in the meantime.
        view.setCollagePhoto(photo);
        view.setCornerRadius(cornerRadius);
        // Read now, so the load uses the target size for the photo count at bind time.
        final int maxSize = ImageLoader.getTargetSize(collagePhotos.size());
        TaskManager.execute(new Runnable() {
            @Override
            public void run() {
                photo.loadSource(maxSize);
                // post runs the display step on the view's main thread, where the view may be
                // touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A cell rebound to another photo before this load ended (by a swap, a
                        // replace or a new layout) skips the stale picture.
                        if (view.getCollagePhoto() == photo) {
                            showPicture(view);
                        }
                    }
                });
            }
        });
    }

    private void showPicture(JigsawModelView view) {
        Bitmap bitmap = view.getCollagePhoto().createDisplayBitmap();
        view.setImageBitmap(bitmap);
        if (cellListener != null) {
            cellListener.onModelImageLoaded(view);
        }
    }

    /** True once every cell shows its picture. */
    public boolean isLoaded() {
        for (int i = 0; i < getChildCount(); i++) {
            if (((JigsawModelView) getChildAt(i)).getDrawable() == null) {
                return false;
            }
        }
        // An empty collage counts as not loaded.
        return getChildCount() > 0;
    }

    // ---------------------------------------------------------------- borders

    /** The border around the cells; kept below a quarter of the collage's shorter side. */
    public void setOuterPadding(int padding, int width, int height) {
        // For a 1080x1350 collage, a padding of 400 is cut to 270.
        padding = Math.min(padding, Math.min(width, height) / 4);
        // The outer border is the view's own padding, which cellBounds subtracts.
        setPadding(padding, padding, padding, padding);
    }

    /** The border between cells; kept below a quarter of the collage's shorter side. */
    public void setInnerPadding(int padding, int width, int height) {
        innerPadding = Math.min(padding, Math.min(width, height) / 4);
        // Only layout needs redoing, since cellBounds reads the value at measure time.
        requestLayout();
    }

    public int getInnerPadding() {
        return innerPadding;
    }

    /** The cells' corner radius. */
    public void setRightPadding(int radius) {
        cornerRadius = radius;
        // Cells already shown get the radius now; cells bound later get it in bindCell.
        for (int i = 0; i < getChildCount(); i++) {
            ((JigsawModelView) getChildAt(i)).setCornerRadius(radius);
        }
    }

    public int getRightPadding() {
        return cornerRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes whatever size the spec gives, regardless of its mode.
        setMeasuredDimension(width, height);
        RectF rect = new RectF();
        for (int i = 0; i < getChildCount(); i++) {
            cellBounds(i, width, height, rect);
            // Each child is measured to exactly its cell, rounded, and never below 0 when the
            // borders leave no room.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(0, Math.round(rect.width())), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, Math.round(rect.height())), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        RectF rect = new RectF();
        for (int i = 0; i < getChildCount(); i++) {
            cellBounds(i, r - l, b - t, rect);
            View child = getChildAt(i);
            int left = Math.round(rect.left);
            int top = Math.round(rect.top);
            // Sizes come from onMeasure, so the cell rectangle is used here only for the top-left
            // corner.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** Where cell i lies in a collage of the size: inside the outer border, less half the inner one on inner edges. */
    private void cellBounds(int i, int width, int height, RectF out) {
        // Needs at least as many cells as children, which setModel ensures.
        RectF cell = cells.get(i);
        float contentWidth = width - getPaddingLeft() - getPaddingRight();
        float contentHeight = height - getPaddingTop() - getPaddingBottom();
        float half = innerPadding / 2f;
        // Half the inner border comes off each edge that is not on the collage's outside, so
        // neighbours end up a full border apart. Width 1000 with outer padding 20 leaves 960; with
        // inner 10, a cell from 0.5 to 1 spans 20+480+5 = 505 to 20+960 = 980.
        out.set(getPaddingLeft() + cell.left * contentWidth + (cell.left > 0 ? half : 0),
                getPaddingTop() + cell.top * contentHeight + (cell.top > 0 ? half : 0),
                getPaddingLeft() + cell.right * contentWidth - (cell.right < 1 ? half : 0),
                getPaddingTop() + cell.bottom * contentHeight - (cell.bottom < 1 ? half : 0));
    }

    // ---------------------------------------------------------------- background

    public Object getBackgroundObject() {
        return backgroundObject;
    }

    /** A colour (Integer), a picture (Bitmap) or a drawable (e.g. a texture) under the cells. */
    public void setBackgroundObject(Object backgroundObject) {
        this.backgroundObject = backgroundObject;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Routed into backgroundObject instead of the View's own background, so drawBackground
        // draws it under the cells.
        setBackgroundObject(color);
    }

    @Override
    public void setBackground(Drawable background) {
        setBackgroundObject(background);
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    /** The picture file the background picture comes from ("" for a colour or texture). */
    public void setBackgroundPath(String backgroundPath) {
        // Stored only for callers to read back; drawing does not use it.
        this.backgroundPath = backgroundPath;
    }

    public int getBackgroundProgress() {
        return backgroundProgress;
    }

    /** The strength of the effect the background picture was loaded with. */
    public void setBackgroundProgress(int backgroundProgress) {
        this.backgroundProgress = backgroundProgress;
    }

    public boolean isCustomColor() {
        return customColor;
    }

    /** Whether the background colour came from the colour picker rather than the presets. */
    public void setCustomColor(boolean customColor) {
        this.customColor = customColor;
    }

    // ---------------------------------------------------------------- frame

    public FrameItem getFrame() {
        return frame;
    }

    /** Draws the frame over the whole collage (null: no frame). */
    public void setFrame(FrameItem frame) {
        this.frame = frame;
        // The drawable is built once here and only resized at draw time.
        frameDrawable = FrameManager.createDrawable(getContext(), frame);
        invalidate();
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The order sets the stack: background first, cells over it, frame over everything.
        drawBackground(canvas);
        super.dispatchDraw(canvas);
        if (frameDrawable != null) {
            // Bounds are set on every draw so the frame always spans the current size.
            frameDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameDrawable.draw(canvas);
        }
    }

    private void drawBackground(Canvas canvas) {
        BitmapUtils.drawBackground(canvas, backgroundObject, getWidth(), getHeight(), backgroundPaint);
    }

    /**
     * The collage drawn at the size given (the on-screen collage scaled up or down), without the
     * selection frame.
     */
    public Bitmap createBitmap(int width, int height) {
        // The highlight is turned off for the render and restored afterwards.
        JigsawModelView selected = selectedView;
        if (selected != null) {
            selected.setSelectedCell(false);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scales the on-screen layout to the target, so a 540 px wide collage exported at 2160
        // wide is drawn at 4x. Needs a laid-out view, since a width of 0 makes the factor
        // infinite.
        canvas.scale((float) width / getWidth(), (float) height / getHeight());
        draw(canvas);
        if (selected != null) {
            selected.setSelectedCell(true);
        }
        return bitmap;
    }
}
