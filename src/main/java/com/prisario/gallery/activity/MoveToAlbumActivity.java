/*
 * Shows a list of albums as targets for copying or moving a batch of images, with a "new album"
 * row on top. launch stores the image list in TempDataStore and the copy flag in the intent, and
 * interceptCreate reads both back. onContentReady builds the list and runs run() on the background
 * executor, which loads the other albums, drops the source album and hands them to setGroups on
 * the UI thread. Tapping an album, or confirming a new album name, starts ImageActions copy or
 * move with this activity as listener, and onFinished closes the screen. Albums flagged by
 * ShareFileHelper.checkRestrictedAlbum are drawn faded, and tapping one asks for all-files access
 * on Android R and later.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.lb.library.AndroidUtil;
import com.lb.library.ListUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.PathUtil;
import com.lb.library.ToastUtils;

import app.common.gallery.adapter.RecyclerAdapterBase;
import app.gallery.album.AlbumHelper;
import app.dialog.NewAlbumDialog;
import app.gallery.main.module.data.DataManager;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.FileUtils;
import app.gallery.imageops.ImageActions;
import app.gallery.imageops.ShareFileHelper;
import app.gallery.imageops.TempDataStore;
import app.common.gallery.util.task.BackgroundExecutor;
import app.gallery.common.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class MoveToAlbumActivity extends BaseGalleryActivity implements Runnable, ImageActions.OnFinishListener {
    /**
     * Filled only through setGroups and read by both the adapter and the row click handler, so
     * both index the same list.
     */
    private List<GroupEntity> groups = new ArrayList<>();
    private List<ImageEntity> images = new ArrayList<>();
    private AlbumAdapter adapter;
    /**
     * True for copy, false for move, taken from the "is_copy" extra, which defaults to move when
     * absent.
     */
    private boolean copyMode;
    /**
     * Set in setGroups from AlbumHelper.containsOnlyVideos(images) and passed to every
     * checkRestrictedAlbum call, so it must be set before rows are bound.
     */
    private boolean hasRestrictedAlbum;

    /**
     * Returns the bucket id shared by every selected image, or 0 when the list is empty or mixed;
     * for example buckets 5, 5, 5 give 5, while 5, 7 give 0. A single image returns its own bucket
     * id without the loop.
     */
    private int getAlbumIdForRestrictedCheck() {
        if (images != null && images.size() == 1) {
            return images.get(0).getBucketId();
        }
        if (images == null || images.isEmpty()) {
            return 0;
        }
        int bucketId = images.get(0).getBucketId();
        for (ImageEntity entity : images) {
            if (bucketId != entity.getBucketId()) {
                return 0;
            }
        }
        return bucketId;
    }

    /**
     * The name field starts with the default album name, fully selected, with the keyboard shown.
     * On confirm, a GroupEntity is built from the typed path and its derived bucket name, then
     * handed to the same copy or move call that an album row uses.
     */
    private void showNewAlbumDialog() {
        NewAlbumDialog dialog = new NewAlbumDialog(this, new NewAlbumDialog.AlbumNameListener() {

            @Override
            public void onEditTextReady(final EditText editText) {
                editText.setText(FileUtils.getDefaultAlbumName(MoveToAlbumActivity.this));
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtils.showKeyboard(editText, MoveToAlbumActivity.this);
            }

            @Override
            public void onNameConfirmed(Dialog dialog, String str) {
                dialog.dismiss();
                // The dialog is already dismissed here, so an existing path ends with only a toast
                // and the user must open the dialog again.
                if (AlbumHelper.isAlbumPathExists(str)) {
                    ToastUtils.show(MoveToAlbumActivity.this, R.string.already_exists);
                    return;
                }
                dialog.dismiss();
                GroupEntity entity = new GroupEntity();
                entity.setAlbumPath(str);
                entity.setBucketName(FileUtils.getBucketNameFromPath(str));
                if (copyMode) {
                    ImageActions.copyImagesToAlbum(MoveToAlbumActivity.this, images, entity, MoveToAlbumActivity.this);
                } else {
                    ImageActions.moveImagesToAlbum(MoveToAlbumActivity.this, images, entity, MoveToAlbumActivity.this);
                }
            }
        });
        // Any exception thrown while showing the dialog is printed and swallowed, leaving the
        // screen open without a dialog.
        try {
            dialog.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Replaces the contents of the existing list rather than the reference, so the adapter and
     * holders keep reading the same object. hasRestrictedAlbum is recomputed before the refresh so
     * the rebound rows see the current value. It runs on the UI thread through run().
     */
    private void setGroups(List<GroupEntity> list) {
        groups.clear();
        groups.addAll(list);
        hasRestrictedAlbum = AlbumHelper.containsOnlyVideos(images);
        adapter.notifyDataSetChanged();
    }

    /**
     * The image list travels through TempDataStore under a key that must match the one read in
     * interceptCreate, and the result comes back with request code 8.
     */
    public static void launch(BaseActivity activity, List<ImageEntity> list, boolean copy) {
        Intent intent = new Intent(activity, MoveToAlbumActivity.class);
        intent.putExtra("is_copy", copy);
        TempDataStore.put("move_or_cpoy_list", list);
        activity.startActivityForResult(intent, 8);
    }

    @Override
    public void onFinished(boolean success) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        copyMode = intent.getBooleanExtra("is_copy", false);
        images = (List<ImageEntity>) TempDataStore.get("move_or_cpoy_list", true);
        if (images == null) {
            ToastUtils.show(this, R.string.toast_change_setting_reoperation);
            AndroidUtil.end(this);
            return true;
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2003: returning from the all-files-access settings screen
        if (requestCode == 2003) {
            // Only a grant seen on R or later triggers a rebind, which re-runs
            // checkRestrictedAlbum so newly allowed albums lose their faded look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && PermissionUtils.hasAllFilesAccess()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void run() {
        final List<GroupEntity> albums = AlbumHelper.getOtherAlbums(MoveToAlbumActivity.this);
        final int currentAlbumId = getAlbumIdForRestrictedCheck();
        // All images come from one album: leave that album out of the targets
        if (currentAlbumId != 0) {
            // When the shared bucket is DataManager.ALL_BUCKET_ID, the comparison uses
            // ALL_BUCKET_REPLACEMENT_ID instead of the raw id.
            final int filterId = currentAlbumId == DataManager.ALL_BUCKET_ID
                    ? DataManager.ALL_BUCKET_REPLACEMENT_ID : currentAlbumId;
            ListUtils.filter(albums, new ListUtils.Filter<GroupEntity>() {
                @Override
                public boolean accept(GroupEntity item) {
                    return filterId == item.getBucketId();
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The FileUtils cache is reset just before the new groups are shown.
                FileUtils.resetCache();
                setGroups(albums);
            }
        });
    }

    @Override
    protected void onContentReady(View root, Bundle savedInstanceState) {
        super.onContentReady(root, savedInstanceState);
        // The title follows copyMode, which interceptCreate has already set by this point.
        toolbarLayout.setTitle(getString(copyMode ? R.string.copy_to : R.string.move_to));
        RecyclerView albumList = findViewById(R.id.recyclerview);
        adapter = new AlbumAdapter();
        albumList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The header row is inflated against the RecyclerView for its layout params without being
        // attached, then added as the adapter's header.
        View newAlbumBtn = getLayoutInflater().inflate(R.layout.item_new_album, albumList, false);
        newAlbumBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNewAlbumDialog();
            }
        });
        adapter.setHasStableIds(false);
        adapter.addHeaderView(newAlbumBtn);
        albumList.setHasFixedSize(false);
        albumList.setAdapter(adapter);
        // Loading starts only after the adapter exists and is attached, so setGroups never meets a
        // null adapter.
        BackgroundExecutor.getInstance().execute(this);
    }

    /**
     * Binds one album row and handles taps on it. Clicks use the row's adapter position, which
     * includes the header.
     */
    class AlbumViewHolder extends RecyclerAdapterBase.BaseHolder implements View.OnClickListener {
        ImageView image;
        ImageView pinIcon;
        ColorImageView pinBackground;
        ImageView sdcardIcon;
        public TextView nameText;
        public TextView sizeText;

        AlbumViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.move_item_image);
            pinIcon = itemView.findViewById(R.id.album_item_pin);
            pinBackground = itemView.findViewById(R.id.album_item_pin_bg);
            sdcardIcon = itemView.findViewById(R.id.album_item_sdcard);
            nameText = itemView.findViewById(R.id.move_item_name);
            sizeText = itemView.findViewById(R.id.move_item_size);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The header row takes position 0
            int adapterPosition = getAdapterPosition() - 1;
            // For example, the first album sits at adapter position 1 and maps to groups index 0.
            GroupEntity entity = groups.get(adapterPosition);
            if (ShareFileHelper.checkRestrictedAlbum(MoveToAlbumActivity.this, entity.getAlbumPath(), hasRestrictedAlbum)) {
                // Below Android R a restricted album simply ignores the tap. On R and later the
                // request uses code 2003, which onActivityResult checks for.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    PermissionUtils.requestAllFilesAccess(MoveToAlbumActivity.this, 2003);
                }
                return;
            }
            if (copyMode) {
                ImageActions.copyImagesToAlbum(MoveToAlbumActivity.this, images, entity, MoveToAlbumActivity.this);
            } else {
                ImageActions.moveImagesToAlbum(MoveToAlbumActivity.this, images, entity, MoveToAlbumActivity.this);
            }
        }
    }

    class AlbumAdapter extends RecyclerAdapterBase {
        @Override
        public void bindItem(BaseHolder baseHolder, int position, List<Object> payloads) {
            if (baseHolder instanceof AlbumViewHolder) {
                AlbumViewHolder albumHolder = (AlbumViewHolder) baseHolder;
                GroupEntity entity = groups.get(position);
                // Restricted rows are only faded to 0.3 alpha and still take taps; the click
                // handler repeats the same check.
                boolean disabled = ShareFileHelper.checkRestrictedAlbum(MoveToAlbumActivity.this, entity.getAlbumPath(), hasRestrictedAlbum);
                albumHolder.itemView.setAlpha(disabled ? 0.3F : 1.0F);
                albumHolder.pinIcon.setVisibility(entity.isPin() ? View.VISIBLE : View.GONE);
                albumHolder.pinBackground.setVisibility(entity.isPin() ? View.VISIBLE : View.GONE);
                albumHolder.nameText.setText(entity.getBucketName());
                ImageLoader.loadGroupCover(MoveToAlbumActivity.this, entity, albumHolder.image);
                // The SD card badge needs all three: the AppConfig flag, an album that is not
                // built in, and a path that PathUtil places on the SD card.
                boolean isSdcard = AppConfig.showSdLogo && !AlbumHelper.isBuiltInAlbum(entity) && PathUtil.isSdcardPath(MoveToAlbumActivity.this, entity.getPath());
                albumHolder.sdcardIcon.setVisibility(isSdcard ? View.VISIBLE : View.GONE);
                // The count is formatted through the integer_format string.
                albumHolder.sizeText.setText(getString(R.string.integer_format, entity.getCount()));
            }
        }

        @Override
        public BaseHolder createItemHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(getLayoutInflater().inflate(R.layout.item_move, parent, false));
        }

        @Override
        protected int getDataCount() {
            // Counts only albums; the header view is added through addHeaderView and is not part
            // of this number.
            return groups.size();
        }
    }
}
