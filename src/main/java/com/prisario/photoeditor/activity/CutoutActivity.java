/*
 * Cutout screen that opens its picture through ToolPictureFiles.open and gives it to a CutoutView.
 * It builds either the brush bar or a row of shape buttons, chosen by KEY_TYPE. Taps go to the
 * view: undo and redo, erase/restore mode, or the chosen shape. The seek bar sets the pen size,
 * and the view reports undo and redo counts back through onUndoRedoChanged to enable the buttons.
 * Saving hands cutoutView::getCutoutBitmap to ToolPictureFiles.saveAndFinish.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.editor.cutout.CutoutShape;
import com.prisario.photoeditor.view.editor.cutout.CutoutView;
import com.prisario.photoeditor.view.editor.cutout.ShapeView;

import app.photo.editor.R;

/**
 * Cuts a sticker out of one picture file. Started through ActivityLauncher with the picture's
 * path under {@link #KEY_PATH} and the way of cutting under {@link #KEY_TYPE}: 0 wipes the
 * background away with a brush (with a restoring brush and undo), 1 cuts along a shape. On save
 * it writes the cutout, transparent where the picture was cut away, to a new PNG in the "Cutout"
 * cache folder and returns RESULT_OK with that file's path under {@link #KEY_PATH}. A picture that
 * can't be read closes the screen with a message.
 */
public class CutoutActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        CutoutView.StateListener {

    /**
     * The same key carries the input path in the starting intent and the output path in the
     * result.
     */
    public static final String KEY_PATH = "CUTOUT_PATH";
    public static final String KEY_TYPE = "CUTOUT_TYPE";
    /** Cutting with the brush. */
    public static final int TYPE_BRUSH = 0;
    /** Cutting along a shape. */
    public static final int TYPE_SHAPE = 1;

    /**
     * Set only after the picture is read; when open() fails, none of these fields are assigned.
     */
    private CutoutView cutoutView;
    private View undoButton;
    private View redoButton;
    private TextView modeButton;
    private View saveButton;
    /**
     * The one shape now checked; null before addShapes and in brush mode.
     */
    private ShapeView checkedShape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap picture = ToolPictureFiles.open(this, KEY_PATH);
        if (picture == null) {
            return;
        }
        setContentView(R.layout.activity_tool_cutout);
        cutoutView = findViewById(R.id.tool_cutout_view);
        // The listener is set before the bitmap and before the buttons are looked up, so a
        // callback during setBitmap finds undoButton still null; onUndoRedoChanged guards for
        // that.
        cutoutView.setStateListener(this);
        cutoutView.setBitmap(picture);
        saveButton = findViewById(R.id.tool_save);
        saveButton.setOnClickListener(this);
        findViewById(R.id.tool_cancel).setOnClickListener(this);
        undoButton = findViewById(R.id.tool_undo);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.tool_redo);
        redoButton.setOnClickListener(this);
        modeButton = findViewById(R.id.tool_cutout_mode);
        modeButton.setOnClickListener(this);
        SeekBar brushSize = findViewById(R.id.tool_brush_size);
        brushSize.setOnSeekBarChangeListener(this);
        // Progress is offset by one so the pen is never size 0: progress 0 gives 1, progress 49
        // gives 50.
        cutoutView.setPenSize(brushSize.getProgress() + 1);
        // Starts with both undo and redo disabled and dimmed, whatever the view reported earlier.
        onUndoRedoChanged(0, 0);

        // A missing extra counts as brush, and so does any value other than TYPE_SHAPE.
        boolean shapes = getIntent().getIntExtra(KEY_TYPE, TYPE_BRUSH) == TYPE_SHAPE;
        findViewById(R.id.tool_cutout_brush_bar).setVisibility(shapes ? View.GONE : View.VISIBLE);
        LinearLayout shapeBar = findViewById(R.id.tool_cutout_shapes);
        ((View) shapeBar.getParent()).setVisibility(shapes ? View.VISIBLE : View.GONE);
        if (shapes) {
            // Shape buttons are built only in shape mode; in brush mode checkedShape stays null
            // and no shape is set on the view.
            addShapes(shapeBar);
        }
    }

    private void addShapes(LinearLayout shapeBar) {
        // 48dp squares with 6dp on each side, so each button takes 60dp of the row, converted to
        // pixels by DensityUtils.
        int size = DensityUtils.dp2px(this, 48);
        int margin = DensityUtils.dp2px(this, 6);
        // One button per CutoutShape constant, in declaration order.
        for (CutoutShape shape : CutoutShape.values()) {
            ShapeView item = new ShapeView(this);
            item.setShape(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            shapeBar.addView(item, params);
            item.setOnClickListener(v -> checkShape((ShapeView) v));
        }
        // The first shape starts checked, so the view has a shape before the user taps one.
        checkShape((ShapeView) shapeBar.getChildAt(0));
    }

    private void checkShape(ShapeView item) {
        if (checkedShape != null) {
            checkedShape.setChecked(false);
        }
        checkedShape = item;
        item.setChecked(true);
        // The view gets the shape at once, on every tap, including a tap on the shape already
        // checked.
        cutoutView.setShape(item.getShape());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tool_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.tool_undo) {
            cutoutView.undo();
        } else if (id == R.id.tool_redo) {
            cutoutView.redo();
        } else if (id == R.id.tool_cutout_mode) {
            // The label is set from the mode read after the toggle: CLEAR shows cutout_mode_erase,
            // any other mode cutout_mode_restore.
            cutoutView.toggleMode();
            modeButton.setText(cutoutView.getMode() == CutoutView.Mode.CLEAR
                    ? R.string.cutout_mode_erase : R.string.cutout_mode_restore);
        } else if (id == R.id.tool_save) {
            // Disabled so repeated taps cannot start another save.
            saveButton.setEnabled(false);
            // The cutout is passed unevaluated as a method reference through the same parameter
            // where CropActivity passes a ready bitmap.
            ToolPictureFiles.saveAndFinish(this, saveButton, cutoutView::getCutoutBitmap, "Cutout", "cutout_", KEY_PATH);
        }
    }

    @Override
    public void onUndoRedoChanged(int undoCount, int redoCount) {
        // Skips the callback while the buttons are not looked up yet (see setStateListener above).
        if (undoButton == null) {
            return;
        }
        undoButton.setEnabled(undoCount > 0);
        // Disabled buttons are also dimmed to 40% opacity, since enabled state alone may not
        // change how they look.
        undoButton.setAlpha(undoCount > 0 ? 1f : 0.4f);
        redoButton.setEnabled(redoCount > 0);
        redoButton.setAlpha(redoCount > 0 ? 1f : 0.4f);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The same +1 offset as at start-up keeps the pen at 1 or more; it applies to user drags
        // and to programmatic changes alike.
        cutoutView.setPenSize(progress + 1);
    }

    /**
     * Only the value matters, so the start and end of a drag are ignored.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
