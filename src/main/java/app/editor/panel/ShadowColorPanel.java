/*
 * Drives the fit tool's color page: a horizontal list whose row 0 clears the color, row 1 turns on
 * the custom color picker and the remaining rows apply preset colors from a resource array. It
 * also wires an intensity seek bar that lives in the fragment's content view. selectedIndex holds
 * the adapter position of the chosen row, while FitView's colorSelected flag tells whether the
 * current color came from selectColor rather than a list row. The holders check both to draw their
 * highlight. Clicks write color, flag and picker state to FitView, refresh every row with a
 * payload and ask the controller to show or hide the intensity controls.
 */
package app.editor.panel;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.view.NumberSeekBar;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;

import app.resid.ColorIds;
import app.resid.ResIdsPrimary;
import app.resid.ResourceTypeIds;
import app.resid.ViewIds;
import app.doodle.FitFragment;
import androidx.core.graphics.ColorUtils;

import java.util.List;

public class ShadowColorPanel extends BasePanel implements SeekBar.OnSeekBarChangeListener {
    /**
     * Preset colors; row p shows colors[p - 2].
     */
    private int[] colors;

    /**
     * Adapter position of the chosen row: 0 none, 1 custom, 2 and up presets; it starts at 0.
     */
    private int selectedIndex;

    private PhotoEditorActivity activity;
    private FitFragment editorPanel;
    private FitView fitView;

    /**
     * The container and seek bar are looked up in the FitFragment's content view, not in this
     * panel's layout.
     */
    private LinearLayout colorContainer;
    private NumberSeekBar intensitySeekBar;

    private RecyclerView colorList;
    private ColorAdapter adapter;
    private FitPanelController controller;

    public ShadowColorPanel(PhotoEditorActivity activity, FitFragment editorPanel, FitView fitView, FitPanelController controller) {
        super(activity);
        this.activity = activity;
        this.editorPanel = editorPanel;
        this.fitView = fitView;
        this.controller = controller;
        setupViews();
    }

    @Override
    public void attachView(ViewGroup parent) {
        super.attachView(parent);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void setupViews() {
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.fitColorPanel, null);
        colorList = rootView.findViewById(ViewIds.colorRecyclerView);

        colorContainer = editorPanel.getContentView().findViewById(ViewIds.seekBarLayout);
        intensitySeekBar = editorPanel.getContentView().findViewById(ViewIds.seekBar);
        intensitySeekBar.setOnSeekBarChangeListener(this);
        // Starts the bar at FitView's current intensity; a progress set from code reports fromUser
        // false, so onProgressChanged does not write it back.
        intensitySeekBar.setProgress(fitView.getIntensity());
        colors = activity.getResources().getIntArray(ResourceTypeIds.fitColors);
        int space = DensityUtils.dp2px(activity, 16.0f);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new EdgeSpaceDecoration(0, true, false, space, space));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        adapter = new ColorAdapter();
        colorList.setAdapter(adapter);
        // Marks the preset matching FitView's color, e.g. a match at colors[3] gives selectedIndex
        // 5; with no match it stays 0 and the none row is highlighted. The loop does not stop, so
        // with repeated colors the last match wins.
        for (int i = 0; i < colors.length; i++) {
            if (fitView.getColor() == colors[i]) {
                selectedIndex = i + 2;
                adapter.refresh();
            }
        }
        // Starts with colorSelected false, so any custom highlight waits for selectColor.
        fitView.setMode(1);
        fitView.setColorSelected(false);
    }

    /**
     * Applies a color set from outside the list and flags it as custom; only row 1 is redrawn, and
     * it is highlighted only if selectedIndex is already 1.
     */
    public void selectColor(int color) {
        fitView.setColor(color);
        fitView.setColorSelected(true);
        adapter.notifyItemChanged(1, "check");
    }

    public void updateVisibility(boolean show) {
        // Visible only when asked, in mode 1 and with a non-transparent color; after the none row
        // sets transparent the controls stay hidden even when show is true.
        colorContainer.setVisibility(show && fitView.getMode() == 1 && fitView.getColor() != Color.TRANSPARENT ? View.VISIBLE : View.GONE);
    }

    // Position 0 is "no color", position 1 the custom color, the rest are the preset colors.
    private class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ColorAdapter() {
        }

        private void refresh() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Two fixed rows precede the presets, so ten presets give twelve rows.
            return colors.length + 2;
        }

        /**
         * The view type equals the position for the two fixed rows and is 2 for every preset.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                ((NoneItemHolder) holder).bind(position);
            } else if (getItemViewType(position) == 1) {
                ((CustomColorHolder) holder).bind(position);
            } else {
                ((ColorItemHolder) holder).bind(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Payload binds only redraw the selection; empty payloads go through the base class to
            // the full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (getItemViewType(position) == 0) {
                    ((NoneItemHolder) holder).updateSelection();
                } else if (getItemViewType(position) == 1) {
                    ((CustomColorHolder) holder).updateSelection();
                } else {
                    ((ColorItemHolder) holder).updateSelection(position);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new NoneItemHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.fitColorNoneItem, parent, false));
            } else if (viewType == 1) {
                return new CustomColorHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.fitColorCustomItem, parent, false));
            } else {
                return new ColorItemHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.fitColorItem, parent, false));
            }
        }
    }

    /**
     * Row 0; its fill and selection stroke are built once per holder and reused on each bind.
     */
    private class NoneItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frameView;
        private ImageView swatchView;
        private GradientDrawable fillDrawable;
        private GradientDrawable strokeDrawable;

        public NoneItemHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(ViewIds.noneColorFrame);
            swatchView = itemView.findViewById(ViewIds.noneColorIcon);
            itemView.setOnClickListener(this);
            fillDrawable = new GradientDrawable();
            fillDrawable.setCornerRadius(DensityUtils.dp2px(activity, 5.0f));
            fillDrawable.setColor(0xFF3B3B3B);
            strokeDrawable = new GradientDrawable();
            strokeDrawable.setCornerRadius(DensityUtils.dp2px(activity, 5.0f));
            strokeDrawable.setStroke(DensityUtils.dp2px(activity, 2.0f), ContextCompat.getColor(activity, ColorIds.selectedStroke));
        }

        public void bind(int position) {
            frameView.setBackground(fillDrawable);
            updateSelection();
        }

        public void updateSelection() {
            // The stroke is set as foreground so it draws over the fill.
            frameView.setForeground(selectedIndex == 0 ? strokeDrawable : null);
        }

        @Override
        public void onClick(View v) {
            // Clears the color to transparent, drops the custom flag and the picker, and hides the
            // intensity controls.
            fitView.setColor(Color.TRANSPARENT);
            fitView.setColorSelected(false);
            fitView.setPickerEnabled(false);
            selectedIndex = getAdapterPosition();
            adapter.refresh();
            controller.setPanelVisible(false);
        }
    }

    /**
     * Row 1; shows the default fill until a custom color is applied, then fills with that color.
     */
    private class CustomColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frameView;
        private ImageView swatchView;
        private GradientDrawable fillDrawable;
        private GradientDrawable strokeDrawable;

        public CustomColorHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(ViewIds.customColorFrame);
            swatchView = itemView.findViewById(ViewIds.customColorIcon);
            // Unlike the other rows, the listener is on the frame, not the whole item view.
            frameView.setOnClickListener(this);
            fillDrawable = new GradientDrawable();
            fillDrawable.setCornerRadius(DensityUtils.dp2px(activity, 5.0f));
            fillDrawable.setColor(0xFF3B3B3B);
            strokeDrawable = new GradientDrawable();
            strokeDrawable.setCornerRadius(DensityUtils.dp2px(activity, 5.0f));
            strokeDrawable.setStroke(DensityUtils.dp2px(activity, 2.0f), ContextCompat.getColor(activity, ColorIds.selectedStroke));
        }

        public void bind(int position) {
            updateSelection();
        }

        public void updateSelection() {
            // Highlighted only when this row is chosen and the color came from selectColor; a
            // preset click clears the flag and this row falls back to the default fill.
            if (selectedIndex == 1 && fitView.isColorSelected()) {
                frameView.setForeground(strokeDrawable);
                int color = fitView.getColor();
                fillDrawable.setColor(color);
                frameView.setBackground(fillDrawable);
                // Paints the icon black on light colors and white on dark ones.
                boolean isLight = ColorUtils.calculateLuminance(color) >= 0.5;
                // A multiply of 1 scales red and green to zero and blue to almost zero, so the
                // icon takes the added black or white while keeping its alpha.
                swatchView.setColorFilter(new LightingColorFilter(1, isLight ? 0xFF000000 : 0xFFFFFFFF));
            } else {
                frameView.setForeground(null);
                fillDrawable.setColor(0xFF3B3B3B);
                frameView.setBackground(fillDrawable);
                swatchView.setColorFilter(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Selects the row and enables the picker but leaves FitView's color alone, so the
            // controls appear only if a non-transparent color is already set.
            selectedIndex = getAdapterPosition();
            fitView.setPickerEnabled(true);
            adapter.refresh();
            controller.setPanelVisible(true);
        }
    }

    /**
     * Preset rows: the background is the color itself and a check mark shows the selection.
     */
    private class ColorItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView checkMark;

        public ColorItemHolder(View itemView) {
            super(itemView);
            checkMark = itemView.findViewById(ViewIds.checkMark);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            itemView.setBackgroundColor(colors[position - 2]);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // Hidden while the color is a custom one, even if selectedIndex matches this row.
            int visibility = ShadowColorPanel.this.selectedIndex == position && !fitView.isColorSelected() ? View.VISIBLE : View.GONE;
            checkMark.setVisibility(visibility);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // Position 2 maps to colors[0].
            fitView.setColor(colors[position - 2]);
            fitView.setColorSelected(false);
            fitView.setPickerEnabled(false);
            selectedIndex = position;
            adapter.refresh();
            controller.setPanelVisible(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change FitView's intensity; progress set from code is ignored.
        if (fromUser) {
            fitView.setIntensity(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Marks the NumberSeekBar as tracking while a drag lasts; onStopTrackingTouch clears it.
        intensitySeekBar.setTracking(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        intensitySeekBar.setTracking(false);
    }

}
