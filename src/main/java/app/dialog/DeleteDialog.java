package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.gallery.imageops.AppConfig;
import app.gallery.common.permission.PermissionUtils;
import photo.view.hd.gallery.R;

public class DeleteDialog extends BaseDialog {

    private final int itemCount;
    private final View.OnClickListener confirmListener;
    private final boolean permanentDelete;

    /**
     * items must not be null, because size() is read here. The count and the delete mode are fixed
     * at construction.
     */
    public DeleteDialog(Context context, List<ImageEntity> items, View.OnClickListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
        itemCount = items.size();
        permanentDelete = shouldConfirmDelete(items);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
        TextView messageView = view.findViewById(R.id.dialog_message);
        boolean plural = itemCount > 1;
        // Permanent delete and move-to-trash use different wording. The plural strings apply only
        // to counts above one.
        messageView.setText(permanentDelete ? context.getString(plural ? R.string.confirm_delete_s : R.string.confirm_delete, itemCount) : context.getString(plural ? R.string.confirm_trash_s : R.string.confirm_trash, itemCount));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(view);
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

    // True when the items are deleted outright instead of being moved to the trash
    public boolean shouldConfirmDelete(List<ImageEntity> items) {
        // && binds tighter than ||, so any one of three cases is enough: API 30+ without all-files
        // access, trash time 0 (trash off), or an already trashed first item. Only the first item is checked.
        return Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasAllFilesAccess() || AppConfig.trashTime == 0 || items != null && !items.isEmpty() && items.get(0).isRecycled();
    }
}
