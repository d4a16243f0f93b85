/*
 * Shows a confirmation for putting itemCount items into the named album, with a toggle that
 * switches between copying and moving. The toggle's state lives in the ColorImageView's selected
 * flag. The click handler flips that flag and rewrites the first message. The OK handler reads it
 * and passes it to the listener as removeFromSource.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;
import com.prisario.gallery.module.theme.view.ColorImageView;

import photo.view.hd.gallery.R;

public class AddToAlbumDialog extends BaseDialog {

    private final String albumName;
    private final int itemCount;
    private final AddToAlbumListener listener;

    public AddToAlbumDialog(Context context, int itemCount, String albumName, AddToAlbumListener listener) {
        super(context);
        this.itemCount = itemCount;
        this.albumName = albumName;
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_to_album, null);
        TextView messageView1 = view.findViewById(R.id.dialog_message1);
        TextView messageView2 = view.findViewById(R.id.dialog_message2);
        TextView deleteFileView = view.findViewById(R.id.delete_source_file);
        deleteFileView.setText(context.getString(R.string.delete_source_files));
        // Plural wording is used only for counts above one: 3 gives copy_pictures_to formatted
        // with 3, while 1 or 0 gives the singular string.
        messageView1.setText(context.getString(itemCount > 1 ? R.string.copy_pictures_to : R.string.copy_picture_to, itemCount));
        messageView2.setText(context.getString(R.string.add_to_album_name, albumName));
        final ColorImageView deleteSource = view.findViewById(R.id.delete_source);
        // Starts unchecked, so the default action is a copy; isSelected stays false until the
        // first tap.
        deleteSource.setChecked(false);
        deleteSource.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // selected is the value read on confirm; setChecked only mirrors it for drawing,
                // so both must change together.
                boolean selected = !deleteSource.isSelected();
                deleteSource.setSelected(selected);
                deleteSource.setChecked(selected);
                messageView1.setText(selected ? context.getString(itemCount > 1 ? R.string.move_pictures_to : R.string.move_picture_to, itemCount) : context.getString(itemCount > 1 ? R.string.copy_pictures_to : R.string.copy_picture_to, itemCount));
            }
        });
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismisses before calling back, and a null listener just closes the dialog with
                // no result.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(deleteSource.isSelected());
                }
            }
        });
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    public interface AddToAlbumListener {
        void onConfirm(boolean removeFromSource);
    }
}
