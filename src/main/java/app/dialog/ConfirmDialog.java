/*
 * Shows a message with OK and Cancel buttons and runs the given click listener only on OK. The
 * shorter constructors pass null for the title and message. Null or empty text leaves the layout's
 * own strings in place.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;

import photo.view.hd.gallery.R;

public class ConfirmDialog extends BaseDialog {

    private final String message;
    private final View.OnClickListener listener;
    private final String title;

    public ConfirmDialog(Context context, View.OnClickListener listener) {
        // With no message, the layout's own message text is shown.
        this(context, null, listener);
    }

    public ConfirmDialog(Context context, String message, View.OnClickListener listener) {
        this(context, null, message, listener);
    }

    public ConfirmDialog(Context context, String title, String message, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        }
        TextView okButton = view.findViewById(R.id.dialog_button_ok);
        TextView cancelButton = view.findViewById(R.id.dialog_button_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismisses first, then hands the OK button view to the listener; a null listener
                // makes OK behave like Cancel.
                dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel only closes; the caller gets no callback for it.
                dismiss();
            }
        });
        return view;
    }
}
