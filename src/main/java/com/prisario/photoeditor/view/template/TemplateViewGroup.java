package com.prisario.photoeditor.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.entity.TemplatePhoto;

import java.util.ArrayList;
import java.util.List;

import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;

/**
 * A template on screen: its background and one cell per place of the template, each showing its
 * photo filling the cell (or, once "inserted", whole inside it), as the user turned, moved and
 * mirrored it. A tap selects a cell. The same drawing makes the saved picture at any size.
 */
public class TemplateViewGroup extends FrameLayout {

    /** One step of a move, as a fraction of the cell's size. */
    private static final float MOVE_STEP = 0.05f;

    private TemplateBean.Template template;
    private final List<CellView> cells = new ArrayList<>();
    private CellView selected;
    private OnCellClickListener listener;

    public TemplateViewGroup(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public TemplateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.listener = listener;
    }

    public TemplateBean.Template getTemplate() {
        return template;
    }

    /** Lays the photos out in the template's cells, in order; photos beyond its cells are left out. */
    public void setTemplate(TemplateBean.Template template) {
        List<TemplatePhoto> photos = getPhotos();
        this.template = template;
        removeAllViews();
        cells.clear();
        selected = null;
        for (int i = 0; i < template.getCells().size(); i++) {
            CellView cell = new CellView(getContext(), template.getCells().get(i));
            cells.add(cell);
            addView(cell);
            if (i < photos.size()) {
                cell.setPhoto(photos.get(i));
            }
        }
        setBackgroundColor(template.getBackgroundColor());
        requestLayout();
    }

    /** The photos of the cells, in cell order (empty cells left out). */
    public List<TemplatePhoto> getPhotos() {
        List<TemplatePhoto> photos = new ArrayList<>();
        for (CellView cell : cells) {
            if (cell.photo != null) {
                photos.add(cell.photo);
            }
        }
        return photos;
    }

    /** Whether a cell has no photo yet. */
    public boolean hasEmptyCell() {
        for (CellView cell : cells) {
            if (cell.photo == null) {
                return true;
            }
        }
        return false;
    }

    /** Puts the photo into the selected cell when it is empty, otherwise into the first empty one. */
    public void addPhoto(TemplatePhoto photo) {
        CellView target = selected != null && selected.photo == null ? selected : null;
        for (int i = 0; target == null && i < cells.size(); i++) {
            if (cells.get(i).photo == null) {
                target = cells.get(i);
            }
        }
        if (target != null) {
            target.setPhoto(photo);
        }
    }

    /** Puts the photo into the selected cell in place of its photo. */
    public void replacePhoto(TemplatePhoto photo) {
        if (selected != null) {
            selected.setPhoto(photo);
        }
    }

    /** Shows the photo of the cell again after its file or edits changed. */
    public void reloadPhoto(TemplatePhoto photo) {
        for (CellView cell : cells) {
            if (cell.photo == photo) {
                cell.reload();
            }
        }
    }

    public void selectView(View view) {
        selected = (CellView) view;
        for (CellView cell : cells) {
            cell.invalidate();
        }
    }

    public void clearSelection() {
        selectView(null);
    }

    /** The photo of the selected cell, or null. */
    public TemplatePhoto getCurrentPhoto() {
        return selected == null ? null : selected.photo;
    }

    /** The photo of the selected cell, or null. */
    public TemplatePhoto getSelectedPhoto() {
        return getCurrentPhoto();
    }

    public View getSelectedView() {
        return selected;
    }

    /**
     * Gives every photo the filter (isFilter: chosen from the category at setPosition) or the
     * adjustment list.
     */
    public void setFilterForAll(Filter filter, int setPosition, boolean isFilter) {
        for (CellView cell : cells) {
            cell.applyFilter(filter, setPosition, isFilter);
        }
    }

    /** The same as {@link #setFilterForAll} for the selected photo only. */
    public void setFilterForCurrent(Filter filter, int setPosition, boolean isFilter) {
        if (selected != null) {
            selected.applyFilter(filter, setPosition, isFilter);
        }
    }

    /** Mirrors the pixels of the selected photo left to right. */
    public void flipHorizontal() {
        if (selected != null && selected.photo != null) {
            selected.photo.hFlip(getContext());
            selected.reload();
        }
    }

    /** Mirrors the pixels of the selected photo top to bottom. */
    public void flipVertical() {
        if (selected != null && selected.photo != null) {
            selected.photo.vFlip(getContext());
            selected.reload();
        }
    }

    /** Mirrors the selected photo left to right in its cell, as placed. */
    public void mirrorHorizontal() {
        if (selected != null) {
            selected.mirrorX = !selected.mirrorX;
            selected.invalidate();
        }
    }

    public void mirrorVertical() {
        if (selected != null) {
            selected.mirrorY = !selected.mirrorY;
            selected.invalidate();
        }
    }

    public void moveUp() {
        move(0, -MOVE_STEP);
    }

    public void moveDown() {
        move(0, MOVE_STEP);
    }

    public void moveLeft() {
        move(-MOVE_STEP, 0);
    }

    public void moveRight() {
        move(MOVE_STEP, 0);
    }

    private void move(float dx, float dy) {
        if (selected != null) {
            selected.dx += dx;
            selected.dy += dy;
            selected.invalidate();
        }
    }

    /** Switches the selected photo between filling its cell and showing whole inside it. */
    public void insertPhoto() {
        if (selected != null) {
            selected.inside = !selected.inside;
            selected.invalidate();
        }
    }

    /** Puts the selected photo back as it was placed: filling the cell, unturned, unmoved. */
    public void resetTransform() {
        if (selected != null) {
            selected.resetTransform();
        }
    }

    /** The transform is done: the cell is no longer selected. */
    public void finishTransform() {
        clearSelection();
    }

    /** Turns the selected photo to degrees in its cell; without a selection, the whole view. */
    @Override
    public void setRotation(float rotation) {
        if (selected != null) {
            selected.photoRotation = rotation;
            selected.invalidate();
        } else {
            super.setRotation(rotation);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (CellView cell : cells) {
            RectF rect = cell.cell.toRect(width, height);
            int l = Math.round(rect.left);
            int t = Math.round(rect.top);
            int r = Math.round(rect.right);
            int b = Math.round(rect.bottom);
            cell.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            cell.layout(l, t, r, b);
        }
    }

    /**
     * The template as a picture of that size: the background and each photo in its cell, placed
     * as on screen (moves scale with the cell).
     */
    public Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(template.getBackgroundColor());
        Canvas canvas = new Canvas(bitmap);
        for (CellView cell : cells) {
            cell.drawPhoto(canvas, cell.cell.toRect(width, height));
        }
        return bitmap;
    }

    public interface OnCellClickListener {
        /** A cell was tapped; photo is null for an empty cell. */
        void onCellClick(View cell, TemplatePhoto photo);
    }

    private class CellView extends View implements OnClickListener {
        private final TemplateBean.Cell cell;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private TemplatePhoto photo;
        private Bitmap bitmap;
        private float photoRotation;
        private float dx;
        private float dy;
        private boolean mirrorX;
        private boolean mirrorY;
        private boolean inside;

        CellView(Context context, TemplateBean.Cell cell) {
            super(context);
            this.cell = cell;
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            setOnClickListener(this);
        }

        void setPhoto(TemplatePhoto photo) {
            this.photo = photo;
            resetTransform();
            reload();
        }

        void reload() {
            if (photo != null && template != null) {
                RectF rect = cell.toRect(template.getWidth(), template.getHeight());
                bitmap = photo.render(Math.round(Math.max(rect.width(), rect.height())));
            }
            invalidate();
        }

        void resetTransform() {
            photoRotation = 0;
            dx = 0;
            dy = 0;
            mirrorX = false;
            mirrorY = false;
            inside = false;
            invalidate();
        }

        void applyFilter(Filter filter, int setPosition, boolean isFilter) {
            if (photo == null) {
                return;
            }
            if (isFilter) {
                photo.setFilter(getContext(), filter, setPosition);
            } else {
                photo.setAdjustFilter(getContext(), (EditLayerList) filter);
            }
            reload();
        }

        /** The turn of the photo in the cell, in degrees (the transform panel's ruler reads it). */
        @Override
        public float getRotation() {
            return photoRotation;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            if (bitmap == null) {
                canvas.drawColor(0x33888888);
            } else {
                drawPhoto(canvas, rect);
            }
            if (selected == this) {
                framePaint.setColor(Color.rgb(0x3D, 0x8B, 0xFF));
                canvas.drawRect(rect, framePaint);
            }
        }

        /** Draws the photo into rect, clipped to it, as placed. */
        void drawPhoto(Canvas canvas, RectF rect) {
            if (bitmap == null) {
                return;
            }
            float scale = inside
                    ? Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight())
                    : Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2f,
                    rect.centerY() - bitmap.getHeight() * scale / 2f);
            matrix.postScale(mirrorX ? -1 : 1, mirrorY ? -1 : 1, rect.centerX(), rect.centerY());
            matrix.postRotate(photoRotation, rect.centerX(), rect.centerY());
            matrix.postTranslate(dx * rect.width(), dy * rect.height());
            canvas.save();
            canvas.clipRect(rect);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCellClick(this, photo);
            }
        }
    }
}
