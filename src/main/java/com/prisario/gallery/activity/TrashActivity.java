/*
 * Lists the images in the trash as a grid and lets the user select, restore or permanently delete
 * them, from a side menu or from a bottom bar shown in select mode. The list is loaded through
 * executeInBackground: prepareBackgroundData reads the trash images from MediaRepository, and
 * applyBackgroundData gives them to the adapter. Reloads happen after a successful delete, on
 * either data-change event, and on resume when the trash time setting has changed. The adapter's
 * selector reports count and mode changes back to this activity, which updates the title switcher,
 * the count text and the bottom bar.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;

import lib.app.gallery.adapter.TrashAdapter;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.EventBus;
import app.gallery.data.MediaRepository;
import app.gallery.menu.MenuItem2;
import app.gallery.menu.MoreMenuPopup;
import app.gallery.album.ImageSelector;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.ImageActions;
import app.theme.Theme;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import org.greenrobot.eventbus.Subscribe;

public class TrashActivity extends BaseImageActivity implements ImageSelector.SelectionListener {
    private GalleryRecyclerView recyclerView;
    private SlidingSelectLayout slidingSelectLayout;
    private GridLayoutManager layoutManager;
    private TrashAdapter adapter;
    private View emptyView;
    private TextView autoClearText;
    /**
     * The trash time last loaded with; onResume compares it to AppConfig.trashTime to find out
     * that the setting changed while this screen was hidden.
     */
    private int autoClearDays;

    private void setupList() {
        // The layout manager is rebuilt with the current column count on every call, but the
        // adapter is built only once, so the sliding layout and the selection listener are wired a
        // single time.
        layoutManager = new GridLayoutManager(this, AppConfig.imageColumn);
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new TrashAdapter(this);
            adapter.setSlidingSelectLayout(slidingSelectLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().setListener(this);
        }
        executeInBackground();
    }


    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, TrashActivity.class));
    }

    private void setSelectedState(boolean selected) {
        selectAllView.setSelected(selected);
    }

    private void resetSelectionText() {
        selectCountView.setText(getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tarsh;
    }

    @Override
    public List<MenuItem2> getSideMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        MenuItem2 select = MenuItem2.create(R.string.select);
        list.add(select);
        MenuItem2 restore = MenuItem2.create(R.string.main_restore);
        list.add(restore);
        MenuItem2 empty = MenuItem2.create(R.string.trash_empty);
        list.add(empty);
        // While the adapter is still null, every item stays enabled; once a loaded list is empty,
        // select, restore and empty are disabled and only setting stays usable.
        if (adapter != null && adapter.getImages().isEmpty()) {
            select.setEnabled(false);
            restore.setEnabled(false);
            empty.setEnabled(false);
        }
        MenuItem2 setting = MenuItem2.create(R.string.setting);
        list.add(setting);
        return list;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View menuItemView) {
        if (item.getTitleRes() == R.string.select) {
            if (adapter.getImages().size() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
                return;
            }
            adapter.enterSelectMode();
        } else if (item.getTitleRes() == R.string.main_restore) {
            // Restoring from the side menu takes every image in the trash, not just a selection,
            // and passes no finish listener.
            ArrayList<ImageEntity> restoreImages = new ArrayList<>(adapter.getImages());
            if (adapter.getImages().size() == 0) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            ImageActions.restoreImages(this, restoreImages, null);
        } else if (item.getTitleRes() == R.string.trash_empty) {
            // Emptying passes the adapter's own list, not a copy; on success the list is loaded
            // again and DataChangeEvent2 is posted for other listeners.
            final List<ImageEntity> list = adapter.getImages();
            if (list.isEmpty()) {
                ToastUtils.show(this, R.string.not_play_slide);
                return;
            }
            ImageActions.showDeleteConfirm(this, list, new ImageActions.OnFinishListener() {
                @Override
                public void onFinished(boolean success) {
                    if (success) {
                        executeInBackground();
                        EventBus.getDefault().post(DataChangeEvent2.create(0));
                    }
                }
            });
        } else if (item.getTitleRes() == R.string.setting) {
            SettingActivity.startSettingActivity(this);
        }
    }

    @Override
    public void clearSelection() {
        adapter.setAllSelected(false);
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Override
    protected void setAllSelected(boolean value) {
        adapter.setAllSelected(value);
    }

    @Override
    public void onSelectedCountChanged(int count) {
        selectCountView.setText(getString(R.string.selected_count, count));
        // Select-all shows as checked only when every item is selected, for example 5 of 5.
        setSelectedState(count == adapter.getItemCount());
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Entering select mode makes the bottom bar visible and plays the in animation; leaving
        // only plays the out animation and returns the title to its first child. Both cases reset
        // the count text to 0.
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
        resetSelectionText();
    }

    @Override
    protected void bindViews() {
        // Both bottom bar buttons go to this activity's onClick, which tells them apart by id.
        bottomOperationContainer.findViewById(R.id.bottom_trash_menu_delete).setOnClickListener(this);
        bottomOperationContainer.findViewById(R.id.bottom_trash_menu_restore).setOnClickListener(this);
    }

    @Override
    protected Object prepareBackgroundData() {
        return MediaRepository.getInstance().getTrashImages();
    }

    @Override
    protected void applyBackgroundData(Object result) {
        // The cast holds because prepareBackgroundData returns the list from getTrashImages.
        List<ImageEntity> list = (List<ImageEntity>) result;
        // Items kept past the trash time go for good; the list loads again once they are gone.
        ImageActions.recycleExpired(this, list);
        adapter.setImages(list);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    protected void refreshData() {
        // A refresh leaves select mode, so no selection stays on items that the reload may have
        // removed.
        if (adapter.getSelector().isSelectMode()) {
            adapter.exitSelectMode();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves select mode; the next one closes the screen.
        if (adapter.getSelector().isSelectMode()) {
            adapter.exitSelectMode();
            return;
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before anything runs, including the base class handling.
        if (ClickGuard.isFastClick()) return;
        super.onClick(v);
        if (v.getId() == R.id.bottom_trash_menu_delete) {
            // The selection is copied so that later changes to the selector do not alter the list
            // being deleted.
            final List<ImageEntity> list = new ArrayList<>(adapter.getSelector().getSelected());
            if (list.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            ImageActions.showDeleteConfirm(this, list, new ImageActions.OnFinishListener() {
                @Override
                public void onFinished(boolean success) {
                    if (success) {
                        adapter.exitSelectMode();
                        executeInBackground();
                        EventBus.getDefault().post(DataChangeEvent2.create(0));
                    }
                }
            });
        } else if (v.getId() == R.id.bottom_trash_menu_restore) {
            final List<ImageEntity> list = new ArrayList<>(adapter.getSelector().getSelected());
            if (list.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            // A successful restore only leaves select mode; unlike delete, nothing is reloaded or
            // posted here.
            ImageActions.restoreImages(this, list, new ImageActions.OnFinishListener() {
                @Override
                public void onFinished(boolean success) {
                    if (success) {
                        adapter.exitSelectMode();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_more, menu);
        Theme theme = ThemeManager.getInstance().getTheme();

        Drawable moreIcon = menu.findItem(R.id.menu_more).getIcon();
        // LightingColorFilter multiplies by the theme's hint color and adds 1, tinting the more
        // icon toward that color.
        moreIcon.setColorFilter(new LightingColorFilter(theme.getHintColor(), 1));
        menu.findItem(R.id.menu_more).setIcon(moreIcon);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Either data-change event type triggers a full reload of the trash list.
     */
    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        executeInBackground();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        executeInBackground();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_more) {
            View anchorView = toolbarLayout.getView().findViewById(R.id.menu_more);
            // The popup opens only if the more button can be found in the toolbar; every options
            // item is reported as handled.
            if (anchorView != null) new MoreMenuPopup(TrashActivity.this, this).show(anchorView);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the trash time changed in settings, for example from 30 to 7, the list is loaded
        // again, so applyBackgroundData applies the new limit. The adapter check skips this before
        // setupList has run.
        if (adapter != null && autoClearDays != AppConfig.trashTime) {
            autoClearDays = AppConfig.trashTime;
            executeInBackground();
        }
        // The notice is refreshed on each resume so that it always shows the current trash time.
        autoClearText.setText(getString(R.string.trash_auto_clear_msg, AppConfig.trashTime));
    }

    @Override
    protected void onContentReady(View contentView, Bundle savedInstanceState) {
        super.onContentReady(contentView, savedInstanceState);
        autoClearDays = AppConfig.trashTime;
        toolbarLayout.setTitle(getString(R.string.trash));
        autoClearText = findViewById(R.id.trash_auto_clear_tag);
        autoClearText.setText(getString(R.string.trash_auto_clear_msg, AppConfig.trashTime));
        slidingSelectLayout = findViewById(R.id.sliding_select_layout);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        // The grid starts hidden; applyBackgroundData sets the empty view only after the first
        // load.
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        ClickGuard.bindEmptyView(emptyView, new GroupEntity(13, getString(R.string.trash)));
        setupList();
    }
}
