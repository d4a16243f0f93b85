/*
 * A ConfirmDialog with the unhide title and message taken from resources; onConfirm is passed
 * through unchanged.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import photo.view.hd.gallery.R;

/**
 * Asks before hidden items go back to the gallery; the listener runs on OK, after the dialog is
 * dismissed.
 */
public class UnhideConfirmDialog extends ConfirmDialog {

    public UnhideConfirmDialog(Context context, View.OnClickListener onConfirm) {
        super(context, context.getString(R.string.unhide), context.getString(R.string.unhide_confirm_message), onConfirm);
    }
}
