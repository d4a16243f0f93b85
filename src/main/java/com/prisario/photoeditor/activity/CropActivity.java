/*
 * Crop screen that opens its picture through ToolPictureFiles.open, hands it to a CropImageView
 * and wires every toolbar button to onClick. Ratio choices go through selectRatio, which keeps one
 * button selected at a time. Saving disables the save button and calls p() on the view; the result
 * arrives back in F, which re-enables the button when the result bitmap is null and otherwise
 * passes it to ToolPictureFiles.saveAndFinish. u writes the two numbers it receives into the size
 * label.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.crop.CropImageView;

import app.photo.editor.R;

/**
 * Crops one picture file: free or at a fixed ratio, turned and mirrored. Started through
 * ActivityLauncher with the picture's path under {@link #KEY_PATH}; on save it writes the crop to
 * a new PNG in the "Crop" cache folder and returns RESULT_OK with that file's path under the same
 * key. A picture that can't be read closes the screen with a message.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener, CropImageView.f_2, CropImageView.g_2 {

    /**
     * The same string is read under request 35 in FreeStyleActivity.onActivityResult to get the
     * cropped file's path.
     */
    public static final String KEY_PATH = "CROP_PATH";

    private CropImageView cropView;
    private TextView sizeText;
    /**
     * The ratio button now selected; null until onCreate selects the free one.
     */
    private View selectedRatio;
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap picture = ToolPictureFiles.open(this, KEY_PATH);
        // Returning before setContentView means none of the fields are set; ToolPictureFiles.open
        // already deals with the unreadable picture.
        if (picture == null) {
            return;
        }
        setContentView(R.layout.activity_tool_crop);
        cropView = findViewById(R.id.tool_crop_view);
        sizeText = findViewById(R.id.tool_crop_size);
        saveButton = findViewById(R.id.tool_save);
        cropView.O(this);
        cropView.P(this);
        cropView.L(picture);
        // Every id here must exist in activity_tool_crop: findViewById would return null and
        // setOnClickListener would throw.
        int[] clickable = {R.id.tool_cancel, R.id.tool_save, R.id.tool_crop_rotate, R.id.tool_crop_flip_horizontal,
                R.id.tool_crop_flip_vertical, R.id.tool_crop_free, R.id.tool_crop_1_1, R.id.tool_crop_3_4,
                R.id.tool_crop_4_3, R.id.tool_crop_9_16, R.id.tool_crop_16_9};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        // The screen always starts on the free ratio; selectedRatio is still null, so nothing is
        // unselected first.
        selectRatio(findViewById(R.id.tool_crop_free), false, 0, 0);
    }

    /**
     * Keeps exactly one ratio view selected. ratioWidth and ratioHeight are used only when fixed
     * is true, e.g. the 3:4 button passes F(3, 4), while free passes 0, 0, which are ignored.
     */
    private void selectRatio(View item, boolean fixed, int ratioWidth, int ratioHeight) {
        if (selectedRatio != null) {
            selectedRatio.setSelected(false);
        }
        selectedRatio = item;
        item.setSelected(true);
        cropView.K(fixed);
        if (fixed) {
            cropView.F(ratioWidth, ratioHeight);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tool_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.tool_save) {
            // Disabled first so a second tap cannot start another save while the first is pending;
            // F turns it back on only when the result has no bitmap.
            saveButton.setEnabled(false);
            cropView.p();
        } else if (id == R.id.tool_crop_rotate) {
            cropView.C(90);
        } else if (id == R.id.tool_crop_flip_horizontal) {
            cropView.l();
        } else if (id == R.id.tool_crop_flip_vertical) {
            cropView.k();
        } else if (id == R.id.tool_crop_free) {
            selectRatio(v, false, 0, 0);
        } else if (id == R.id.tool_crop_1_1) {
            selectRatio(v, true, 1, 1);
        } else if (id == R.id.tool_crop_3_4) {
            selectRatio(v, true, 3, 4);
        } else if (id == R.id.tool_crop_4_3) {
            selectRatio(v, true, 4, 3);
        } else if (id == R.id.tool_crop_9_16) {
            selectRatio(v, true, 9, 16);
        } else if (id == R.id.tool_crop_16_9) {
            // Ids that are not in the list above fall through without any action.
            selectRatio(v, true, 16, 9);
        }
    }

    /** The crop is done: write it and hand its path back. */
    @Override
    public void F(CropImageView view, CropImageView.c_2 result) {
        final Bitmap cropped = result.b();
        // With no bitmap there is nothing to write, so the screen stays open and the user can try
        // again.
        if (cropped == null) {
            saveButton.setEnabled(true);
            return;
        }
        // The bitmap is already taken, so the supplier just returns it; the file gets the "crop_"
        // prefix in the "Crop" folder and its path goes back under KEY_PATH.
        ToolPictureFiles.saveAndFinish(this, saveButton, () -> cropped, "Crop", "crop_", KEY_PATH);
    }

    @Override
    public void u(int width, int height) {
        // Example: u(1080, 1440) shows "1080 x 1440".
        sizeText.setText(width + " x " + height);
    }
}
