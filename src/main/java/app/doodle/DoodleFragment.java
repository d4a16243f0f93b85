/*
 * Runs a doodle editor over the activity's current bitmap. A DrawView sits on top of an ImageView
 * inside a container that is resized to the bitmap's aspect ratio. A color list, a tool list, an
 * eraser toggle and a single size slider drive the DrawView's mode, color and widths. The slider
 * is shared by pen and eraser, and the label text in modeText records which of the two it edits.
 * Done renders the container back at the source resolution and hands the result to the activity.
 */
package app.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ResourceTypeIds;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.freestyle.widget.PenParamsPopup;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.manager.TaskManager;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.DrawView;
import com.prisario.photoeditor.view.SquareFrameLayout;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import java.util.List;

public class DoodleFragment extends BaseEditorFragment
        implements View.OnClickListener, DrawView.DrawListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Built in initViews after drawView is found, because its constructor sets the initial pen
     * color on drawView.
     */
    private ColorAdapter colorAdapter;
    private Bitmap sourceBitmap;
    private ImageView previewImage;
    private FrameLayout canvasContainer;
    private DrawView drawView;
    private View undoButton;
    private View redoButton;
    private TextView modeText;
    private AppCompatSeekBar sizeSeekBar;
    private TextView sizeValueText;
    private ImageView eraserButton;
    private DoodleToolAdapter toolAdapter;
    private PhotoEditorActivity activity;
    /**
     * Slider positions are remembered per mode so that switching the slider between pen and eraser
     * restores each one's value; the eraser starts at 100.
     */
    private int penSize;
    private int eraserSize = 100;
    private DoodlePenPreviewView penPreview;
    /**
     * Index of the highlighted tool in the tool list; -1 while the eraser is active so that no
     * tool shows the checked frame.
     */
    private int selectedToolIndex;
    private int selectedColorIndex;
    private PenParamsPopup modePopup;
    private int penColor;
    /**
     * Mode and tool index saved when the eraser is switched on, restored when it is switched off.
     */
    private DrawView.DrawMode lastMode;
    private int lastToolIndex;

    /**
     * DrawView reports its undo and redo depths here; a button with zero steps is dimmed to 0.4
     * alpha and disabled so it cannot be tapped on an empty history.
     */
    @Override
    public void onUndoRedoChanged(int undoSteps, int redoSteps) {
        undoButton.setAlpha(undoSteps > 0 ? 1f : 0.4f);
        undoButton.setEnabled(undoSteps > 0);
        redoButton.setAlpha(redoSteps > 0 ? 1 : 0.4f);
        redoButton.setEnabled(redoSteps > 0);
    }

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be a PhotoEditorActivity; any other host throws
        // ClassCastException here.
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.back) {
            activity.onBackPressed();
        } else if (id == ViewIds.undo) {
            // 撤销
            drawView.undo();
        } else if (id == ViewIds.redo) {
            // 恢复
            drawView.redo();
        } else if (id == ViewIds.done) {
            // 完成
            activity.showLoading(true);
            // The output has the source bitmap's size and config, not the on-screen size, so edits
            // keep full resolution.
            final Bitmap dstBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), sourceBitmap.getConfig());
            // The container was fitted to the bitmap's aspect ratio, so one factor scales both
            // axes. For example, a 2000 px wide bitmap shown in a 500 px wide container gives a
            // scale of 4, and drawing the container's views then fills the whole output bitmap.
            float scale = sourceBitmap.getWidth() * 1.0f / canvasContainer.getWidth();
            Canvas canvas = new Canvas(dstBitmap);
            canvas.scale(scale, scale);
            canvasContainer.draw(canvas);
            // The rendering above already ran on the UI thread; the queued task only posts back to
            // the UI thread, where loading is hidden, the result is stored and the fragment is
            // closed.
            TaskManager.execute(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.setCurrentBitmap(dstBitmap);
                            activity.onBackPressed();
                        }
                    });
                }
            });
        } else if (id == ViewIds.modeText) {
            // 切换模式
            if (modePopup == null) {
                // The popup is created on first tap and reused afterwards. Applying it toggles the
                // label between pen and eraser and moves the slider to that mode's saved value,
                // which in turn fires onProgressChanged.
                modePopup = new PenParamsPopup(this.activity, new PenParamsPopup.ApplyListener() {
                    @Override
                    public void onApply() {
                        if (modeText.getText().equals(activity.getString(StringIds.penSizeLabel))) {
                            modeText.setText(activity.getString(StringIds.eraserSizeLabel));
                            sizeSeekBar.setProgress(eraserSize);
                        } else {
                            modeText.setText(activity.getString(StringIds.penSizeLabel));
                            sizeSeekBar.setProgress(penSize);
                        }
                    }
                });
            }
            // Marks the popup entry that matches the mode the slider currently edits.
            if (modeText.getText().equals(activity.getString(StringIds.penSizeLabel))) {
                modePopup.updateSelection(activity.getString(StringIds.penSizeLabel));
            } else {
                modePopup.updateSelection(activity.getString(StringIds.eraserSizeLabel));
            }
            modePopup.showBelow(v);
        } else if (id == ViewIds.eraser) {
            // 橡皮擦
            if (eraserButton.isSelected()) {
                eraserButton.setSelected(false);
                drawView.setDrawMode(lastMode);
                selectedToolIndex = lastToolIndex;
            } else {
                lastToolIndex = selectedToolIndex;
                lastMode = drawView.getDrawMode();
                eraserButton.setSelected(true);
                drawView.setDrawMode(DrawView.DrawMode.ERASER);
                selectedToolIndex = -1;
            }
            // Rebinds every tool item so the checked frame follows selectedToolIndex.
            toolAdapter.refreshChecked();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Which size the slider sets depends only on the label text, not on the DrawView's draw
        // mode.
        sizeValueText.setText(String.valueOf(progress));
        if (modeText.getText().equals(activity.getString(StringIds.penSizeLabel))) {
            penSize = progress;
            // 进度 0-100 映射为画笔宽度 2-22
            drawView.setPenWidth((int) ((progress / 100f) * 20 + 2));
            // While the DrawView is in ERASER mode, the preview shows twice the pen width.
            if (drawView.getDrawMode() == DrawView.DrawMode.ERASER) {
                penPreview.setPenSize(drawView.getPenWidth() * 2);
            } else {
                penPreview.setPenSize(drawView.getPenWidth());
            }
        } else {
            eraserSize = progress;
            // The eraser gets the raw slider value with no mapping.
            drawView.setEraserSize(progress);
        }
    }

    /**
     * The size preview is shown only while the slider edits the pen, and is hidden again in
     * onStopTrackingTouch.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (modeText.getText().equals(activity.getString(StringIds.penSizeLabel))) {
            if (drawView.getDrawMode() == DrawView.DrawMode.ERASER) {
                penPreview.setPenSize(drawView.getPenWidth() * 2);
            } else {
                penPreview.setPenSize(drawView.getPenWidth());
            }
            penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (modeText.getText().equals(activity.getString(StringIds.penSizeLabel))) {
            penPreview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View contentView) {
        // Consuming every touch on the root view keeps taps from passing through the fragment to
        // views underneath it.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        sourceBitmap = activity.getCurrentBitmap();
        canvasContainer = contentView.findViewById(ViewIds.canvasContainer);
        previewImage = contentView.findViewById(ViewIds.previewImage);
        drawView = contentView.findViewById(ViewIds.drawView);
        penPreview = contentView.findViewById(ViewIds.penPreview);
        // Deferred until the container has been laid out, so that getWidth and getHeight are
        // non-zero when the fit is computed.
        canvasContainer.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) canvasContainer.getLayoutParams();
                float ratio = sourceBitmap.getWidth() * 1f / sourceBitmap.getHeight();
                float containerRatio = canvasContainer.getWidth() * 1f / canvasContainer.getHeight();
                // Fits the bitmap inside the container. A relatively wider image fills the width,
                // otherwise it fills the height. For example, a 4000x3000 bitmap (ratio 1.33) in a
                // 1080x1440 container (ratio 0.75) becomes 1080x810.
                if (ratio > containerRatio) {
                    layoutParams.width = canvasContainer.getWidth();
                    layoutParams.height = (int) (canvasContainer.getWidth() / ratio);
                } else {
                    layoutParams.height = canvasContainer.getHeight();
                    layoutParams.width = (int) (canvasContainer.getHeight() * ratio);
                }
                canvasContainer.setLayoutParams(layoutParams);
                previewImage.setImageBitmap(sourceBitmap);
                // Drawing stays disabled until the container has its final size, so strokes match
                // the fitted area.
                drawView.setDrawEnabled(true);
            }
        });
        penColor = activity.getResources().getColor(ColorIds.defaultPenColor);
        // Initial slider-scale pen size; 20 maps to a width of 0.2 * 20 + 2 = 6 by the same
        // formula that onProgressChanged uses.
        penSize = 20;
        drawView.setPenWidth((int) ((penSize / 100f) * 20 + 2));
        drawView.setDrawListener(this);
        contentView.findViewById(ViewIds.back).setOnClickListener(this);
        contentView.findViewById(ViewIds.done).setOnClickListener(this);
        undoButton = contentView.findViewById(ViewIds.undo);
        undoButton.setOnClickListener(this);
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);
        redoButton = contentView.findViewById(ViewIds.redo);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);
        modeText = contentView.findViewById(ViewIds.modeText);
        modeText.setOnClickListener(this);
        sizeValueText = contentView.findViewById(ViewIds.sizeValueText);
        sizeSeekBar = contentView.findViewById(ViewIds.sizeSeekBar);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        eraserButton = contentView.findViewById(ViewIds.eraser);
        eraserButton.setOnClickListener(this);
        eraserButton.setSelected(false);
        RecyclerView colorRecyclerView = contentView.findViewById(ViewIds.colorList);
        int colorOffset = DensityUtils.dp2px(activity, 3);
        colorRecyclerView.addItemDecoration(new EdgeSpaceDecoration(colorOffset, true, false));
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false);
        colorRecyclerView.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorAdapter();
        colorRecyclerView.setAdapter(colorAdapter);
        // Uses the index that the ColorAdapter constructor just set, so it must follow that
        // construction.
        colorLayoutManager.scrollToPositionWithOffset(selectedColorIndex, 0);
        int offset = DensityUtils.dp2px(activity, 8);
        RecyclerView recyclerView = contentView.findViewById(ViewIds.toolList);
        recyclerView.addItemDecoration(new EdgeSpaceDecoration(offset, true, false, offset, offset));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        toolAdapter = new DoodleToolAdapter();
        recyclerView.setAdapter(toolAdapter);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // 工具栏不足一屏时居中显示
        if (layoutParams.width < ScreenUtils.getScreenWidth(activity)) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResIdsPrimary.doodleFragment;
    }

    /**
     * Colors come from an integer-array resource. Creating the adapter resets the selection to
     * index 5 and applies that color to the DrawView.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        private final int[] colors;

        public ColorAdapter() {
            colors = activity.getResources().getIntArray(ResourceTypeIds.doodleColors);
            selectedColorIndex = 5;
            drawView.setPenColor(colors[selectedColorIndex]);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bindColor(position);
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.doodleColorItem, parent, false));
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorSwatch;

        public ColorHolder(View itemView) {
            super(itemView);
            colorSwatch = itemView.findViewById(ViewIds.colorSwatch);
            itemView.setOnClickListener(this);
        }

        /**
         * Tints a circle drawable with the swatch color and overlays a check mark only on the
         * selected position. A fresh drawable is fetched for each bind so that the tint does not
         * affect other swatches.
         */
        public void bindColor(int position) {
            Drawable cicleDrawable = ContextCompat.getDrawable(activity, DrawableIds.colorCircle);
            // A LightingColorFilter with this multiply color and zero add recolors the white
            // circle to the swatch color.
            cicleDrawable.setColorFilter(new LightingColorFilter(colorAdapter.colors[position], 0));
            colorSwatch.setBackground(cicleDrawable);
            if (selectedColorIndex == position) {
                colorSwatch.setImageResource(DrawableIds.colorChecked);
            } else {
                colorSwatch.setImageDrawable(null);
            }
        }

        /**
         * Notifies both the old and the new position so the check mark moves. Picking a color
         * while erasing also switches back to the pen, selects tool 0 and clears the eraser
         * toggle.
         */
        @Override
        public void onClick(View v) {
            colorAdapter.notifyItemChanged(selectedColorIndex);
            selectedColorIndex = getAdapterPosition();
            colorAdapter.notifyItemChanged(selectedColorIndex);
            penColor = colorAdapter.colors[selectedColorIndex];
            drawView.setPenColor(penColor);
            if (drawView.getDrawMode() == DrawView.DrawMode.ERASER) {
                drawView.setDrawMode(DrawView.DrawMode.PEN);
                selectedToolIndex = 0;
                toolAdapter.refreshChecked();
                eraserButton.setSelected(false);
            }
        }
    }

    /**
     * A tool list item; the frame's foreground shows the checked drawable when its position is
     * selected.
     */
    private class DoodleToolHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SquareFrameLayout toolFrame;
        private ImageView toolIcon;

        public DoodleToolHolder(View itemView) {
            super(itemView);
            toolFrame = itemView.findViewById(ViewIds.toolFrame);
            toolIcon = itemView.findViewById(ViewIds.toolIcon);
            itemView.setOnClickListener(this);
        }

        /**
         * Full bind: sets the icon and the selection frame together.
         */
        public void bindIcon(int position) {
            toolIcon.setImageResource(toolAdapter.iconIds[position]);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            toolFrame.setForeground(selectedToolIndex == position ? toolAdapter.checkedIcon : null);
        }

        /**
         * Positions 0 to 6 map to draw modes. Any other position leaves the mode unchanged but
         * still becomes the highlighted tool. Choosing any tool also leaves eraser mode.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (position) {
                case 0:
                    // 画笔
                    drawView.setDrawMode(DrawView.DrawMode.PEN);
                    break;
                case 1:
                    // 虚线
                    drawView.setDrawMode(DrawView.DrawMode.DASH);
                    break;
                case 2:
                    // 模糊
                    drawView.setDrawMode(DrawView.DrawMode.BLUR);
                    break;
                case 3:
                    // 直线
                    drawView.setDrawMode(DrawView.DrawMode.LINE);
                    break;
                case 4:
                    // 方框
                    drawView.setDrawMode(DrawView.DrawMode.RECT);
                    break;
                case 5:
                    // 圆框
                    drawView.setDrawMode(DrawView.DrawMode.OVAL);
                    break;
                case 6:
                    // 箭头
                    drawView.setDrawMode(DrawView.DrawMode.ARROW);
                    break;
            }
            if (eraserButton.isSelected()) {
                eraserButton.setSelected(false);
            }
            selectedToolIndex = position;
            toolAdapter.refreshChecked();
        }
    }

    private class DoodleToolAdapter extends RecyclerView.Adapter<DoodleToolHolder> {
        private Drawable checkedIcon;
        private final int[] iconIds;

        /**
         * Passes a non-empty payload so that onBindViewHolder with payloads only updates the
         * selection frame and does not reload icons.
         */
        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public DoodleToolAdapter() {
            // The number of tools shown comes from this array's length.
            iconIds = DoodleIcons.getToolIcons();
            checkedIcon = ContextCompat.getDrawable(activity, DrawableIds.toolCheckedFrame);
        }

        @Override
        public int getItemCount() {
            return iconIds.length;
        }

        @Override
        public void onBindViewHolder(DoodleToolHolder holder, int position) {
            holder.bindIcon(position);
        }

        /**
         * Payload binds come from refreshChecked. An empty payload list falls back to the base
         * class, which calls the full bind above.
         */
        @Override
        public void onBindViewHolder(DoodleToolHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public DoodleToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DoodleToolHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.doodleToolItem, parent, false));
        }
    }
}
