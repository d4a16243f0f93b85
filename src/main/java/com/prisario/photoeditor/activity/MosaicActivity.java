/*
 * Loads the picture through ToolPictureFiles.open, gives it to a MosaicView, and wires cancel,
 * undo, save and a brush-size slider to it. The view reports its stroke count back through
 * onStrokesChanged, which keeps undo usable only while a stroke can be removed. Save hands the
 * view's result bitmap to ToolPictureFiles.saveAndFinish, which writes the file and answers the
 * caller.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.editor.mosaic.MosaicView;

import app.photo.editor.R;

/**
 * Paints a mosaic over parts of one picture file. Started through ActivityLauncher with the
 * picture's path under {@link #KEY_PATH}; on save it writes the result to a new PNG in the
 * "Mosaic" cache folder and returns RESULT_OK with that file's path under the same key. A picture
 * that can't be read closes the screen with a message.
 */
public class MosaicActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MosaicView.OnStrokesChangedListener {

    public static final String KEY_PATH = "MOSAIC_PATH";

    private MosaicView mosaicView;
    private View undoButton;
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap picture = ToolPictureFiles.open(this, KEY_PATH);
        if (picture == null) {
            // Returning before setContentView leaves mosaicView and the buttons null, so none of
            // the setup below may run.
            return;
        }
        setContentView(R.layout.activity_tool_mosaic);
        mosaicView = findViewById(R.id.tool_mosaic_view);
        mosaicView.setBitmap(picture);
        mosaicView.setOnStrokesChangedListener(this);
        saveButton = findViewById(R.id.tool_save);
        saveButton.setOnClickListener(this);
        findViewById(R.id.tool_cancel).setOnClickListener(this);
        undoButton = findViewById(R.id.tool_undo);
        undoButton.setOnClickListener(this);
        SeekBar brushSize = findViewById(R.id.tool_brush_size);
        brushSize.setOnSeekBarChangeListener(this);
        // Slider progress starts at 0, so adding 1 keeps the brush at least 1; progress 9 gives
        // size 10, the same mapping onProgressChanged uses.
        mosaicView.setBrushSize(brushSize.getProgress() + 1);
        // Sets undo's starting state: disabled and faded to 0.4 alpha until the first stroke.
        onStrokesChanged(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tool_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.tool_undo) {
            mosaicView.undo();
        } else if (id == R.id.tool_save) {
            // Disabled before the save starts, so a second tap can't start a second save.
            saveButton.setEnabled(false);
            // The bitmap is taken here on the main thread; the lambda only hands back this one
            // result.
            final Bitmap result = mosaicView.getResultBitmap();
            ToolPictureFiles.saveAndFinish(this, saveButton, () -> result, "Mosaic", "mosaic_", KEY_PATH);
        }
    }

    @Override
    public void onStrokesChanged(int count) {
        undoButton.setEnabled(count > 0);
        undoButton.setAlpha(count > 0 ? 1f : 0.4f);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mosaicView.setBrushSize(progress + 1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
