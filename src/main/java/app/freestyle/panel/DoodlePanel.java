/*
 * Drives the freehand drawing panel of the photo editor: it connects a size slider, a color strip,
 * a tool strip, an eraser toggle and a bottom bar of cancel, confirm, undo and redo to a shared
 * DrawView. Every control writes straight into the DrawView, and the DrawView calls back through
 * DrawListener so the undo and redo buttons follow its history counts. The mode label's text
 * decides whether the slider edits pen size or eraser size. Tool highlighting depends on
 * selectedToolIndex, where -1 means the eraser is active and no tool item is highlighted. The
 * panel must be shown with show(true) once before later show(false) calls, and it is closed
 * through slideOut.
 */
package app.freestyle.panel;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.core.ArrayIds;
import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.editor.core.LayoutIds;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.freestyle.widget.PenParamsPopup;

import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.DrawView;
import com.prisario.photoeditor.view.SquareFrameLayout;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import java.util.List;

public class DoodlePanel extends SlidingPanel implements View.OnClickListener, DrawView.DrawListener, SeekBar.OnSeekBarChangeListener {
    private DrawView drawView;
    private View panelView;
    private TextView modeText;
    private TextView sizeValueText;
    private AppCompatSeekBar sizeSeekBar;
    private DoodlePenPreviewView previewView;
    private int penSize;
    private int penColor;
    private ColorAdapter colorAdapter;
    private PenParamsPopup popup;
    private int selectedColorIndex;
    private View bottomBar;
    private View undoButton;
    private View redoButton;
    /**
     * Slider progress stored for eraser mode; it is restored into the slider whenever the label
     * switches back to eraser size.
     */
    private int eraserSize = 100;
    /**
     * Tool that was active before the eraser was switched on, restored when the eraser button is
     * pressed again.
     */
    private DrawView.DrawMode lastTool;
    private int lastToolIndex;
    /**
     * Index of the highlighted tool item; -1 while the eraser is on, so no item matches and none
     * shows the selected foreground.
     */
    private int selectedToolIndex;
    private ToolAdapter toolAdapter;
    private ImageView eraserButton;

    public DoodlePanel(FreeStyleActivity activity) {
        super(activity);
        this.drawView = activity.findViewById(ViewIds.drawView);
        this.previewView = activity.findViewById(ViewIds.penPreview);
        this.penColor = this.activity.getResources().getColor(ColorIds.defaultDoodleColor);
        this.penSize = 20;
        // Maps the 0-100 progress to a stroke width of 2-22
        drawView.setPenWidth((int) ((penSize / 100f) * 20f + 2f));
        drawView.setDrawListener(this);

        panelView = activity.getLayoutInflater().inflate(LayoutIds.doodlePanel, null);
        bottomBar = activity.findViewById(ViewIds.doodleBar);

        // Returning true consumes every touch on the panel, so taps on empty panel space do not
        // reach the views underneath.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        bottomBar.findViewById(ViewIds.doodleCancel).setOnClickListener(this);
        bottomBar.findViewById(ViewIds.doodleConfirm).setOnClickListener(this);
        undoButton = bottomBar.findViewById(ViewIds.doodleUndo);
        undoButton.setOnClickListener(this);
        // Undo and redo start dimmed and disabled; they only become usable once onUndoRedoChanged
        // reports a count above zero.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);
        redoButton = bottomBar.findViewById(ViewIds.doodleRedo);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        modeText = panelView.findViewById(ViewIds.doodleMode);
        modeText.setOnClickListener(this);
        sizeValueText = panelView.findViewById(ViewIds.doodleValue);

        sizeSeekBar = panelView.findViewById(ViewIds.doodleSeekBar);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        eraserButton = panelView.findViewById(ViewIds.doodleEraser);
        eraserButton.setOnClickListener(this);
        eraserButton.setSelected(false);

        RecyclerView listView = panelView.findViewById(ViewIds.doodleColorList);
        // The color adapter's constructor sets selectedColorIndex and the pen color, so it must be
        // built before the scroll call below reads that index.
        int decoration = DensityUtils.dp2px(this.activity, 3f);
        listView.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(decoration, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        this.colorAdapter = new ColorAdapter();
        listView.setAdapter(colorAdapter);
        layoutManager.scrollToPositionWithOffset(selectedColorIndex, 0);

        int decoration2 = DensityUtils.dp2px(this.activity, 8f);
        RecyclerView listView2 = panelView.findViewById(ViewIds.doodleToolList);
        listView2.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(decoration2, true, false, decoration2, decoration2));
        listView2.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        toolAdapter = new ToolAdapter();
        listView2.setAdapter(this.toolAdapter);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView2.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so either one also passes this
        // test and centers the tool strip; only a fixed width of at least the screen width skips
        // it.
        if (layoutParams.width < ScreenUtils.getScreenWidth(this.activity)) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            listView2.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean hideIfShown() {
        // Pending strokes are thrown away before the panel is hidden, so a back-style hide acts
        // like cancel rather than confirm.
        drawView.discard();
        return super.hideIfShown();
    }

    @Override
    public void onUndoRedoChanged(int undo, int redo) {
        // Each button is enabled only while its count is positive, and dimmed to 0.4 alpha
        // otherwise.
        undoButton.setAlpha(undo > 0 ? 1f : 0.4f);
        undoButton.setEnabled(undo > 0);
        redoButton.setAlpha(redo > 0 ? 1f : 0.4f);
        redoButton.setEnabled(redo > 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only cancel and confirm fall through to slideOut below; every other branch returns and
        // leaves the panel open.
        if (id == ViewIds.doodleCancel) {
            drawView.discard();
        } else if (id == ViewIds.doodleConfirm) {
            drawView.apply();
        } else if (id == ViewIds.doodleUndo) {
            drawView.undo();
            return;
        } else if (id == ViewIds.doodleRedo) {
            drawView.redo();
            return;
        } else if (id == ViewIds.doodleMode) {
            // The popup is built once and reused; its listener reads the label at apply time, so
            // it always flips to the other mode.
            if (popup == null) {
                // Switches the seek bar between pen size and eraser size
                popup = new PenParamsPopup(activity, new PenParamsPopup.ApplyListener() {
                    @Override
                    public void onApply() {
                        if (modeText.getText().equals(activity.getString(StringIds.penSize))) {
                            // The label is changed before setProgress so that the resulting
                            // onProgressChanged call, made when the value differs, stores the
                            // value into the field for the new mode.
                            modeText.setText(activity.getString(StringIds.eraserSize));
                            sizeSeekBar.setProgress(eraserSize);
                        } else {
                            modeText.setText(activity.getString(StringIds.penSize));
                            sizeSeekBar.setProgress(penSize);
                        }
                    }
                });
            }
            // The popup's selection is synced to the current label before each showing.
            if (modeText.getText().equals(activity.getString(StringIds.penSize))) {
                popup.updateSelection(activity.getString(StringIds.penSize));
            } else {
                popup.updateSelection(activity.getString(StringIds.eraserSize));
            }
            popup.showBelow(v);
            return;
        } else if (id == ViewIds.doodleEraser) {
            // Selecting the eraser remembers the current tool so it can be restored
            if (!eraserButton.isSelected()) {
                // The current tool and its index are saved before switching to the eraser.
                // Pressing the eraser again restores them, but if a tool or color is chosen in the
                // meantime the saved tool is simply ignored.
                lastToolIndex = selectedToolIndex;
                lastTool = drawView.getDrawMode();
                eraserButton.setSelected(true);
                drawView.setDrawMode(DrawView.DrawMode.ERASER);
                selectedToolIndex = -1;
            } else {
                eraserButton.setSelected(false);
                drawView.setDrawMode(lastTool);
                selectedToolIndex = lastToolIndex;
            }
            // A payload refresh only redraws the highlight on each tool item, which here clears it
            // for -1 or restores the saved index.
            toolAdapter.refresh();
            return;
        } else {
            return;
        }
        slideOut();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows the raw slider progress, not the mapped pen width.
        sizeValueText.setText(String.valueOf(progress));
        if (modeText.getText().equals(activity.getString(StringIds.penSize))) {
            penSize = progress;
            // For example, progress 50 gives a pen width of 50 / 100 * 20 + 2 = 12.
            drawView.setPenWidth((int) ((penSize / 100f) * 20f + 2f));
            if (drawView.getDrawMode() == DrawView.DrawMode.ERASER) {
                // In eraser mode the preview circle is drawn at twice the pen width.
                previewView.setPenSize(drawView.getPenWidth() * 2);
            } else {
                previewView.setPenSize(drawView.getPenWidth());
            }
        } else {
            eraserSize = progress;
            // Eraser size is passed through unmapped, unlike the pen width.
            drawView.setEraserSize(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview circle appears only while the slider edits pen size; onStopTrackingTouch
        // hides it under the same check.
        if (modeText.getText().equals(activity.getString(StringIds.penSize))) {
            if (drawView.getDrawMode() == DrawView.DrawMode.ERASER) {
                previewView.setPenSize(drawView.getPenWidth() * 2);
            } else {
                previewView.setPenSize(drawView.getPenWidth());
            }
            previewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (modeText.getText().equals(activity.getString(StringIds.penSize))) {
            previewView.setVisibility(View.GONE);
        }
    }

    /**
     * Pass true only the first time: adding panelView again while it already has a parent makes
     * addView throw. Later calls just raise the existing child to the front.
     */
    public void show(boolean addView) {
        super.slideIn();
        if (addView) {
            container2.addView(panelView);
        } else {
            container2.bringChildToFront(panelView);
        }
        bottomBar.setVisibility(View.VISIBLE);
        drawView.setDrawEnabled(true);
    }

    @Override
    public void slideOut() {
        super.slideOut();
        bottomBar.setVisibility(View.GONE);
        // Drawing is turned off together with the bottom bar, so strokes are accepted only between
        // show and slideOut.
        drawView.setDrawEnabled(false);
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        private final int[] colors;

        public ColorAdapter() {
            this.colors = activity.getResources().getIntArray(ArrayIds.doodleColors);
            // The initial selection is fixed at index 5, so the color array must hold at least six
            // entries. The DrawView's starting color comes from here rather than from the penColor
            // field.
            selectedColorIndex = 5;
            drawView.setPenColor(colors[selectedColorIndex]);
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutIds.doodleColorItem, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorView;

        public ColorHolder(View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(ViewIds.colorItemView);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            Drawable drawable = ContextCompat.getDrawable(activity, DrawableIds.colorItemBackground);
            // The multiply-only filter scales the background's channels by the palette color; a
            // fresh drawable is fetched on each bind before the filter is applied.
            drawable.setColorFilter(new LightingColorFilter(colorAdapter.colors[position], 0));
            colorView.setBackground(drawable);
            if (selectedColorIndex == position) {
                colorView.setImageResource(DrawableIds.colorChecked);
            } else {
                colorView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The old item is notified before the index moves, so both the old and the new item
            // are rebound and the checkmark moves cleanly.
            colorAdapter.notifyItemChanged(selectedColorIndex);
            selectedColorIndex = getAdapterPosition();
            colorAdapter.notifyItemChanged(selectedColorIndex);
            penColor = colorAdapter.colors[selectedColorIndex];
            drawView.setPenColor(penColor);
            // Picking a color while erasing returns to the plain pen, highlights tool 0 and clears
            // the eraser button, because colors have no effect on the eraser.
            if (drawView.getDrawMode() == DrawView.DrawMode.ERASER) {
                drawView.setDrawMode(DrawView.DrawMode.PEN);
                selectedToolIndex = 0;
                toolAdapter.refresh();
                eraserButton.setSelected(false);
            }
        }
    }

    private class ToolAdapter extends RecyclerView.Adapter<ToolHolder> {
        private final int[] toolIcons;
        private Drawable selectedForeground;

        public ToolAdapter() {
            // The icon order must line up with the position-to-mode switch in ToolHolder.onClick.
            this.toolIcons = DoodleIcons.getToolIcons();
            this.selectedForeground = ContextCompat.getDrawable(activity, DrawableIds.toolSelected);
        }

        @Override
        public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ToolHolder(LayoutInflater.from(activity).inflate(LayoutIds.doodleToolItem, parent, false));
        }

        @Override
        public void onBindViewHolder(ToolHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(ToolHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind, which super routes to the two-argument
            // onBindViewHolder; the "check" payload from refresh only updates the highlight and
            // leaves the icon as it is.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public int getItemCount() {
            return toolIcons.length;
        }

        private void refresh() {
            // Every item is notified because the old and new highlighted positions are not tracked
            // separately.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class ToolHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView toolIcon;
        private SquareFrameLayout squareLayout;

        public ToolHolder(View itemView) {
            super(itemView);
            squareLayout = itemView.findViewById(ViewIds.toolItemFrame);
            toolIcon = itemView.findViewById(ViewIds.toolItemIcon);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            toolIcon.setImageResource(toolAdapter.toolIcons[position]);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // The selected foreground drawable is shared by the adapter and put on whichever item
            // matches selectedToolIndex.
            squareLayout.setForeground(selectedToolIndex == position ? toolAdapter.selectedForeground : null);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Positions 0 to 6 map in order to pen, dash, blur, line, rectangle, oval and arrow.
            // Any other position leaves the draw mode unchanged but still becomes the highlighted
            // index.
            switch (position) {
                case 0:
                    drawView.setDrawMode(DrawView.DrawMode.PEN);
                    break;
                case 1:
                    drawView.setDrawMode(DrawView.DrawMode.DASH);
                    break;
                case 2:
                    drawView.setDrawMode(DrawView.DrawMode.BLUR);
                    break;
                case 3:
                    drawView.setDrawMode(DrawView.DrawMode.LINE);
                    break;
                case 4:
                    drawView.setDrawMode(DrawView.DrawMode.RECT);
                    break;
                case 5:
                    drawView.setDrawMode(DrawView.DrawMode.OVAL);
                    break;
                case 6:
                    drawView.setDrawMode(DrawView.DrawMode.ARROW);
                    break;
                default:
                    break;
            }
            // Choosing a tool turns the eraser button off without restoring lastTool, since the
            // tapped tool replaces it.
            if (eraserButton.isSelected()) {
                eraserButton.setSelected(false);
            }
            selectedToolIndex = position;
            toolAdapter.refresh();
        }
    }
}
