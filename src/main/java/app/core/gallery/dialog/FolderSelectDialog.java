/*
 * Builds its rows from the given groups when the content view is created. Every click, whether on
 * a folder row, the create row or cancel, goes through one onClick that tells them apart by view
 * ID.
 */
package app.core.gallery.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseDialog;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Asks which privacy folder the images go to. The first row creates a new folder, the others are
 * the existing folders by name; every row closes the dialog before the callback runs.
 */
public class FolderSelectDialog extends BaseDialog implements View.OnClickListener {

    private final List<GroupEntity> groups;
    private final Callback callback;

    public FolderSelectDialog(BaseActivity activity, List<GroupEntity> groups, Callback callback) {
        super(activity);
        this.groups = groups;
        this.callback = callback;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_folder_select, null);
        ViewGroup container = view.findViewById(R.id.folder_select_container);
        TextView createRow = view.findViewById(R.id.folder_select_create);
        createRow.setText(R.string.new_folder);
        createRow.setOnClickListener(this);
        // With null groups, only the create row and cancel are offered.
        if (groups != null) {
            for (GroupEntity group : groups) {
                View row = inflater.inflate(R.layout.item_folder_select, container, false);
                ((TextView) row.findViewById(R.id.folder_select_name)).setText(group.getBucketName());
                ((TextView) row.findViewById(R.id.folder_select_count)).setText(String.valueOf(group.getCount()));
                // The row's tag carries its group, which onClick reads back, so rows need no ID of
                // their own.
                row.setTag(group);
                row.setOnClickListener(this);
                container.addView(row);
            }
        }
        view.findViewById(R.id.folder_select_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first, so a callback always runs after dismiss has been
        // asked for.
        dismiss();
        // Cancel, or a missing callback, ends here once the dialog is closed.
        if (v.getId() == R.id.folder_select_cancel || callback == null) {
            return;
        }
        if (v.getId() == R.id.folder_select_create) {
            callback.onCreateFolderRequested();
        } else {
            // Any other clicked view is a folder row, so its tag is cast to GroupEntity.
            callback.onGroupSelected((GroupEntity) v.getTag());
        }
    }

    /**
     * At most one of these methods is called per dialog, and neither is called on cancel.
     */
    public interface Callback {
        /**
         * The user asked for a new folder to put the images in.
         */
        void onCreateFolderRequested();

        /**
         * The user picked an existing folder; null means the default folder.
         */
        void onGroupSelected(GroupEntity group);
    }
}
