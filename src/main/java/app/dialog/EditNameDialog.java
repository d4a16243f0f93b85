/*
 * Asks for a name in a text field, keeping it to 60 characters and rejecting input that contains
 * characters FileNameUtils reports as invalid. The listener gets the EditText before the buttons
 * are wired, so it can prefill or focus it. On confirm the listener receives the raw text together
 * with this dialog, and validation and dismissal are left to it. Any dismissal hides the soft
 * keyboard.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import app.gallery.imageops.FileNameUtils;
import photo.view.hd.gallery.R;

public class EditNameDialog extends BaseDialog {

    private final int mode;
    private final FolderNameListener listener;
    private EditText nameEdit;

    public EditNameDialog(Context context, int mode, FolderNameListener listener) {
        super(context);
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
        TextView titleView = view.findViewById(R.id.dialog_title);
        // Mode 2 retitles the dialog as a new-folder prompt; any other mode keeps the layout's
        // title.
        if (mode == 2) {
            titleView.setText(R.string.new_folder);
        }
        nameEdit = view.findViewById(R.id.dialog_edittext);
        nameEdit.addTextChangedListener(new TextWatcher() {

            private CharSequence previousText;

            public void afterTextChanged(Editable editable) {
                int selectionStart = nameEdit.getSelectionStart();
                int selectionEnd = nameEdit.getSelectionEnd();
                // previousText is the text reported to onTextChanged just before this call. At 61
                // characters the character before the cursor is removed: typing the 61st at the
                // end deletes range 60..61 and leaves 60. A cursor at 0 is skipped, since
                // selectionStart - 1 would be negative.
                if (previousText.length() > 60 && selectionStart != 0) {
                    ToastUtils.show(context, R.string.rename_max_length);
                    selectionStart--;
                    editable.delete(selectionStart, selectionEnd);
                    nameEdit.setText(editable);
                    nameEdit.setSelection(editable.length());
                }
            }

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
                previousText = text;
            }
        });
        // The length filter stops input past 61 characters, so the watcher above only has to trim
        // one character to get back to 60.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(61), new InputFilter() {

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String invalidCharsString = FileNameUtils.getInvalidChars(source.toString());
                // Returning null accepts the inserted text unchanged; the empty string below drops
                // the whole insertion, not just the invalid characters.
                if (invalidCharsString == null || TextUtils.isEmpty(invalidCharsString)) {
                    return null;
                }
                ToastUtils.show(context, String.format(context.getString(R.string.rename_input_fliter), invalidCharsString));
                return "";
            }
        }});
        // The listener must be non-null: it is used here and on confirm without a check.
        listener.onEditTextReady(nameEdit);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.onNameConfirmed(EditNameDialog.this, nameEdit.getText().toString());
            }
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput(nameEdit, context);
            }
        });
        return view;
    }

    @Override
    protected boolean isAdjustInput() {
        return true;
    }

    public interface FolderNameListener {
        void onEditTextReady(EditText editText);

        void onNameConfirmed(Dialog dialog, String name);
    }
}
