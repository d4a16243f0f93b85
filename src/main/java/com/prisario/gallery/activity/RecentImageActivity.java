/*
 * Shows recently added images in a selectable grid with a bottom action bar for the selection.
 * onContentReady finds the views and calls setupRecyclerView, which builds a GridLayoutManager
 * from AppConfig.imageColumn, creates the adapter once with this as its selection listener, and
 * calls executeInBackground. The list comes from prepareBackgroundData and reaches the adapter in
 * applyBackgroundData. Menu clicks write column and date-view settings to AppConfig and AppPrefs
 * and post events that the @Subscribe handlers here receive: data and date-view events call
 * executeInBackground, and column events change the span count.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;

import app.gallery.adapter.ImageGridAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelector;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ClickGuard;
import app.gallery.main.module.data.DataManager;
import app.gallery.event.EventBus;
import app.gallery.event.ColumnsChangeEvent2;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.DateViewChangeEvent;
import app.gallery.menu.ColumnsMenu;
import app.gallery.menu.MenuItem2;
import app.gallery.menu.MenuItemFactory;
import app.gallery.menu.MoreMenuPopup;
import app.theme.Theme;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import org.greenrobot.eventbus.Subscribe;

public class RecentImageActivity extends BaseImageActivity implements ImageSelector.SelectionListener {
    private GalleryRecyclerView recyclerView;
    private SlidingSelectLayout slidingSelectLayout;
    private ImageGridAdapter adapter;
    private View emptyView;
    /**
     * Replaced on every setupLayoutManager call; onColumnsChange null-checks it.
     */
    private GridLayoutManager layoutManager;

    private void setupRecyclerView() {
        setupLayoutManager();
        // The adapter is built only on the first call, so its listener and sliding-select link are
        // set once.
        if (adapter == null) {
            adapter = new ImageGridAdapter(this, null);
            adapter.setSlidingSelectLayout(slidingSelectLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().setListener(this);
        }
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, adapter));
        executeInBackground();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecentImageActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu click falls through to default handling.
        if (item.getItemId() == R.id.menu_camere) {
            requestCameraPermission();
        } else if (item.getItemId() == R.id.menu_more) {
            View anchor = toolbarLayout.getView().findViewById(R.id.menu_more);
            // If the toolbar view holds no menu_more view, no popup is shown.
            if (anchor != null) {
                new MoreMenuPopup(this, this).show(anchor);
            }
        }
        return true;
    }

    @Override
    public void onSelectedCountChanged(int selectedCount) {
        selectCountView.setText(getString(R.string.selected_count, selectedCount));
        // Select-all shows checked only when the count equals the image count, for example 12 of
        // 12; with no images, 0 equals 0 and it is checked too.
        setSelectAllChecked(selectedCount == adapter.getImageCount());
        // getMenuItems reads collected to choose between the collection and remove-collection
        // entries.
        collected = adapter.getSelector().isAllCollected();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Entering select mode makes the bottom bar visible and slides it in; leaving starts the
        // out animation without changing visibility here.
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
        // The counter resets to 0 on both entering and leaving select mode.
        resetSelectedCount();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops a second inflate from adding the camera and more items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        Theme theme = ThemeManager.getInstance().getTheme();
        Drawable drawable = menu.findItem(R.id.menu_camere).getIcon();
        // The LightingColorFilter multiplies the icon colours by the theme hint colour and adds 1,
        // tinting the existing drawable before it is set back.
        drawable.setColorFilter(new LightingColorFilter(theme.getHintColor(), 1));
        menu.findItem(R.id.menu_camere).setIcon(drawable);
        drawable = menu.findItem(R.id.menu_more).getIcon();
        drawable.setColorFilter(new LightingColorFilter(theme.getHintColor(), 1));
        menu.findItem(R.id.menu_more).setIcon(drawable);
        return true;
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 event) {
        if (layoutManager != null) {
            // Only the span count changes; the manager, adapter and decorations stay in place.
            layoutManager.setSpanCount(AppConfig.imageColumn);
        }
    }


    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // Both DataChangeEvent types trigger the same reload.
        executeInBackground();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        executeInBackground();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent event) {
        executeInBackground();
    }


    private void setSelectAllChecked(boolean checked) {
        selectAllView.setSelected(checked);
    }

    private void resetSelectedCount() {
        selectCountView.setText(getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
    }

    private void setupLayoutManager() {
        layoutManager = new GridLayoutManager(this, AppConfig.imageColumn);
        recyclerView.setLayoutManager(layoutManager);
        // The lookup reads getSpanCount on each call, so headers follow later setSpanCount
        // changes: with 4 columns a header takes 4 spans and an image takes 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header rows span all columns
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        List<ImageEntity> images = adapter.getSelector().getSelected();
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.copy_to));
        items.add(MenuItem2.create(R.string.move_to));
        // Collage is listed only when containsOnlyVideos returns false for the selection.
        if (!AlbumHelper.containsOnlyVideos(images)) {
            items.add(MenuItem2.create(R.string.collage));
        }
        items.add(MenuItem2.create(collected ? R.string.remove_collection : R.string.collection));
        items.add(MenuItem2.create(R.string.main_exif));
        return items;
    }

    @Override
    public List<MenuItem2> getPopupMenuItems() {
        return MenuItemFactory.createHeaderMenuItems();
    }

    @Override
    public List<MenuItem2> getSideMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.select));
        // createMenu entries open ColumnsMenu popups in onMenuItemClick, type 1 for columns and
        // type 2 for date view.
        list.add(MenuItem2.createMenu(R.string.display_columns));
        list.add(MenuItem2.createMenu(R.string.date_view));
        list.add(MenuItem2.create(R.string.collage));
        list.add(MenuItem2.create(R.string.play_slide_show));
        list.add(MenuItem2.create(R.string.setting));
        return list;
    }

    @Override
    public List<MenuItem2> getFooterMenuItems() {
        return MenuItemFactory.createDateViewMenuItems();
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getTitleRes() == R.string.select) {
            // Select mode needs at least one image; otherwise the not_play_slide toast is shown
            // instead.
            if (adapter.getImages().size() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
                return;
            }
            adapter.enterSelectMode();
        } else if (item.getTitleRes() == R.string.display_columns) {
            new ColumnsMenu(this, 1, this).show(anchor);
        } else if (item.getTitleRes() == R.string.date_view) {
            new ColumnsMenu(this, 2, this).show(anchor);
        } else if (item.getTitleRes() == 2) {
            if (AppConfig.imageColumn == 2) {
                return;
            }
            AppPrefs.getInstance().setImageColumn(2);
            EventBus.getInstance().post(new ColumnsChangeEvent2());
        } else if (item.getTitleRes() == 3) {
            if (AppConfig.imageColumn == 3) {
                return;
            }
            AppPrefs.getInstance().setImageColumn(3);
            EventBus.getInstance().post(new ColumnsChangeEvent2());
        } else if (item.getTitleRes() == 4) {
            if (AppConfig.imageColumn == 4) {
                return;
            }
            AppPrefs.getInstance().setImageColumn(4);
            EventBus.getInstance().post(new ColumnsChangeEvent2());
        } else if (item.getTitleRes() == 5) {
            if (AppConfig.imageColumn == 5) {
                return;
            }
            AppPrefs.getInstance().setImageColumn(5);
            EventBus.getInstance().post(new ColumnsChangeEvent2());
        } else if (item.getTitleRes() == R.string.date_view_day) {
            // Day view stores the type, posts DateViewChangeEvent, restores imageColumn from the
            // saved preference, sets the auto column to 0 and posts a column event so the span
            // count follows.
            if (AppConfig.dateViewType == AppConfig.dateViewDay) {
                return;
            }
            AppConfig.dateViewType = AppConfig.dateViewDay;
            AppPrefs.getInstance().setDateViewType(AppConfig.dateViewType);
            EventBus.getInstance().post(new DateViewChangeEvent());
            AppConfig.imageColumn = AppPrefs.getInstance().getImageColumn();
            AppPrefs.getInstance().setImageAutoColumn(0);
            EventBus.getInstance().post(new ColumnsChangeEvent2());
        } else if (item.getTitleRes() == R.string.date_view_month) {
            if (AppConfig.dateViewType == AppConfig.dateViewMonth) {
                return;
            }
            // Month view forces 5 columns in AppConfig and records 5 as the auto column before
            // posting the column event.
            AppConfig.dateViewType = AppConfig.dateViewMonth;
            AppPrefs.getInstance().setDateViewType(AppConfig.dateViewType);
            EventBus.getInstance().post(new DateViewChangeEvent());
            AppConfig.imageColumn = 5;
            AppPrefs.getInstance().setImageAutoColumn(5);
            EventBus.getInstance().post(new ColumnsChangeEvent2());
        } else if (item.getTitleRes() == R.string.play_slide_show) {
            // A slideshow needs at least one image; otherwise a toast is shown.
            if (adapter.getImages().size() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
                return;
            }
            PhotoPreviewActivity.startSlideFromList(this, adapter.getImages(), null);
        } else {
            // Any other title is handled by the base activity.
            super.onMenuItemClick(item, anchor);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_bottom;
    }

    @Override
    protected void onContentReady(View contentView, @Nullable Bundle savedInstanceState) {
        super.onContentReady(contentView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.recent));
        slidingSelectLayout = findViewById(R.id.sliding_select_layout);
        recyclerView = findViewById(R.id.recyclerview);
        // A fixed SpacingDecoration(2) is added here, and setupRecyclerView adds the adapter-based
        // GridSpacingDecoration.
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        // The grid starts hidden; the empty view is attached only in applyBackgroundData.
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        setupRecyclerView();
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard treats as too fast are dropped before the base handler sees them.
        if (ClickGuard.isFastClick()) {
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, and ends the activity only when not selecting.
        if (!adapter.getSelector().isSelectMode()) {
            AndroidUtil.end(this);
        } else {
            adapter.exitSelectMode();
        }
    }

    public void selectAll() {
        adapter.setAllSelected(true);
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Override
    protected void setAllSelected(boolean allSelected) {
        adapter.setAllSelected(allSelected);
    }

    @Override
    protected List<ImageEntity> getSelectedImages() {
        // A new list is returned, so later selection changes do not alter it.
        return new ArrayList<>(adapter.getSelector().getSelected());
    }

    @Override
    protected void bindViews() {
        // Hide, share, delete and more are wired to this activity; unhide and set-as are hidden.
        bottomOperationContainer.findViewById(R.id.bottom_menu_hide).setOnClickListener(this);
        bottomOperationContainer.findViewById(R.id.bottom_menu_unhide).setVisibility(View.GONE);
        bottomOperationContainer.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        bottomOperationContainer.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        bottomOperationContainer.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        bottomOperationContainer.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
    }

    @Override
    protected Object prepareBackgroundData() {
        // Recent images are fetched for the current AppConfig.dataType.
        return DataManager.getInstance().getRecentImages(AppConfig.dataType);
    }

    @Override
    protected void applyBackgroundData(Object data) {
        // The cast is unchecked and relies on prepareBackgroundData returning a List of
        // ImageEntity.
        List<ImageEntity> list = (List<ImageEntity>) data;
        adapter.setImages(list);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    protected void onShare() {
        ShareActivity.start(this, adapter.getImages(), adapter.getSelector());
    }

    @Override
    protected void refreshData() {
        // Only leaves select mode; reloading is left to executeInBackground.
        if (adapter.getSelector().isSelectMode()) {
            adapter.exitSelectMode();
        }
    }
}
