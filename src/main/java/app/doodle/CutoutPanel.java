/*
 * Runs the cutout screen around a CutoutView that shows the activity's current bitmap. It has two
 * tabs. The style tab shows the lower panel with pen and stroke sliders plus undo and redo. The
 * sticker tab shows a horizontal list of every CutoutShape. onClick drives almost all actions.
 * Building the cutout bitmap and saving a sticker both run through TaskRunner.execute2 and return
 * to the UI thread with runOnUiThread. shapeEnabled and stickerEnabled record, per tab, whether
 * confirm may be pressed. Confirming clears the current tab's flag, and onUndoRedoChanged or
 * onStickerReady sets it again. A bouncing hint about saving stickers is shown at most once, gated
 * by SettingsManager.
 */
package app.doodle;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.common.EventCenter;
import app.photo.editor.R;
import app.event.editor.EditorEvent;
import app.editor.widget.drawable.TriangleDrawable;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.utils.BitmapUtils;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.utils.StoragePaths;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.editor.cutout.CutoutShape;
import com.prisario.photoeditor.view.editor.cutout.CutoutView;
import com.prisario.photoeditor.view.editor.cutout.ShapeView;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CutoutPanel extends BaseEditorFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CutoutView.StateListener, CutoutView.ActionListener, View.OnTouchListener {
    private PhotoEditorActivity activity;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView confirmButton;
    private LinearLayout hintLayout;
    private TextView eraseTool;
    private TextView clearTool;
    private TextView penSizeText;
    private TextView strokeSizeText;
    private CutoutView cutoutView;
    private DoodlePenPreviewView penPreview;
    private LinearLayout lowerPanel;
    private RecyclerView shapeList;
    private LinearLayout shapeTab;
    private LinearLayout stickerTab;
    /**
     * Tab currently highlighted, compared by identity. onClick uses it to pick which enabled flag
     * cutout_ok clears and to ignore taps on the active tab.
     */
    private View selectedTab;
    private Bitmap cutoutBitmap;
    private ShapeAdapter shapeAdapter;
    /**
     * Stays null until the hint has actually been shown, which is why animateHint(false) checks
     * it.
     */
    private ValueAnimator hintAnimator;
    /**
     * Shape drawn as checked in the list. It starts at SHAPE_ONE and is changed only in
     * ShapeHolder.onClick.
     */
    private CutoutShape selectedShape = CutoutShape.SHAPE_ONE;
    /**
     * Confirm state per tab. It is restored onto confirmButton when the user switches to that tab.
     */
    private boolean shapeEnabled = true;
    private boolean stickerEnabled = true;

    /**
     * Sets only the icon and title. Callers attach click listeners themselves.
     */
    private void bindIconItem(LinearLayout container, int iconRes, int labelRes) {
        ((AppCompatImageView) container.findViewById(R.id.crop_ratio_item_img)).setImageResource(iconRes);
        ((TextView) container.findViewById(R.id.crop_ratio_item_title)).setText(labelRes);
    }

    /**
     * Showing is skipped once SettingsManager reports the tip as seen. Both showing and hiding
     * clear that setting, so the hint appears at most once. The animation shifts the layout
     * between 0 and 10 pixels down, reversing every 500 ms.
     */
    private void animateHint(boolean show) {
        if (show) {
            if (!SettingsManager.getInstance().isShowSaveStickerTips()) {
                return;
            }
            hintLayout.setVisibility(View.VISIBLE);
            hintLayout.setBackground(new TriangleDrawable(activity));
            hintAnimator = ValueAnimator.ofInt(0, 10);
            // 10000 repeats of 500 ms run for about 83 minutes unless animateHint(false) cancels
            // them first.
            hintAnimator.setRepeatCount(10000);
            hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
            hintAnimator.setDuration(500L);
            hintAnimator.addUpdateListener(animation -> {
                int offset = (Integer) animation.getAnimatedValue();
                hintLayout.setTranslationY(offset);
            });
            hintAnimator.start();
            // the hint is shown only once
            SettingsManager.getInstance().setShowSaveStickerTips(false);
        } else {
            SettingsManager.getInstance().setShowSaveStickerTips(false);
            hintLayout.setVisibility(View.GONE);
            if (hintAnimator != null) {
                hintAnimator.cancel();
                hintAnimator.removeAllListeners();
            }
        }
    }

    /**
     * Either view may be null. A LightingColorFilter with multiplier 0 discards the icon's own
     * colors and adds the given one, so the icon turns into a solid white or green silhouette.
     */
    public void updateTabSelection(View previous, View next) {
        ImageView prevIcon;
        ImageView nextIcon;
        TextView prevText;
        TextView nextText;
        if (previous != null) {
            prevIcon = previous.findViewById(R.id.crop_ratio_item_img);
            prevIcon.setColorFilter(new LightingColorFilter(0, Color.WHITE));
            prevText = previous.findViewById(R.id.crop_ratio_item_title);
            prevText.setTextColor(Color.WHITE);
        }

        if (next != null) {
            nextIcon = next.findViewById(R.id.crop_ratio_item_img);
            nextIcon.setColorFilter(new LightingColorFilter(0, ContextCompat.getColor(activity, R.color.bg_green_light)));
            nextText = next.findViewById(R.id.crop_ratio_item_title);
            nextText.setTextColor(ContextCompat.getColor(activity, R.color.bg_green_light));
        }

        selectedTab = next;
    }

    /**
     * The file name is the current time in milliseconds with no extension, and the CustomSticker
     * directory is created on demand. Two calls in the same millisecond return the same path.
     */
    protected String newStickerPath() {
        String fileName = String.valueOf(System.currentTimeMillis());
        File dir = new File(StoragePaths.resolvePath("CustomSticker"), fileName);
        File parent = dir.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return dir.getPath();
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Only a PhotoEditorActivity can host this panel. Any other context throws
        // ClassCastException here.
        activity = (PhotoEditorActivity) ctx;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cutout;
    }

    @Override
    protected void initViews(View view) {
        // onTouch returns true, so touches on the panel's root stop here instead of reaching views
        // beneath it.
        view.setOnTouchListener(this);
        view.findViewById(R.id.crop_cancel).setOnClickListener(this);
        view.findViewById(R.id.crop_save).setOnClickListener(this);

        undoButton = view.findViewById(R.id.cutout_undo);
        redoButton = view.findViewById(R.id.cutout_redo);
        confirmButton = view.findViewById(R.id.cutout_ok);
        hintLayout = view.findViewById(R.id.save_sticker_hint_layout);
        eraseTool = view.findViewById(R.id.raise_eraser);
        eraseTool.setOnClickListener(this);
        clearTool = view.findViewById(R.id.raise_clear);
        clearTool.setOnClickListener(this);
        strokeSizeText = view.findViewById(R.id.stroke_size_st);

        penSizeText = view.findViewById(R.id.pen_size_st);
        SeekBar penSize = view.findViewById(R.id.pen_size);
        SeekBar strokeSize = view.findViewById(R.id.stroke_size);
        cutoutView = view.findViewById(R.id.cutout_view);
        penPreview = view.findViewById(R.id.pen_preview_view);

        lowerPanel = view.findViewById(R.id.cutout_bottom_layout);
        shapeList = view.findViewById(R.id.list_view);
        shapeTab = view.findViewById(R.id.cutout_style);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        hintLayout.setOnClickListener(this);
        penSize.setOnSeekBarChangeListener(this);
        strokeSize.setOnSeekBarChangeListener(this);

        // 10 dp converted to pixels for the current density, passed three times to
        // EdgeSpaceDecoration.
        int margin = DensityUtils.dp2px(activity, 10.0f);
        shapeList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        shapeList.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(margin, true, false, margin, margin));
        shapeList.setLayoutManager(layoutManager);
        shapeAdapter = new ShapeAdapter(activity);
        shapeList.setAdapter(shapeAdapter);

        shapeTab.setOnClickListener(this);
        bindIconItem(shapeTab, R.drawable.iphotoeditor_menu_cutout_style, R.string.cutout_style);
        stickerTab = view.findViewById(R.id.cutout_sticker);
        stickerTab.setOnClickListener(this);
        bindIconItem(stickerTab, R.drawable.ic_cutout_sticker, R.string.custom_sticker);
        // Starts on the style tab with its icon and title tinted green.
        updateTabSelection(null, shapeTab);
        selectedTab = shapeTab;

        cutoutView.setStateListener(this);
        cutoutView.setActionListener(this);
        // Calling onUndoRedoChanged(0, 0) dims undo and redo before any edit. It also enables
        // confirm and sets shapeEnabled.
        onUndoRedoChanged(0, 0);
        // The activity's bitmap is only replaced on crop_save. Saving a sticker leaves it as it
        // is.
        cutoutBitmap = activity.getCurrentBitmap();
        cutoutView.setBitmap(cutoutBitmap);
        animateHint(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.crop_cancel) {
            activity.onBackPressed();
        } else if (id == R.id.crop_save) {
            // Shows loading and builds the cutout bitmap on a background task. Back on the UI
            // thread it hides loading, makes that bitmap the activity's current one and closes the
            // panel, so closing waits for the task.
            activity.showLoading(true);
            TaskRunner.execute2(() -> {
                Bitmap cutout = cutoutView.getCutoutBitmap();
                activity.runOnUiThread(() -> {
                    activity.showLoading(false);
                    activity.setCurrentBitmap(cutout);
                    activity.onBackPressed();
                });
            });
        } else if (id == R.id.cutout_undo) {
            cutoutView.undo();
        } else if (id == R.id.cutout_redo) {
            cutoutView.redo();
        } else if (id == R.id.cutout_ok) {
            // disabled until the cutout changes again
            if (selectedTab == shapeTab) {
                shapeEnabled = false;
            } else {
                stickerEnabled = false;
            }
            // The current tab's flag and the button are cleared before the task starts, so a
            // second tap cannot queue another save.
            confirmButton.setEnabled(false);
            animateHint(false);
            activity.showLoading(true);
            // In the background: renders the cutout and writes it as PNG to a new sticker path.
            // Then, on the UI thread: hides loading, shows a toast and posts an EditorEvent
            // through EventCenter.
            TaskRunner.execute2(() -> {
                Bitmap sticker = cutoutView.getCutoutBitmap();
                String path = newStickerPath();
                BitmapUtils.saveBitmap(sticker, new File(path), Bitmap.CompressFormat.PNG, false);
                activity.runOnUiThread(() -> {
                    activity.showLoading(false);
                    ToastUtils.show(activity, activity.getString(R.string.cutout_save_sticker));
                    EventCenter.getInstance().post(EditorEvent.create());
                });
            });
        } else if (id == R.id.save_sticker_hint_layout) {
            animateHint(false);
        } else if (id == R.id.raise_eraser) {
            // Acts only while the view is in ERASER mode. The tapped tool gets the button
            // background, the clear tool loses it, and toggleMode is called. In any other mode the
            // tap does nothing. raise_clear mirrors this for CLEAR.
            if (cutoutView.getMode() == CutoutView.Mode.ERASER) {
                v.setBackgroundResource(R.drawable.shape_btn);
                clearTool.setBackground(null);
                cutoutView.toggleMode();
            }
        } else if (id == R.id.raise_clear) {
            if (cutoutView.getMode() == CutoutView.Mode.CLEAR) {
                v.setBackgroundResource(R.drawable.shape_btn);
                eraseTool.setBackground(null);
                cutoutView.toggleMode();
            }
        } else if (id == R.id.cutout_style) {
            // Switching to the style tab shows undo, redo and the lower panel, and hides the list.
            // It then calls reset on the cutout view and restores confirm from shapeEnabled. The
            // sticker branch below does the reverse and restores from stickerEnabled.
            if (selectedTab != shapeTab) {
                updateTabSelection(selectedTab, shapeTab);
                undoButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
                lowerPanel.setVisibility(View.VISIBLE);
                shapeList.setVisibility(View.INVISIBLE);
                cutoutView.reset();
                confirmButton.setEnabled(shapeEnabled);
            }
        } else if (id == R.id.cutout_sticker) {
            if (selectedTab != stickerTab) {
                updateTabSelection(selectedTab, stickerTab);
                undoButton.setVisibility(View.INVISIBLE);
                redoButton.setVisibility(View.INVISIBLE);
                lowerPanel.setVisibility(View.INVISIBLE);
                shapeList.setVisibility(View.VISIBLE);
                cutoutView.reset();
                confirmButton.setEnabled(stickerEnabled);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.pen_size) {
            penSizeText.setText(String.valueOf(progress + 1));
            if (!fromUser) {
                return;
            }
            cutoutView.setPenSize(progress + 1);
            // The preview reads the size back from cutoutView, so it shows the value the view kept
            // rather than the raw slider value.
            penPreview.setPenSize(cutoutView.getPenSize());
        } else {
            strokeSizeText.setText(String.valueOf(progress + 1));
            if (!fromUser) {
                return;
            }
            cutoutView.setStrokeSize(progress + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The pen preview is visible only while the pen slider is being dragged, from
        // onStartTrackingTouch until onStopTrackingTouch.
        if (seekBar.getId() == R.id.pen_size) {
            penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.pen_size) {
            penPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUndoRedoChanged(int undoCount, int redoCount) {
        undoButton.setEnabled(undoCount > 0);
        undoButton.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
        redoButton.setEnabled(redoCount > 0);
        redoButton.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
        shapeEnabled = true;
        confirmButton.setEnabled(true);
    }

    @Override
    public void onStickerReady() {
        stickerEnabled = true;
        confirmButton.setEnabled(true);
    }

    /**
     * Lists all CutoutShape values in declaration order. A full bind sets the shape; a bind with
     * the "check" payload only redraws the checked state.
     */
    private class ShapeAdapter extends RecyclerView.Adapter<ShapeHolder> {
        private LayoutInflater inflater;
        private List<CutoutShape> shapes = Arrays.asList(CutoutShape.values());

        public ShapeAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        private void refreshSelection() {
            // Sends the "check" payload to every item, so each holder redraws its check mark
            // through updateSelection instead of a full rebind.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return shapes == null ? 0 : shapes.size();
        }

        @Override
        public void onBindViewHolder(ShapeHolder holder, int position) {
            holder.bind(shapes.get(position));
        }

        @Override
        public void onBindViewHolder(ShapeHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind, which the super call routes to the
            // two-argument onBindViewHolder.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection();
            }
        }

        @Override
        public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShapeHolder(inflater.inflate(R.layout.item_shape_flex, parent, false));
        }
    }

    private class ShapeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ShapeView shapeView;

        public ShapeHolder(View itemView) {
            super(itemView);
            shapeView = itemView.findViewById(R.id.iv_image);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets the shape first, because updateSelection compares against shapeView.getShape().
         */
        public void bind(CutoutShape shape) {
            shapeView.setShape(shape);
            updateSelection();
        }

        public void updateSelection() {
            shapeView.setChecked(selectedShape == shapeView.getShape());
        }

        @Override
        public void onClick(View view) {
            // Taps on the shape the cutout view already uses are ignored. Otherwise the shape is
            // stored and every item's check is redrawn. The view then gets the new shape, and
            // confirm is re-enabled through onStickerReady.
            if (cutoutView.getShape() == shapeView.getShape()) {
                return;
            }
            selectedShape = shapeView.getShape();
            shapeAdapter.refreshSelection();
            cutoutView.setShape(selectedShape);
            onStickerReady();
        }
    }
}
