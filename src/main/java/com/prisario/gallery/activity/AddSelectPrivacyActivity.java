/*
 * Picks images to move into a private album whose name comes from the "key_album" extra. A
 * background run loads all images from MediaRepository, grouped by setting, into one grid that is
 * always in select mode. The done action moves the selection into that album and, if "key_new" was
 * set, hides the album. It then opens AlbumPrivacyActivity, posts MoveCompleteEvent and finishes.
 * Lock events from EventBus either close this screen or ask for the lock again.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.ColorStateUtils;
import com.lb.library.ToastUtils;

import app.theme.Theme;
import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelector;
import app.gallery.imageops.AppConfig;
import app.common.gallery.util.task.BackgroundExecutor;
import app.gallery.adapter.ImageGridAdapter;
import lib.app.gallery.data.event.CancelLockEvent;
import app.gallery.event.EventBus;
import lib.app.gallery.data.event.LockPrivateEvent;
import app.gallery.event.MoveCompleteEvent;
import app.gallery.data.MediaRepository;
import app.common.gallery.module.theme.ImageTabInfo;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import photo.view.hd.gallery.R;

/**
 * 等待选取item
 */
public class AddSelectPrivacyActivity extends BasePrivacyActivity implements ImageSelector.SelectionListener, Runnable, View.OnClickListener {
    private View emptyView;
    private String albumName;

    private SlidingSelectLayout slidingSelectLayout;
    private GridLayoutManager gridLayoutManager;
    private ImageGridAdapter adapter;
    private GalleryRecyclerView recyclerView;

    private ImageView selectAllView;
    private TextView countText;
    private ImageView selectCompleteView;
    /**
     * Set from the "key_new" extra; start puts only the album name in the intent, so a launch
     * through it leaves this false.
     */
    private boolean isNewAlbum;

    private void setupContent() {
        albumName = getIntent().getStringExtra("key_album");
        isNewAlbum = getIntent().getBooleanExtra("key_new", false);

        gridLayoutManager = new GridLayoutManager(this, AppConfig.imageColumn);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        // The adapter is created and wired to the sliding-select layout and the selection listener
        // only once, even if setupContent runs again.
        if (adapter == null) {
            adapter = new ImageGridAdapter(this, null);
            adapter.setSlidingSelectLayout(slidingSelectLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().setListener(this);
        }
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows take getSpanCount() spans and every other item takes one.
                return adapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        // Added after the adapter exists, because the decoration is built from it.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, adapter));

        BackgroundExecutor.getInstance().execute(this);
    }

    /**
     * The empty view is attached only once data arrives. The picker is always selecting, so taps
     * pick images instead of opening them.
     */
    private void showPictures(List<ImageGroupEntity> data) {
        recyclerView.setEmptyView(emptyView);
        adapter.setData(data);
        adapter.enterSelectMode();
    }

    /**
     * Only "key_album" is filled in; setupContent reads the same key.
     */
    public static void start(BaseActivity activity, String selected) {
        Intent intent = new Intent(activity, AddSelectPrivacyActivity.class);
        intent.putExtra("key_album", selected);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    public void onThemeChanged(Theme info) {
        super.onThemeChanged(info);
        ImageTabInfo imageInfo = (ImageTabInfo) info;
        selectCompleteView.setColorFilter(imageInfo.getTitleIconColor());
        ImageViewCompat.setImageTintList(selectAllView, ColorStateUtils.createColorStateList(imageInfo.getTextColor(), imageInfo.getAccentColor()));
    }

    @Override
    public void clearSelection() {
        adapter.refresh();
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Override
    public void onSelectedCountChanged(int count) {
        if (count == 0) {
            // The title shows the album name when nothing is selected and the count otherwise; the
            // two action icons appear only while the count is nonzero.
            countText.setText(getString(R.string.add_photos_to, albumName));
            selectAllView.setVisibility(View.GONE);
            selectCompleteView.setVisibility(View.GONE);
        } else {
            countText.setText(getString(R.string.selected_count, count));
            selectAllView.setVisibility(View.VISIBLE);
            selectCompleteView.setVisibility(View.VISIBLE);
        }
        // Select-all shows as checked only when count equals the number of non-header items.
        selectAllView.setSelected(count == adapter.getImageCount());
    }

    @Override
    public void onSelectModeChanged(boolean headerSelected) {
        // Resets the title and unchecks select-all whatever the current count is.
        countText.setText(getString(R.string.add_photos_to, albumName));
        selectAllView.setSelected(false);
    }

    public void clearAdapter() {
        adapter.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }

    @Subscribe()
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_all) {
            // The toggle reads the icon's own selected state, which onSelectedCountChanged keeps
            // in step with the count.
            adapter.setAllSelected(!v.isSelected());
        } else if (v.getId() == R.id.select_complete) {
            if (adapter.getSelector().getSelected().isEmpty()) {
                ToastUtils.show(this, getString(R.string.selected_picture));
                return;
            }
            // Only after a successful move does the screen hide a new album, open the album,
            // broadcast completion and finish; a failed move shows an error and keeps the
            // selection.
            if (MediaRepository.getInstance().moveImagesToFolder(adapter.getSelector().getSelected(), albumName)) {
                // The plural message is used above one image; for example, moving 3 images picks
                // move_to_folder_finishs with 3, and moving 1 picks move_to_folder_finish.
                ToastUtils.show(this, getString(adapter.getSelector().getSelected().size() > 1 ? R.string.move_to_folder_finishs : R.string.move_to_folder_finish, adapter.getSelector().getSelected().size()));
                if (isNewAlbum) {
                    MediaRepository.getInstance().hideAlbum(albumName);
                }
                AlbumPrivacyActivity.start(AddSelectPrivacyActivity.this, albumName);
                EventBus.getInstance().post(new MoveCompleteEvent());
                finish();
            } else {
                ToastUtils.show(this, R.string.save_error);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter is released before the base class tears the screen down.
        clearAdapter();
        super.onDestroy();
    }

    @Subscribe()
    public void onLockPrivate(LockPrivateEvent event) {
        showLockIfNeeded();
    }

    @Override
    public void run() {
        // 加载所有图片
        final List<ImageGroupEntity> groups = AlbumHelper.groupImagesBySetting(MediaRepository.getInstance().getImages(true));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPictures(groups);
            }
        });
    }

    @Override
    protected void onContentReady(View contentView, Bundle savedInstanceState) {
        super.onContentReady(contentView, savedInstanceState);

        View titleView = getLayoutInflater().inflate(R.layout.layout_add_select_title, null);
        selectAllView = titleView.findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this);
        selectCompleteView = titleView.findViewById(R.id.select_complete);
        selectCompleteView.setOnClickListener(this);
        countText = titleView.findViewById(R.id.select_count);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        toolbarLayout.addCustomView(titleView, params);
        slidingSelectLayout = findViewById(R.id.sliding_select_layout);
        recyclerView = findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.empty_view);
        // Must come after recyclerView, slidingSelectLayout and emptyView are bound, because
        // setupContent and showPictures use them.
        setupContent();
    }

}
