/*
 * Runs a doodle panel over a collage screen by linking a toolbar (cancel, confirm, undo, redo) and
 * an inflated panel to one shared DrawView. The panel holds a color list, a tool list, an eraser
 * toggle and one seek bar. Selection lives in the outer fields toolIndex, colorIndex, penSize and
 * savedProgress. The two adapters and their holders read these fields when binding and write them
 * when clicked, then request a rebind. The seek bar edits either pen width or paint alpha,
 * depending on which label the toggle text shows, and a popup flips that label. Cancel discards
 * strokes, confirm applies them, and both then hide the panel.
 */
package app.collage.background;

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

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.editor.core.LayoutIds;
import app.resid.ResourceTypeIds;
import app.resid.StringIds;
import app.resid.ViewIds;
import collage.animation.CollageSlidePanel;
import app.freestyle.widget.PenParamsPopup;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.DrawView;
import com.prisario.photoeditor.view.SquareFrameLayout;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import java.util.List;

public class DoodlePanel extends CollageSlidePanel implements View.OnClickListener, DrawView.DrawListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Position of the highlighted tool item, or -1 while the eraser is on, so that no tool item
     * matches and none shows the selected foreground.
     */
    private int toolIndex;
    /**
     * Set to 5 by the ColorAdapter constructor and then replaced by the position of whichever
     * swatch is tapped.
     */
    private int colorIndex;
    /**
     * Last seek bar value given in alpha mode, reloaded into the seek bar when the toggle switches
     * back to alpha; it starts at 100.
     */
    private int savedProgress = 100;
    private int penColor;
    /**
     * Last seek bar value given in size mode; it starts at 20, matching the initial pen width set
     * in the constructor.
     */
    private int penSize;
    private DrawView drawView;
    private DoodlePenPreviewView previewView;
    private View toolbarView;
    private View undoButton;
    private View redoButton;
    private ToolAdapter toolAdapter;
    private ColorAdapter colorAdapter;
    private TextView sizeToggleText;
    private AppCompatSeekBar sizeSeekBar;
    private TextView sizeValueText;
    /**
     * The tool position and draw mode in use when the eraser was turned on, put back when the
     * eraser is turned off from its own button.
     */
    private int savedToolIndex;
    private DrawView.DrawMode savedTool;
    private ImageView eraserButton;
    /**
     * Content inflated without a parent and attached to the inherited panelView only when show
     * receives true.
     */
    private View panelView2;
    /**
     * Created lazily on the first tap of the parameter toggle and reused afterwards.
     */
    private PenParamsPopup textPopup;

    public DoodlePanel(GridCollageActivity activity) {
        super(activity);

        // 获取绘画视图
        drawView = activity.findViewById(ViewIds.draw_view);
        previewView = activity.findViewById(ViewIds.pen_preview);

        // 设置默认画笔颜色
        penColor = this.activity.getResources().getColor(ColorIds.pen_color);
        // 设置画笔大小为 20
        penSize = 20;
        // 设置绘画视图的画笔大小
        drawView.setPenWidth((int) (20 / 100F * 20 + 2));
        drawView.setDrawListener(this);

        // 获取绘画面板视图
        panelView2 = activity.getLayoutInflater().inflate(LayoutIds.doodle_panel, null);
        // 获取工具栏视图
        toolbarView = activity.findViewById(ViewIds.doodle_toolbar);

        // 设置绘画面板的触摸事件
        panelView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 屏蔽后面的点击面板
                return true;
            }
        });
        // 设置工具栏的点击事件
        toolbarView.findViewById(ViewIds.doodle_cancel).setOnClickListener(this); // 取消按钮
        toolbarView.findViewById(ViewIds.doodle_confirm).setOnClickListener(this); // 确定按钮

        // 获取撤销按钮并设置点击事件
        undoButton = toolbarView.findViewById(ViewIds.doodle_undo); // 撤销按钮
        undoButton.setOnClickListener(this);
        // Both history buttons start dimmed and disabled until onUndoRedoChanged reports a
        // positive count.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);

        // 获取重做按钮并设置点击事件
        redoButton = toolbarView.findViewById(ViewIds.doodle_redo); // 重做按钮
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        // 获取大小切换文本视图并设置点击事件
        sizeToggleText = panelView2.findViewById(ViewIds.doodle_param_toggle); // 大小切换文本
        sizeToggleText.setOnClickListener(this);

        // 获取大小数值文本视图
        sizeValueText = panelView2.findViewById(ViewIds.doodle_progress_text); // 大小数值文本
        // 获取大小滑动条并设置监听器
        sizeSeekBar = (AppCompatSeekBar) panelView2.findViewById(ViewIds.doodle_seek_bar); // 大小滑动条
        sizeSeekBar.setOnSeekBarChangeListener(this);

        // 获取擦除按钮并设置点击事件
        eraserButton = (ImageView) panelView2.findViewById(ViewIds.doodle_eraser); // 擦除按钮
        eraserButton.setOnClickListener(this);
        // The selected flag on this button is the only record of eraser mode that onClick checks
        // when deciding whether to enter or leave it.
        eraserButton.setSelected(false);

        RecyclerView colorRecyclerView = panelView2.findViewById(ViewIds.doodle_color_list); // 颜色 RecyclerView
        int colorSpacing = DensityUtils.dp2px(this.activity, 3.0F); // 颜色项间距
        colorRecyclerView.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(colorSpacing, true, false));
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
        colorRecyclerView.setLayoutManager(colorLayoutManager);

        colorAdapter = new ColorAdapter();
        colorRecyclerView.setAdapter(colorAdapter);
        // This must come after ColorAdapter is built, because its constructor is what sets
        // colorIndex to 5; before that the field is still 0.
        colorLayoutManager.scrollToPositionWithOffset(colorIndex, 0);

        int toolSpacing = DensityUtils.dp2px(this.activity, 8.0F); // 工具项间距
        RecyclerView toolRecyclerView = panelView2.findViewById(ViewIds.doodle_tool_list); // 工具 RecyclerView
        toolRecyclerView.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(toolSpacing, true, false,
                toolSpacing, toolSpacing));
        toolRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));

        toolAdapter = new ToolAdapter();
        toolRecyclerView.setAdapter(toolAdapter);

        LinearLayout.LayoutParams toolLayoutParams = (LinearLayout.LayoutParams) toolRecyclerView.getLayoutParams();
        // The raw layout width is compared, so a match_parent (-1) or wrap_content (-2) width also
        // counts as narrower than the screen and gets centered.
        if (toolLayoutParams.width < ScreenUtils.getScreenWidth(this.activity)) {
            toolLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            toolRecyclerView.setLayoutParams(toolLayoutParams);
        }
    }


    /**
     * With true the inner panel is added to panelView; with false it is only brought to the front,
     * so it must already be a child. Either way drawing is enabled.
     */
    public void show(boolean visible) {
        super.show();
        if (visible) {
            panelView.addView(panelView2);
        } else {
            panelView.bringChildToFront(panelView2);
        }
        toolbarView.setVisibility(View.VISIBLE); // 显示工具栏
        drawView.setDrawEnabled(true);
    }


    @Override
    public void hide() {
        // Only hides the toolbar and stops drawing; strokes are neither applied nor discarded
        // here.
        super.hide();
        toolbarView.setVisibility(View.GONE); // 隐藏工具栏
        drawView.setDrawEnabled(false);
    }


    @Override
    public boolean hideIfShown() {
        // Discard runs before the parent check, so unapplied strokes are dropped whether or not
        // the panel was showing.
        drawView.discard();  // 放弃当前绘画
        return super.hideIfShown(); // 调用父类的 hideIfShown 方法
    }


    // 更新撤销和重做按钮的状态
    @Override
    public void onUndoRedoChanged(int undoNum, int redoNum) {
        // Each button is fully opaque and clickable only while its count is above zero; at zero it
        // returns to 0.4 alpha and disabled.
        undoButton.setAlpha(undoNum > 0 ? 1f : 0.4f);
        undoButton.setEnabled(undoNum > 0);
        redoButton.setAlpha(redoNum > 0 ? 1f : 0.4f);
        redoButton.setEnabled(redoNum > 0);
    }


    @Override
    public void onClick(View v) {
        // Cancel discards and confirm applies, and only these two reach hide at the end; undo,
        // redo, the toggle, the eraser and any other id return early.
        int id = v.getId();

        if (id == ViewIds.doodle_cancel) {
            drawView.discard(); // 放弃当前绘画
        } else {
            if (id != ViewIds.doodle_confirm) {
                if (id == ViewIds.doodle_undo) {
                    drawView.undo(); // 撤销绘画操作
                    return;
                }

                if (id == ViewIds.doodle_redo) {
                    drawView.redo(); // 重做绘画操作
                    return;
                }

                if (id == ViewIds.doodle_param_toggle) { // 切换调节的参数
                    if (textPopup == null) {
                        // 初始化绘画参数弹出窗口
                        textPopup = new PenParamsPopup(activity,
                                new PenParamsPopup.ApplyListener() {
                                    @Override
                                    public void onApply() {
                                        // The label is changed before setProgress, so the
                                        // onProgressChanged call that follows sees the new mode
                                        // and applies the restored value to the DrawView under it.
                                        if (sizeToggleText.getText().equals(activity.getString(StringIds.pen_size))) {
                                            sizeToggleText.setText(activity.getString(StringIds.pen_alpha));
                                            sizeSeekBar.setProgress(savedProgress);
                                        } else {
                                            sizeToggleText.setText(activity.getString(StringIds.pen_size));
                                            sizeSeekBar.setProgress(penSize);
                                        }
                                    }
                                });
                    }
                    // Marks the currently active parameter in the popup before it opens under the
                    // tapped view.
                    if (sizeToggleText.getText().equals(activity.getString(StringIds.pen_size))) {
                        textPopup.updateSelection(activity.getString(StringIds.pen_size));
                    } else {
                        textPopup.updateSelection(activity.getString(StringIds.pen_alpha));
                    }
                    textPopup.showBelow(v);
                    return;
                }

                if (id == ViewIds.doodle_eraser) { // 切换橡皮擦
                    int selectedTool;
                    // Example: with LINE (position 3) active, one tap stores 3 and LINE and sets
                    // toolIndex to -1; a second tap restores LINE and toolIndex 3.
                    if (!eraserButton.isSelected()) {
                        savedToolIndex = toolIndex;
                        savedTool = drawView.getDrawMode(); // 保存当前工具
                        eraserButton.setSelected(true); // 选中橡皮擦
                        drawView.setDrawMode(DrawView.DrawMode.ERASER); // 设置橡皮擦为当前工具
                        selectedTool = -1;
                    } else {
                        eraserButton.setSelected(false); // 取消选中橡皮擦
                        drawView.setDrawMode(savedTool); // 恢复之前的工具
                        selectedTool = savedToolIndex;
                    }
                    toolIndex = selectedTool;
                    toolAdapter.refreshSelection(); // 刷新工具项选择状态
                }
                return;
            }

            // 应用绘画操作
            drawView.apply();
        }

        // Reached only for cancel and confirm.
        hide();

    }


    // 当绘画大小进度条发生变化时调用
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic setProgress calls from the popup update the
        // DrawView exactly like drags.
        sizeValueText.setText(String.valueOf(progress));
        if (sizeToggleText.getText().equals(activity.getString(StringIds.pen_size))) {
            penSize = progress;
            // Example: progress 50 gives 0.5 * 20 + 2 = 12, so the preview shows 12, or 24 in
            // eraser mode.
            drawView.setPenWidth((int) (progress / 100F * 20 + 2)); // 设置绘画视图的画笔大小

            if (drawView.getDrawMode() == DrawView.DrawMode.ERASER) { // 如果当前是橡皮擦模式
                previewView.setPenSize(drawView.getPenWidth() * 2);
            } else { // 普通绘画模式
                previewView.setPenSize(drawView.getPenWidth());
            }
        } else {
            // In alpha mode the raw progress value is passed straight to the DrawView as the paint
            // alpha.
            savedProgress = progress;
            drawView.setPaintAlpha(progress); // 设置绘画视图的透明度
        }
    }

    // 当滑动条开始跟踪触摸事件时调用
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview is shown only when a drag starts in size mode and is hidden again when the
        // drag ends in size mode.
        if (sizeToggleText.getText().equals(activity.getString(StringIds.pen_size))) {
            if (drawView.getDrawMode() == DrawView.DrawMode.ERASER) { // 如果当前是橡皮擦模式
                previewView.setPenSize(drawView.getPenWidth() * 2);
            } else { // 普通绘画模式
                previewView.setPenSize(drawView.getPenWidth());
            }
            previewView.setVisibility(View.VISIBLE);
        }
    }

    // 当滑动条停止跟踪触摸事件时调用
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (sizeToggleText.getText().equals(activity.getString(StringIds.pen_size))) {
            previewView.setVisibility(View.GONE);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        private final int[] colors; // 颜色数组

        public ColorAdapter() {
            // colorIndex 5 is used below as an array index, so the resource array needs at least
            // six entries.
            colors = activity.getResources().getIntArray(ResourceTypeIds.doodle_colors);

            colorIndex = 5;
            // Only the DrawView receives this color; the penColor field keeps the pen_color
            // resource value until a swatch is tapped.
            drawView.setPenColor(colors[colorIndex]); // 设置绘画视图的颜色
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
            return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutIds.doodle_color_item, parent, false));
        }
    }

    private class ToolAdapter extends RecyclerView.Adapter<ToolHolder> {
        /**
         * The icon count sets the item count, but onClick maps only positions 0..6 to modes; a
         * later position would be highlighted while the mode stays unchanged.
         */
        private final int[] toolIcons = DoodleIcons.getToolIcons(); // 工具图标数组
        private Drawable selectedDrawable; // 选中工具的 Drawable

        public ToolAdapter() {
            selectedDrawable = ContextCompat.getDrawable(activity, DrawableIds.tool_selected_foreground);
        }

        @Override
        public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ToolHolder(LayoutInflater.from(activity).inflate(LayoutIds.doodle_tool_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ToolHolder holder, int position, List<Object> payloads) {
            // A payload means only the selection changed, so just the foreground is updated;
            // without one, super routes to the two-argument bind, which also reloads the icon.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateToolSelection(position);
            }
        }

        @Override
        public void onBindViewHolder(ToolHolder holder, int position) {
            holder.bindTool(position);
        }

        @Override
        public int getItemCount() {
            return toolIcons.length;
        }

        private void refreshSelection() {
            // Every item is rebound with a payload, so all items recheck their highlight against
            // toolIndex without reloading their icons.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }


    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorSwatch; // 颜色展示视图

        public ColorHolder(View itemView) {
            super(itemView);
            colorSwatch = itemView.findViewById(ViewIds.color_item_image); // 颜色展示视图
            itemView.setOnClickListener(this);
        }

        /**
         * A fresh background drawable is fetched on each bind, so tinting one swatch cannot
         * recolor another.
         */
        public void bindColor(int position) {
            // 获取背景 Drawable
            Drawable background = ContextCompat.getDrawable(activity, DrawableIds.color_item_background);
            // 设置颜色过滤器
            background.setColorFilter(new LightingColorFilter(colorAdapter.colors[position], 0));
            colorSwatch.setBackground(background); // 设置背景

            // 如果当前颜色位置被选中，设置选中状态的 Drawable
            if (colorIndex == position) {
                colorSwatch.setImageResource(DrawableIds.color_item_selected);
            } else {
                colorSwatch.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            // 更新之前选中的颜色
            colorAdapter.notifyItemChanged(colorIndex);
            // 更新当前选中的颜色索引
            colorIndex = getAdapterPosition();
            colorAdapter.notifyItemChanged(colorIndex);
            penColor = colorAdapter.colors[colorIndex];
            drawView.setPenColor(penColor); // 设置绘画视图的颜色

            // 如果当前是橡皮擦模式，切换回普通画笔模式
            if (drawView.getDrawMode() == DrawView.DrawMode.ERASER) {
                drawView.setDrawMode(DrawView.DrawMode.PEN);
                toolIndex = 0;
                toolAdapter.refreshSelection(); // 刷新工具项选择状态
                eraserButton.setSelected(false); // 取消选中橡皮擦
            }
        }
    }


    private class ToolHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SquareFrameLayout frameView;
        private ImageView toolIcon;

        public ToolHolder(View itemView) {
            super(itemView);

            frameView = itemView.findViewById(ViewIds.tool_item_frame);
            toolIcon = itemView.findViewById(ViewIds.tool_item_icon);
            itemView.setOnClickListener(this);
        }

        public void bindTool(int position) {
            toolIcon.setImageResource(toolAdapter.toolIcons[position]);
            updateToolSelection(position);
        }

        public void updateToolSelection(int position) {
            // One selected drawable is shared by all holders, and only the item whose position
            // equals toolIndex shows it.
            frameView.setForeground(toolIndex == position ? toolAdapter.selectedDrawable : null);
        }

        @Override
        public void onClick(View v) {
            int newToolIndex = getAdapterPosition();
            // Positions 0..6 map in order to PEN, DASH, BLUR, LINE, RECT, OVAL and ARROW.
            if (newToolIndex == 0) {
                drawView.setDrawMode(DrawView.DrawMode.PEN);
            } else if (newToolIndex == 1) {
                drawView.setDrawMode(DrawView.DrawMode.DASH);
            } else if (newToolIndex == 2) {
                drawView.setDrawMode(DrawView.DrawMode.BLUR);
            } else if (newToolIndex == 3) {
                drawView.setDrawMode(DrawView.DrawMode.LINE);
            } else if (newToolIndex == 4) {
                drawView.setDrawMode(DrawView.DrawMode.RECT);
            } else if (newToolIndex == 5) {
                drawView.setDrawMode(DrawView.DrawMode.OVAL);
            } else if (newToolIndex == 6) {
                drawView.setDrawMode(DrawView.DrawMode.ARROW);
            }
            // The new mode has already been set above, so clearing the eraser flag here leaves
            // savedTool unused until the eraser is turned on again.
            if (eraserButton.isSelected()) {
                eraserButton.setSelected(false);
            }

            toolIndex = newToolIndex;
            toolAdapter.refreshSelection(); // 刷新工具项选择状态
        }
    }
}
