/*
 * Builds its own layout instead of using ChoiceDialog, styled through DialogStyler. The edit box
 * starts with the current value from AppConfig for the chosen mode. OK writes the number both to
 * AppConfig's static field and to AppPrefs, then closes the dialog and calls the listener. Cancel
 * only closes it. Every way of closing goes through the overridden dismiss, which hides the
 * keyboard first.
 */
package lib.common.gallery.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.KeyboardUtils;
import com.prisario.gallery.base.BaseDialog;

import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import photo.view.hd.gallery.R;

/**
 * Asks for the slideshow interval in seconds, either for manual slideshows or for auto play, in
 * the colors of DialogStyle. A value that is empty or starts with 0 is not saved; the listener
 * gets the typed text either way.
 */
public class SlideTimeDialog extends BaseDialog {

    private final boolean autoPlay;
    private final OnTimeSelectListener listener;
    /**
     * Assigned in createContentView and null until then, which is why dismiss checks it.
     */
    private EditText timeEdit;

    public SlideTimeDialog(Context context, boolean autoPlay, OnTimeSelectListener listener) {
        super(context);
        this.autoPlay = autoPlay;
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_slide_time, null);
        DialogStyler.styleWindow(this);
        TextView titleView = view.findViewById(R.id.slide_time_title);
        titleView.setText(autoPlay ? R.string.slide_time_dialog_auto_title : R.string.slide_time_dialog_title);
        DialogStyler.styleText(titleView);
        timeEdit = view.findViewById(R.id.slide_time_edit);
        DialogStyler.styleText(timeEdit);
        // The starting text is the in-memory value of the mode being edited.
        String current = String.valueOf(autoPlay ? AppConfig.autoSlideTime : AppConfig.slideTime);
        timeEdit.setText(current);
        // Puts the cursor after the existing text.
        timeEdit.setSelection(current.length());
        TextView okView = view.findViewById(R.id.slide_time_ok);
        TextView cancelView = view.findViewById(R.id.slide_time_cancel);
        DialogStyler.styleButton(okView);
        DialogStyler.styleButton(cancelView);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = timeEdit.getText().toString().trim();
                // The leading-zero rule rejects both "0" and "05". For example, "5" is saved as 5
                // seconds, while "" and "0" leave both stores unchanged.
                if (!TextUtils.isEmpty(text) && !text.startsWith("0")) {
                    int seconds = Integer.parseInt(text);
                    if (autoPlay) {
                        // Both the in-memory value and the stored preference are updated, so the
                        // current session and later launches agree.
                        AppConfig.autoSlideTime = seconds;
                        AppPrefs.getInstance().setAutoSlideTime(seconds);
                    } else {
                        AppConfig.slideTime = seconds;
                        AppPrefs.getInstance().setSlideTime(seconds);
                    }
                }
                dismiss();
                if (listener != null) {
                    // The listener receives the trimmed text even when nothing was saved, for
                    // example "" or "0".
                    listener.onTimeSelected(text);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    protected boolean isAdjustInput() {
        return true;
    }

    @Override
    public void dismiss() {
        // timeEdit is null when the dialog is dismissed before its content was built.
        if (timeEdit != null) {
            // The keyboard is hidden before super.dismiss, while the edit view is still attached.
            KeyboardUtils.hideSoftInput(timeEdit, context);
        }
        super.dismiss();
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(String text);
    }
}
