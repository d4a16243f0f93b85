/*
 * Collects a new album name and turns it into a full album path, optionally on a second storage
 * volume. When phone and SD-card options are offered, phoneSelected tracks the choice. Otherwise
 * the selector is hidden and the phone path is used. Confirm validates the name, builds the path
 * and checks that no album already exists there. It then hands the path and this dialog to the
 * listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.lb.library.KeyboardUtils;
import com.lb.library.StorageUtils;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.List;

import app.gallery.album.AlbumHelper;
import app.gallery.imageops.FileNameUtils;
import app.gallery.imageops.FileUtils;
import app.gallery.imageops.StoragePaths;
import app.gallery.common.permission.PermissionUtils;
import photo.view.hd.gallery.R;

public class NewAlbumDialog extends BaseDialog implements View.OnClickListener {

    private final AlbumNameListener listener;
    private EditText nameEdit;
    private ColorImageView phoneChecked;
    private ColorImageView sdcardChecked;
    /**
     * Root of the second storage volume; read only when the SD-card option is chosen.
     */
    private String selectedPath;
    /**
     * Defaults to the phone, which also covers the case where the selector is hidden.
     */
    private boolean phoneSelected = true;

    public NewAlbumDialog(Context context, AlbumNameListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_new_album, null);
        View pathView = view.findViewById(R.id.select_path_view);
        List<String> storages = StorageUtils.getStoragePaths(context);
        // Offer a choice between phone and SD card when both can be written
        boolean showPathSelector = storages.size() >= 2
                && (Build.VERSION.SDK_INT < 30 || PermissionUtils.hasAllFilesAccess());
        if (showPathSelector) {
            // Index 0 is treated as phone storage and index 1 as the SD card; any further volumes
            // are ignored.
            selectedPath = storages.get(1);
            StorageUtils.StorageInfo phoneStorage = StorageUtils.getStorageInfo(storages.get(0));
            StorageUtils.StorageInfo sdcardStorage = StorageUtils.getStorageInfo(storages.get(1));
            pathView.findViewById(R.id.phone_layout).setOnClickListener(this);
            pathView.findViewById(R.id.sdcard_layout).setOnClickListener(this);
            TextView phoneText = pathView.findViewById(R.id.phone_text);
            phoneChecked = pathView.findViewById(R.id.phone_checked);
            // Each label carries its volume's size as formatted by Formatter.formatFileSize.
            phoneText.setText(context.getString(R.string.phone_storage, Formatter.formatFileSize(context, phoneStorage.size)));
            phoneChecked.setSelected(true);
            phoneChecked.setChecked(true);
            TextView sdcardText = pathView.findViewById(R.id.sdcard_text);
            sdcardChecked = pathView.findViewById(R.id.sdcard_checked);
            sdcardChecked.setChecked(false);
            sdcardText.setText(context.getString(R.string.sdcard_storage, Formatter.formatFileSize(context, sdcardStorage.size)));
        } else {
            pathView.setVisibility(View.GONE);
        }
        nameEdit = view.findViewById(R.id.dialog_edittext);
        nameEdit.addTextChangedListener(new TextWatcher() {

            private CharSequence previousText;

            public void afterTextChanged(Editable editable) {
                int selectionStart = nameEdit.getSelectionStart();
                int selectionEnd = nameEdit.getSelectionEnd();
                // Caps names at 50 characters. Typing a 51st character at the end makes
                // previousText 51 long, so the character before the cursor is deleted and the
                // cursor moves to the end. A cursor at 0 is skipped because selectionStart - 1
                // would be negative.
                if (previousText.length() > 50 && selectionStart != 0) {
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
        // The length filter allows 61 characters, but the watcher above trims typed text back to
        // 50. The second filter drops any insertion containing a character that FileNameUtils
        // reports as invalid.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(61), new InputFilter() {

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String invalidCharsString = FileNameUtils.getInvalidChars(source.toString());
                if (invalidCharsString == null || TextUtils.isEmpty(invalidCharsString)) {
                    return null;
                }
                ToastUtils.show(context, String.format(context.getString(R.string.rename_input_fliter), invalidCharsString));
                return "";
            }
        }});
        // The listener must be non-null; it receives the field before any button is wired, so it
        // can prefill it.
        listener.onEditTextReady(nameEdit);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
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

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_confirm) {
            if (listener != null) {
                String nameString = nameEdit.getText().toString();
                // Whitespace-only names are rejected, but the untrimmed text is what goes into the
                // path.
                if (TextUtils.isEmpty(nameString.trim())) {
                    ToastUtils.show(context, R.string.new_album_name);
                    return;
                }
                String albumPath;
                // Phone albums take their location from FileUtils.newAlbumFile; SD-card albums
                // join the volume root, the album directory name and the name.
                if (this.phoneSelected) {
                    albumPath = FileUtils.newAlbumFile(nameString).getAbsolutePath();
                } else {
                    albumPath = this.selectedPath + StoragePaths.getAlbumDirName() + File.separator + nameString;
                }
                // An existing album at that path stops confirmation with a toast and keeps the
                // dialog open for another name.
                if (AlbumHelper.isAlbumPathExists(albumPath)) {
                    ToastUtils.show(context, R.string.already_exists);
                    return;
                }
                // The dialog is not dismissed here; the listener receives it so it can close it
                // once the album is handled.
                listener.onNameConfirmed(this, albumPath);
            }
        } else if (id == R.id.dialog_cancel) {
            // Any exception from dismiss is ignored, so Cancel never throws.
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        } else if (id == R.id.phone_layout) {
            // Reachable only when the selector was shown, since only then are these click
            // listeners set and the check views found.
            phoneChecked.setSelected(true);
            phoneChecked.setChecked(true);
            sdcardChecked.setSelected(false);
            sdcardChecked.setChecked(false);
            this.phoneSelected = true;
        } else if (id == R.id.sdcard_layout) {
            phoneChecked.setSelected(false);
            phoneChecked.setChecked(false);
            sdcardChecked.setSelected(true);
            sdcardChecked.setChecked(true);
            this.phoneSelected = false;
        }
    }

    public interface AlbumNameListener {
        void onEditTextReady(EditText editText);

        void onNameConfirmed(Dialog dialog, String albumPath);
    }
}
