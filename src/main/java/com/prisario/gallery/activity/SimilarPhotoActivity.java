/*
 * Shows groups of similar photos passed in through TempDataStore under "group_entity" and keeps
 * the grid in selection mode for acting on copies. interceptCreate copies the stored list or
 * finishes when none exists. onContentReady binds views and calls setupContent, which installs the
 * GalleryAdapter and calls executeInBackground. prepareBackgroundData drops images whose files are
 * gone, renumbers the groups and stores them again. applyBackgroundData casts that returned list
 * back, gives it to the adapter and enters or leaves select mode depending on whether any group
 * remains.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import app.gallery.imageops.FileUtils;

import app.core.gallery.adapter.GalleryAdapter;
import app.dialog.ConfirmDialog;
import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelector;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.menu.MenuItem2;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.TempDataStore;
import org.greenrobot.eventbus.Subscribe;
import photo.view.hd.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered on the adapter's selector in setupContent, so count and mode changes arrive through
 * onSelectedCountChanged and onSelectModeChanged.
 */
public class SimilarPhotoActivity extends BaseImageActivity implements ImageSelector.SelectionListener {
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView galleryRecycler;
    private GalleryAdapter adapter;
    private GridLayoutManager gridManager;
    private List<ImageGroupEntity> groups;
    private View emptyView;
    private ConfirmDialog exitDialog;
    private LottieAnimationView loadingAnimView;

    /**
     * The span lookup reads adapter only during layout, after it is assigned below. The adapter
     * and listener are created once.
     */
    private void setupContent() {
        setupLayoutManager();
        if (adapter == null) {
            adapter = new GalleryAdapter(this);
            adapter.setSlidingSelectLayout(selectLayout);
            galleryRecycler.setAdapter(adapter);
            adapter.getSelector().setListener(this);
        }
        galleryRecycler.addItemDecoration(new GridSpacingDecoration(this, adapter));
        executeInBackground();
    }

    /**
     * Stores the caller's list as is; interceptCreate makes the copy.
     */
    public static void start(Context context, List<ImageGroupEntity> groups) {
        Intent intent = new Intent(context, SimilarPhotoActivity.class);
        TempDataStore.put("group_entity", groups);
        context.startActivity(intent);
    }

    private void setSelectButtonState(boolean allSelected) {
        selectAllView.setSelected(allSelected);
    }

    /**
     * Headers span the full row and photos one column each; with imageColumn 4, a header takes 4
     * spans and each photo 1.
     */
    private void setupLayoutManager() {
        gridManager = new GridLayoutManager(this, AppConfig.imageColumn);
        galleryRecycler.setLayoutManager(gridManager);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? gridManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Collage is left out when the selection is only videos. The set-as-photo entry appears only
     * for exactly one item that is neither video nor GIF. The collection label follows collected.
     */
    @Override
    public List<MenuItem2> getMenuItems() {
        List<ImageEntity> selectedImages = adapter.getSelector().getSelected();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.copy_to));
        menuItems.add(MenuItem2.create(R.string.move_to));
        if (!AlbumHelper.containsOnlyVideos(selectedImages)) {
            menuItems.add(MenuItem2.create(R.string.collage));
        }
        menuItems.add(MenuItem2.create(collected ? R.string.remove_collection : R.string.collection));
        if (selectedImages.size() == 1 && !AlbumHelper.containsVideoOrGif(selectedImages)) {
            menuItems.add(MenuItem2.create(R.string.set_up_photos));
        }
        menuItems.add(MenuItem2.create(R.string.main_exif));
        return menuItems;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_bottom;
    }

    /**
     * Returning true stops creation when nothing was stored. Only the outer list is copied; the
     * group objects and their image lists stay shared.
     */
    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        List<ImageGroupEntity> data = (List<ImageGroupEntity>) TempDataStore.get("group_entity", false);
        if (data == null) {
            finish();
            return true;
        }
        this.groups = new ArrayList<>(data);
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public boolean isOperationEnabled() {
        return false;
    }

    @Override
    public void clearSelection() {
        adapter.cancelSelection();
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Override
    protected void setAllSelected(boolean isAll) {
        adapter.selectAll(isAll);
    }

    /**
     * Select-all shows as on only when every image is selected; collected is refreshed so the next
     * menu shows the right label.
     */
    @Override
    public void onSelectedCountChanged(int count) {
        selectCountView.setText(getString(R.string.selected_count, count));
        setSelectButtonState(count == adapter.getImageCount());
        collected = adapter.getSelector().isAllCollected();
    }

    /**
     * Each mode change resets the count label to 0 and clears select-all; the bottom bar animates
     * in or out.
     */
    @Override
    public void onSelectModeChanged(boolean selectMode) {
        selectCountView.setText(getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
        if (selectMode) {
            titleSwitcher.setDisplayedChild(1);
            bottomOperationContainer.clearAnimation();
            bottomOperationContainer.setVisibility(View.VISIBLE);
            bottomOperationContainer.startAnimation(popupInAnimation);
        } else {
            titleSwitcher.setDisplayedChild(0);
            bottomOperationContainer.clearAnimation();
            bottomOperationContainer.startAnimation(popupOutAnimation);
        }
    }

    @Override
    protected List<ImageEntity> getSelectedImages() {
        // Copied so later selection changes do not alter the list handed out.
        return new ArrayList<>(adapter.getSelector().getSelected());
    }

    @Override
    protected void bindViews() {
        // Hide, share, delete and more are routed to onClick; unhide and set-as are hidden.
        bottomOperationContainer.findViewById(R.id.bottom_menu_hide).setOnClickListener(this);
        bottomOperationContainer.findViewById(R.id.bottom_menu_unhide).setVisibility(View.GONE);
        bottomOperationContainer.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        bottomOperationContainer.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        bottomOperationContainer.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        bottomOperationContainer.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
    }

    /**
     * After a removal j is stepped back so the element shifted into slot j is checked. When a
     * group empties it is removed, i is stepped back and the inner loop breaks, so the group that
     * moved into slot i is visited next. For example, group 0 holding two missing files loses
     * both, is removed, and former group 1 is checked at index 0. An image counts as missing when
     * its size string is empty or its file does not exist.
     */
    @Override
    protected Object prepareBackgroundData() {
        try {
            // Drop images whose files are gone, and groups left empty by that.
            for (int i = 0; i < groups.size(); i++) {
                for (int j = 0; j < groups.get(i).getImages().size(); j++) {
                    String path = groups.get(i).getImages().get(j).getPath();
                    String size = FileUtils.getFileSize(path, true);
                    if (TextUtils.isEmpty(size) || !(new File(path).exists())) {
                        groups.get(i).getImages().remove(j);
                        j--;
                        if (groups.get(i).getImages().size() <= 0) {
                            groups.remove(i);
                            i--;
                            break;
                        }
                    }
                }
            }
            // Titles are renumbered from 1 after pruning, so they have no gaps.
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).setTitle(getString(R.string.set_index, i + 1));
            }
        } catch (Exception e) {
        }
        // Writing the pruned list back means a later interceptCreate reads it instead of the stale
        // one. An exception midway still stores and returns whatever was pruned.
        TempDataStore.put("group_entity", groups);
        return groups;
    }

    @Override
    protected void applyBackgroundData(Object data) {
        List<ImageGroupEntity> groups = (List<ImageGroupEntity>) data;
        adapter.setGroups(groups);
        selectCountView.setText(getString(R.string.selected_count, adapter.getSelector().getSelected().size()));
        galleryRecycler.setEmptyView(emptyView);
        // Select mode is this screen's normal state while groups remain and is left once none do.
        if (groups.isEmpty() && adapter.getSelector().isSelectMode()) {
            adapter.exitSelectMode();
        } else if (!groups.isEmpty() && !adapter.getSelector().isSelectMode()) {
            adapter.enterSelectMode();
        }
        loadingAnimView.cancelAnimation();
        loadingAnimView.setVisibility(View.GONE);
    }

    @Override
    protected void onShare() {
        // Passes every image and the live selector; ShareActivity.start enforces the 150-item
        // limit.
        ShareActivity.start(this, adapter.getAllImages(), adapter.getSelector());
    }

    @Override
    protected void refreshData() {
    }

    /**
     * Back always asks for confirmation. The dialog is built once and reused, and confirming
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this, getString(R.string.exit), getString(R.string.exit_similar), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        exitDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Repeated fast taps are dropped before the base class handles them.
        if (ClickGuard.isFastClick()) {
            return;
        }
        super.onClick(view);
    }

    /**
     * Refreshes collected before reloading, so the menu label matches after another screen changes
     * the data.
     */
    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        if (adapter != null && adapter.getSelector() != null) {
            collected = adapter.getSelector().isAllCollected();
        }
        executeInBackground();
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.similar_photos));
        selectLayout = findViewById(R.id.sliding_select_layout);
        galleryRecycler = findViewById(R.id.recyclerview);
        galleryRecycler.addItemDecoration(new SpacingDecoration(2));
        // The grid stays hidden and the loading animation plays until applyBackgroundData stops
        // it.
        galleryRecycler.setVisibility(View.GONE);
        loadingAnimView = findViewById(R.id.load_anim_view);
        loadingAnimView.setVisibility(View.VISIBLE);
        loadingAnimView.playAnimation();
        emptyView = findViewById(R.id.empty_view);
        ((TextView) emptyView.findViewById(R.id.empty_message)).setText(getString(R.string.similar_photo_no_items));
        emptyView.findViewById(R.id.empty_message_info).setVisibility(View.GONE);
        setupContent();
    }
}
