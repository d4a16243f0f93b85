/*
 * Builds the dialog once in the constructor from the crop-size layout; show displays it, and
 * confirm checks the two typed numbers when OK is tapped. Invalid input leaves the dialog open
 * with a toast naming the limits. Valid input closes it and reaches the listener, if one is set.
 */
package app.photo.editor.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lb.library.ToastUtils;
import com.prisario.photoeditor.view.crop.CropImageView;

import app.photo.editor.R;

/**
 * Lets the user type an exact crop size. The fields start at the current crop size; a size is
 * accepted when both sides are between 1 and the picture's side, and then handed to the listener.
 */
public class SizeDialog {

    /** Receives the size typed into the dialog. */
    public interface SizeListener {
        void onSizeSet(int width, int height);
    }

    private final Activity activity;
    private final int maxWidth;
    private final int maxHeight;
    private final EditText widthInput;
    private final EditText heightInput;
    private final AlertDialog dialog;
    /**
     * Optional; when it is null, a valid size only closes the dialog.
     */
    private SizeListener sizeListener;

    /**
     * @param bitmapWidth  largest width accepted (the picture's width)
     * @param bitmapHeight largest height accepted
     * @param cropWidth    width shown at first
     * @param cropHeight   height shown at first
     * @param cropView     the crop view the size is meant for
     */
    public SizeDialog(Activity activity, int bitmapWidth, int bitmapHeight, int cropWidth, int cropHeight,
                      CropImageView cropView) {
        this.activity = activity;
        this.maxWidth = bitmapWidth;
        this.maxHeight = bitmapHeight;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_crop_size, null);
        widthInput = view.findViewById(R.id.size_dialog_width);
        heightInput = view.findViewById(R.id.size_dialog_height);
        widthInput.setText(String.valueOf(cropWidth));
        heightInput.setText(String.valueOf(cropHeight));
        ((TextView) view.findViewById(R.id.size_dialog_limit)).setText(
                activity.getString(R.string.size_dialog_limit, bitmapWidth, bitmapHeight));
        // The positive button is registered with a null handler only so that it is created; its
        // real handler is set once the dialog shows.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.crop_custom)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // getButton returns the button only after the dialog is shown, and a handler set this way
        // replaces the dialog's own dismissing one, so the dialog stays open on invalid input.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> confirm()));
    }

    public void setSizeListener(SizeListener listener) {
        this.sizeListener = listener;
    }

    public void show() {
        dialog.show();
    }

    private void confirm() {
        int width = parse(widthInput);
        int height = parse(heightInput);
        // Both sides must lie in 1..max. For example, with a 1080 x 720 picture, 1080 x 800 fails
        // on height and 0 x 500 fails on width.
        if (width < 1 || height < 1 || width > maxWidth || height > maxHeight) {
            ToastUtils.show(activity, activity.getString(R.string.size_dialog_invalid, maxWidth, maxHeight));
            return;
        }
        // Dismissed first, so the dialog is already closing when the listener acts on the size.
        dialog.dismiss();
        if (sizeListener != null) {
            sizeListener.onSizeSet(width, height);
        }
    }

    /**
     * Spaces around the digits are trimmed; empty or non-numeric text, or a number beyond int
     * range, gives -1, which the range check always rejects.
     */
    private static int parse(EditText input) {
        try {
            return Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
