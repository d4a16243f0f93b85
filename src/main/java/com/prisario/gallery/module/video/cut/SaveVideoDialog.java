/*
 * Collects a file name for a cut video through the shared EditNameDialog, whose callbacks the
 * nested NameCallback handles. When the edit field is ready, the callback fills in a suggested
 * name and selects all of it. On confirm it trims the input, refuses an empty name with a toast
 * while the dialog stays open, and otherwise dismisses and hands back the name with ".mp4"
 * appended.
 */
package com.prisario.gallery.module.video.cut;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.ToastUtils;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.dialog.EditNameDialog;
import photo.view.hd.gallery.R;

/**
 * Asks for the file name of a cut video. It offers the source's name with the time appended, and
 * hands back the name the user confirms with the ".mp4" extension the export writes.
 */
public class SaveVideoDialog extends EditNameDialog {

    /**
     * Hears the confirmed file name.
     */
    public interface NameListener {

        /** The file name, extension included. */
        void onNameConfirmed(String name);
    }

    public SaveVideoDialog(Context context, ImageEntity entity, NameListener listener) {
        super(context, 1, new NameCallback(context, entity, listener));
    }

    @Override
    protected View createContentView() {
        View view = super.createContentView();
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.video_cut_save_title);
        return view;
    }

    /**
     * Static, with its own context and listener, because it is built in the argument list before
     * the dialog's super constructor runs and so cannot reach the dialog.
     */
    private static class NameCallback implements EditNameDialog.FolderNameListener {

        private final Context context;
        private final ImageEntity entity;
        private final NameListener listener;

        NameCallback(Context context, ImageEntity entity, NameListener listener) {
            this.context = context;
            this.entity = entity;
            this.listener = listener;
        }

        @Override
        public void onEditTextReady(EditText editText) {
            editText.setText(defaultName());
            editText.setHint(R.string.video_cut_name_hint);
            // Selecting all on focus lets the user replace the suggestion just by typing.
            editText.setSelectAllOnFocus(true);
        }

        @Override
        public void onNameConfirmed(Dialog dialog, String name) {
            // Trimmed first, so a name of only spaces counts as empty and "clip " comes back as
            // "clip.mp4".
            name = name.trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(context, R.string.video_cut_name_empty);
                return;
            }
            dialog.dismiss();
            listener.onNameConfirmed(name + ".mp4");
        }

        /** The source's file name without extension plus the current time, e.g. VID_1_20240101_120000. */
        private String defaultName() {
            String name = new File(entity.getPath()).getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps a name that starts with a dot, such as ".hidden", whole, and a name
            // without a dot stays as it is.
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            // Locale.US keeps the digits ASCII whatever the device language, so the suggestion
            // stays a plain file name.
            return name + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        }
    }
}
