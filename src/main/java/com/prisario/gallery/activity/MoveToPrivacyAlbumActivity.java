/*
 * Lets the user move a batch of images into one of the folders from AlbumHelper.getBucketAlbums,
 * or into a newly named folder, through MediaRepository.moveImagesToFolder. launch stores the list
 * in TempDataStore, and onContentReady reads it back, then loads the folders on the UI thread. The
 * adapter puts a "new folder" row at position 0, followed by one row per folder. Either path shows
 * a count toast on success, posts MoveCompleteEvent, returns RESULT_OK and closes; on failure it
 * shows save_error and stays open. The screen registers for lock events: CancelLockEvent closes it
 * and LockPrivateEvent shows the lock if needed.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.image.ImageLoader;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import app.common.gallery.adapter.RecyclerAdapterBase;
import app.gallery.album.AlbumHelper;
import app.dialog.EditNameDialog;
import lib.app.gallery.data.event.CancelLockEvent;
import app.gallery.event.EventBus;
import lib.app.gallery.data.event.LockPrivateEvent;
import app.gallery.event.MoveCompleteEvent;
import app.gallery.data.MediaRepository;
import app.gallery.imageops.FileUtils;
import app.gallery.imageops.TempDataStore;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class MoveToPrivacyAlbumActivity extends BaseGalleryActivity {
    /**
     * Replaced in loadGroups by the list from AlbumHelper.getBucketAlbums, and that same reference
     * is given to the adapter, so row clicks and the adapter index one list.
     */
    private List<GroupEntity> groups = new ArrayList<>();
    private List<ImageEntity> images = new ArrayList<>();
    private FolderAdapter adapter;

    /**
     * Must run after the adapter is created, because it ends with adapter.setGroups. The old list
     * is emptied before the reference is swapped.
     */
    private void loadGroups() {
        groups.clear();
        FileUtils.resetCache();
        groups = AlbumHelper.getBucketAlbums();
        adapter.setGroups(groups);
    }

    @Override
    public void showNewFolderDialog() {
        // The name field starts with a name from AlbumHelper.createNewFolderName, checked against
        // the current groups, fully selected, with the keyboard shown.
        EditNameDialog dialog = new EditNameDialog(this, 2, new EditNameDialog.FolderNameListener() {

            @Override
            public void onEditTextReady(final EditText editText) {
                editText.setText(AlbumHelper.createNewFolderName(MoveToPrivacyAlbumActivity.this, groups));
                editText.setSelectAllOnFocus(true);
                editText.setHint(R.string.new_folder_name);
                editText.setHighlightColor(getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtils.showKeyboard(editText, MoveToPrivacyAlbumActivity.this);
            }

            @Override
            public void onNameConfirmed(Dialog dialog, String str) {
                // Input is trimmed first. An empty name or one already in groups only shows a
                // toast and leaves the dialog open; the dialog is dismissed only after both checks
                // pass.
                str = str.trim();
                if (TextUtils.isEmpty(str)) {
                    ToastUtils.show(MoveToPrivacyAlbumActivity.this, R.string.new_folder_name);
                    return;
                }
                if (AlbumHelper.hasBucketName(str, groups)) {
                    ToastUtils.show(MoveToPrivacyAlbumActivity.this, R.string.already_exists);
                    return;
                }
                dialog.dismiss();
                if (MediaRepository.getInstance().moveImagesToFolder(MoveToPrivacyAlbumActivity.this.images, str)) {
                    // More than one image picks the plural string, and the count is the format
                    // argument; for example, 3 images give move_to_folder_finishs with 3.
                    boolean hasMultiple = MoveToPrivacyAlbumActivity.this.images.size() > 1;
                    ToastUtils.show(MoveToPrivacyAlbumActivity.this, getString(hasMultiple ? R.string.move_to_folder_finishs
                            : R.string.move_to_folder_finish, MoveToPrivacyAlbumActivity.this.images.size()));
                    EventBus.getInstance().post(new MoveCompleteEvent());
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(MoveToPrivacyAlbumActivity.this, R.string.save_error);
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The list is passed under the "move_list" key, which onContentReady reads, and the result
     * comes back with request code 8.
     */
    public static void launch(BaseActivity activity, List<ImageEntity> list) {
        Intent intent = new Intent(activity, MoveToPrivacyAlbumActivity.class);
        TempDataStore.put("move_list", list);
        activity.startActivityForResult(intent, 8);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        showLockIfNeeded();
    }

    @Override
    protected void onContentReady(View root, Bundle savedInstanceState) {
        super.onContentReady(root, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.add_to_folder));
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FolderAdapter(this);
        recyclerView.setAdapter(adapter);
        images = (List<ImageEntity>) TempDataStore.get("move_list", true);
        if (images == null) {
            ToastUtils.show(this, R.string.toast_change_setting_reoperation);
            finish();
            return;
        }
        loadGroups();
    }

    /**
     * Lists the "new folder" row followed by the folders and creates the matching holder for each
     * type. It overrides getItemCount itself to add that extra row.
     */
    class FolderAdapter extends RecyclerAdapterBase {
        private final BaseGalleryActivity activity;
        private List<GroupEntity> groups;

        FolderAdapter(BaseGalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header; for example, 4 folders give 5 items, and a null list
            // still gives 1.
            return groups != null ? groups.size() + 1 : 1;
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the row position.
            return i;
        }

        // Type 0 is the "new folder" row at the top
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getDataCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public void bindItem(BaseHolder baseHolder, int i, List<Object> payloads) {
            // Position 0 is the header, so there is nothing to bind. Folder rows are shifted by
            // one, for example position 1 shows groups.get(0).
            if (i <= 0) {
                return;
            }
            GroupViewHolder groupHolder = (GroupViewHolder) baseHolder;
            GroupEntity entity = groups.get(i - 1);
            // Alpha is reset to full on every bind, so a reused view never keeps another opacity.
            groupHolder.itemView.setAlpha(1.0F);
            groupHolder.nameText.setText(entity.getBucketName());
            ImageLoader.loadGroupCover(activity, entity, groupHolder.image);
            groupHolder.sizeText.setText(activity.getString(R.string.integer_format, entity.getCount()));
        }

        @Override
        public BaseHolder createItemHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new NewFolderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_new_album, parent, false));
            }
            return new GroupViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_move, parent, false));
        }

        /**
         * Keeps the given reference rather than a copy and refreshes every row.
         */
        public void setGroups(List<GroupEntity> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        /**
         * Header row: its label is set once to new_folder, and a tap opens the new-folder dialog.
         */
        class NewFolderViewHolder extends BaseHolder implements View.OnClickListener {
            NewFolderViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                TextView nameText = itemView.findViewById(R.id.move_item_name);
                nameText.setText(R.string.new_folder);
            }

            @Override
            public void onClick(View v) {
                showNewFolderDialog();
            }
        }

        /**
         * Folder row whose tap moves the whole batch into that folder.
         */
        class GroupViewHolder extends BaseHolder implements View.OnClickListener {
            private final ImageView image;
            private final TextView nameText;
            private final TextView sizeText;

            GroupViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.move_item_image);
                nameText = itemView.findViewById(R.id.move_item_name);
                sizeText = itemView.findViewById(R.id.move_item_size);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Subtracts the header row and reads the activity's list, which is the same one
                // the adapter got in loadGroups.
                int adapterPosition = getAdapterPosition() - 1;
                GroupEntity entity = MoveToPrivacyAlbumActivity.this.groups.get(adapterPosition);
                String folderName = entity.getBucketName();
                // The folder is identified by its bucket name, and the outcome is handled the same
                // way as in the new-folder dialog.
                if (MediaRepository.getInstance().moveImagesToFolder(images, folderName)) {
                    boolean hasMultiple = images.size() > 1;
                    ToastUtils.show(MoveToPrivacyAlbumActivity.this, getString(hasMultiple ? R.string.move_to_folder_finishs
                            : R.string.move_to_folder_finish, images.size()));
                    EventBus.getInstance().post(new MoveCompleteEvent());
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(MoveToPrivacyAlbumActivity.this, R.string.save_error);
                }
            }
        }
    }
}
