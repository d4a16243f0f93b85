/*
 * Shows one privacy album's images, named by the "album_name" extra, through a replaceable page
 * object chosen from the saved view-as preference. Menu clicks either open other screens or store
 * a preference and post an event. The @Subscribe handlers then reload the page, refresh its
 * columns or rebuild it, so a preference change reaches the view through the event and not by a
 * direct call. The page reports selection changes through the SelectionListener callbacks, which
 * swap the title, animate the bottom bar and keep the count and select-all state current.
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

import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelector;
import app.gallery.album2.BasePrivacyPage;
import app.gallery.album2.PrivacyAlbumPage;
import app.gallery.album2.PrivacyAlbumPage2;
import app.gallery.data.MediaRepository;
import lib.app.gallery.data.event.CancelLockEvent;
import app.gallery.event.ColumnsChangeEvent2;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.DateViewChangeEvent;
import app.gallery.event.EventBus;
import app.gallery.event.ExitAlbumEvent;
import lib.app.gallery.data.event.LockPrivateEvent;
import app.gallery.event.MoveCompleteEvent;
import app.gallery.event.PrivacySortEvent;
import app.gallery.event.PrivacyViewAsEvent;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.ImageActions;
import app.gallery.loader.MediaLoader;
import app.gallery.menu.ColumnsMenu;
import app.gallery.menu.MenuItem2;
import app.gallery.menu.MenuItemFactory;
import app.gallery.menu.MoreMenuPopup;
import app.theme.Theme;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class AlbumPrivacyActivity extends BaseImageActivity implements ImageSelector.SelectionListener {

    /**
     * The current page; rebuildPresenter releases it and replaces it, so other methods must read
     * it fresh instead of caching it.
     */
    private BasePrivacyPage presenter;
    /**
     * Set once in onContentReady from the launch extra and passed to every page built afterwards.
     */
    private String albumName;

    /**
     * Puts the album name under the "album_name" extra, which onContentReady reads back as both
     * the toolbar title and the page's album.
     */
    public static void start(Context context, String albumName) {
        Intent intent = new Intent(context, AlbumPrivacyActivity.class);
        intent.putExtra("album_name", albumName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_privacy;
    }

    @Override
    protected void onContentReady(View root, Bundle savedInstanceState) {
        super.onContentReady(root, savedInstanceState);
        // The name must be read before rebuildPresenter runs, because the page constructors take
        // it.
        albumName = getIntent().getStringExtra("album_name");
        toolbarLayout.setTitle(albumName);
        rebuildPresenter();
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    /**
     * A PrivacyAlbumPage is built for the grid preference and a PrivacyAlbumPage2 for any other
     * value, so switching from grid to list swaps the page class. The old page is released before
     * its replacement is attached to mainContainer. Calls from onContentReady and
     * onPrivacyViewAsChange come through here.
     */
    public void rebuildPresenter() {
        if (presenter != null) {
            presenter.release();
        }
        presenter = AppPrefs.getInstance().getPrivacyViewAs() == AppConfig.VIEW_AS_GRID
                ? new PrivacyAlbumPage(this, albumName)
                : new PrivacyAlbumPage2(this, albumName);
        presenter.attachTo(mainContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 or 3 with RESULT_OK, or 1 with any result, release the shared
        // MediaLoader. Codes 6 or 8 with RESULT_OK leave selection mode. Any other code or result
        // does nothing here.
        if ((requestCode == 3 || requestCode == 2) && resultCode == RESULT_OK) {
            MediaLoader.getInstance().release();
        } else if (requestCode == 1) {
            MediaLoader.getInstance().release();
        } else if ((requestCode == 6 || requestCode == 8) && resultCode == RESULT_OK) {
            presenter.onExitSelection();
        }
    }

    @Subscribe
    public void onPrivacyViewAsChange(PrivacyViewAsEvent event) {
        rebuildPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first, so a repeated call does not add the inflated items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        Theme theme = ThemeManager.getInstance().getTheme();
        Drawable drawable = menu.findItem(R.id.menu_camere).getIcon();
        // The LightingColorFilter multiplies each icon channel by the theme's hint color and adds
        // 1, tinting the camera icon to match the theme. The same is done for the more icon below.
        drawable.setColorFilter(new LightingColorFilter(theme.getHintColor(), 1));
        menu.findItem(R.id.menu_camere).setIcon(drawable);
        drawable = menu.findItem(R.id.menu_more).getIcon();
        drawable.setColorFilter(new LightingColorFilter(theme.getHintColor(), 1));
        menu.findItem(R.id.menu_more).setIcon(drawable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_camere) {
            requestCameraPermission();
        } else if (item.getItemId() == R.id.menu_more) {
            // The popup is anchored to the toolbar's rendered more view. If that view is not
            // found, nothing is shown, though the event is still reported as handled.
            View anchor = toolbarLayout.getView().findViewById(R.id.menu_more);
            if (anchor != null) {
                MoreMenuPopup moreMenuPopup = new MoreMenuPopup(this, this);
                moreMenuPopup.show(anchor);
            }
        }
        return true;
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 event) {
        if (presenter != null) {
            presenter.onColumnsRefresh();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        // reloadData is used for data, sort, date-view and move events alike, while column changes
        // go through onColumnsRefresh and view-as changes rebuild the whole page.
        presenter.reloadData();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        showLockIfNeeded();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        // Cancelling the lock closes this screen rather than showing the album.
        finish();
    }

    @Override
    protected List<ImageEntity> getSelectedImages() {
        // A new list is returned, so changes the caller makes to it do not alter the page's own
        // selection list.
        return new ArrayList<>(presenter.getSelectedImages());
    }

    @Override
    protected void setAllSelected(boolean selected) {
        presenter.setSelectAll(selected);
    }

    @Subscribe
    public void onPrivacySortChange(PrivacySortEvent event) {
        presenter.reloadData();
    }

    /**
     * Entering selection shows title child 1 and slides the bottom bar in; leaving shows child 0
     * and starts the out animation. clearAnimation first stops any half-run animation from the
     * previous switch. The count and select-all state are reset both ways.
     */
    @Override
    public void onSelectModeChanged(boolean selecting) {
        if (selecting) {
            titleSwitcher.setDisplayedChild(1);
            bottomOperationContainer.clearAnimation();
            bottomOperationContainer.setVisibility(View.VISIBLE);
            bottomOperationContainer.startAnimation(popupInAnimation);
        } else {
            titleSwitcher.setDisplayedChild(0);
            bottomOperationContainer.clearAnimation();
            bottomOperationContainer.startAnimation(popupOutAnimation);
        }
        resetSelectionState();
    }

    @Override
    public void onSelectedCountChanged(int selectedNum) {
        selectCountView.setText(getString(R.string.selected_count, selectedNum));
        // Select-all is highlighted only when every image is selected; for example, 5 of 5 sets it
        // and 4 of 5 clears it.
        setSelectAllState(selectedNum == presenter.getImages().size());
    }

    @Override
    protected void refreshData() {
        // Leaves selection mode only when the page is in it; otherwise the call has no effect.
        if (presenter.getSelectionHolder().isSelectMode()) {
            presenter.onExitSelection();
        }
    }

    @Override
    public void clearSelection() {
        presenter.onDataRefresh();
    }

    private void setSelectAllState(boolean selectAll) {
        selectAllView.setSelected(selectAll);
    }

    private void resetSelectionState() {
        selectCountView.setText(getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent event) {
        presenter.reloadData();
    }

    @Subscribe
    public void onAlbumChange(MoveCompleteEvent event) {
        presenter.reloadData();
    }

    @Subscribe
    public void onExitAlbum(ExitAlbumEvent event) {
        finish();
    }

    @Override
    protected void bindViews() {
        // The hide and set-as buttons are removed from this bar. Unhide, share, delete and more
        // are routed to this activity's onClick, which the ClickGuard check filters.
        bottomOperationContainer.findViewById(R.id.bottom_menu_hide).setVisibility(View.GONE);
        bottomOperationContainer.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        bottomOperationContainer.findViewById(R.id.bottom_menu_unhide).setOnClickListener(this);
        bottomOperationContainer.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        bottomOperationContainer.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        bottomOperationContainer.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
    }

    @Override
    protected void onShare() {
        ShareActivity.start(this, presenter.getImages(), presenter.getSelectionHolder());
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves selection mode; a later press closes the screen through
        // AndroidUtil.end.
        if (presenter.getSelectionHolder().isSelectMode()) {
            presenter.onExitSelection();
            return;
        }
        AndroidUtil.end(this);
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        // Builds three entries in a fixed order: set-as, move to, and remove from folder. All
        // three are handled in onMenuItemClick.
        List<ImageEntity> imageList = presenter.getSelectedImages();
        List<MenuItem2> list = new ArrayList<>();
        MenuItem2 menuItem2 = MenuItem2.create(R.string.set_up_photos);
        // Set-as is disabled when more than one image is selected or when
        // AlbumHelper.containsVideoOrGif returns true for the selection.
        if (imageList.size() > 1 || AlbumHelper.containsVideoOrGif(imageList)) {
            menuItem2.setEnabled(false);
        }
        list.add(menuItem2);
        list.add(MenuItem2.create(R.string.move_to));
        list.add(MenuItem2.create(R.string.remove_from_folder));
        return list;
    }

    @Override
    public List<MenuItem2> getPopupMenuItems() {
        return MenuItemFactory.createPopupMenuItems();
    }

    @Override
    public List<MenuItem2> getSideMenuItems() {
        // The three entries built with createMenu (view as, sort by, display columns) are the ones
        // onMenuItemClick answers by showing a ColumnsMenu instead of acting at once.
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.add_photos));
        list.add(MenuItem2.create(R.string.select));
        list.add(MenuItem2.createMenu(R.string.view_as));
        list.add(MenuItem2.createMenu(R.string.sort_by));
        list.add(MenuItem2.createMenu(R.string.display_columns));
        list.add(MenuItem2.create(R.string.play_slide_show));
        list.add(MenuItem2.create(R.string.security_settings));
        list.add(MenuItem2.create(R.string.setting));
        return list;
    }

    @Override
    public List<MenuItem2> getFooterMenuItems() {
        return MenuItemFactory.createFooterMenuItems();
    }

    @Override
    public List<MenuItem2> getHeaderMenuItems() {
        return MenuItemFactory.createHeaderMenuItems();
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getTitleRes() == R.string.add_photos) {
            // If getImages(true) is empty, a toast is shown instead of opening the picker.
            if (MediaRepository.getInstance().getImages(true).size() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
            } else {
                AddSelectPrivacyActivity.start(this, albumName);
            }
        } else if (item.getTitleRes() == R.string.select) {
            // Entering selection is refused with a toast when the page holds no images.
            if (presenter.getImages().size() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
            } else {
                presenter.onSelectionReset();
            }
        } else if (item.getTitleRes() == R.string.view_as) {
            // The same ColumnsMenu class serves view as, sort by and columns, told apart by the
            // mode numbers 1, 2 and 3.
            ColumnsMenu columnsMenu = new ColumnsMenu(this, 1, this);
            columnsMenu.show(anchor);
        } else if (item.getTitleRes() == R.string.view_as_list) {
            if (AppPrefs.getInstance().getPrivacyViewAs() == AppConfig.VIEW_AS_LIST) {
                return;
            }
            AppPrefs.getInstance().setPrivacyViewAs(AppConfig.VIEW_AS_LIST);
            EventBus.getDefault().post(new PrivacyViewAsEvent());
        } else if (item.getTitleRes() == R.string.view_as_grid) {
            if (AppPrefs.getInstance().getPrivacyViewAs() == AppConfig.VIEW_AS_GRID) {
                return;
            }
            AppPrefs.getInstance().setPrivacyViewAs(AppConfig.VIEW_AS_GRID);
            EventBus.getDefault().post(new PrivacyViewAsEvent());
        } else if (item.getTitleRes() == R.string.sort_by) {
            ColumnsMenu columnsMenu = new ColumnsMenu(this, 2, this);
            columnsMenu.show(anchor);
        } else if (item.getTitleRes() == R.string.sort_by_album) {
            if (AppPrefs.getInstance().getPrivateSortType() == AppConfig.SORT_TYPE_ALBUM) {
                return;
            }
            AppPrefs.getInstance().setPrivateSortType(AppConfig.SORT_TYPE_ALBUM);
            // Both sort branches post a PrivacySortEvent, which onPrivacySortChange answers by
            // reloading the page's data.
            EventBus.getDefault().post(PrivacySortEvent.create());
        } else if (item.getTitleRes() == R.string.sort_by_privacy_time) {
            if (AppPrefs.getInstance().getPrivateSortType() == AppConfig.SORT_TYPE_DATE) {
                return;
            }
            AppPrefs.getInstance().setPrivateSortType(AppConfig.SORT_TYPE_DATE);
            EventBus.getDefault().post(PrivacySortEvent.create());
        } else if (item.getTitleRes() == R.string.display_columns) {
            ColumnsMenu columnsMenu = new ColumnsMenu(this, 3, this);
            columnsMenu.show(anchor);
        } else if (item.getTitleRes() == 2) {
            if (AppConfig.imageColumn == 2) return;
            AppPrefs.getInstance().setImageColumn(2);
            EventBus.getDefault().post(new ColumnsChangeEvent2());
        } else if (item.getTitleRes() == 3) {
            if (AppConfig.imageColumn == 3) return;
            AppPrefs.getInstance().setImageColumn(3);
            EventBus.getDefault().post(new ColumnsChangeEvent2());
        } else if (item.getTitleRes() == 4) {
            if (AppConfig.imageColumn == 4) return;
            AppPrefs.getInstance().setImageColumn(4);
            EventBus.getDefault().post(new ColumnsChangeEvent2());
        } else if (item.getTitleRes() == 5) {
            if (AppConfig.imageColumn == 5) return;
            AppPrefs.getInstance().setImageColumn(5);
            EventBus.getDefault().post(new ColumnsChangeEvent2());
        } else if (item.getTitleRes() == R.string.play_slide_show) {
            // The slide show starts from the page's full image list, not the selection, and is
            // refused with a toast when that list is empty.
            if (presenter.getImages().size() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
            } else {
                PhotoPreviewActivity.startSlideFromList(this, presenter.getImages(), null);
            }
        } else if (item.getTitleRes() == R.string.security_settings) {
            AndroidUtil.start(this, SecuritySettingActivity.class);
        } else if (item.getTitleRes() == R.string.setting) {
            SettingActivity.startSettingActivity(this);
        } else if (item.getTitleRes() == R.string.set_up_photos) {
            ImageActions.setImageAs(this, presenter.getSelectedImages().get(0));
        } else if (item.getTitleRes() == R.string.remove_from_folder) {
            List<ImageEntity> list = presenter.getSelectedImages();
            // The selected images are moved through the repository. If the move reports false, the
            // method returns while the selection is still active and no event is posted.
            boolean result = MediaRepository.getInstance().moveImagesToFolder(list, "");
            if (result) {
                // The message follows the selection count: 1 selected uses the singular string,
                // while 3 selected uses the plural string formatted with 3. It is read before
                // onExitSelection runs.
                ToastUtils.show(this, getString(presenter.getSelectedImages().size() > 1 ? R.string.remove_from_folder_finishs : R.string.remove_from_folder_finish, presenter.getSelectedImages().size()));
            } else {
                return;
            }
            presenter.onExitSelection();
            // MoveCompleteEvent makes onAlbumChange reload this page after the removal.
            EventBus.getDefault().post(new MoveCompleteEvent());
        } else if (item.getTitleRes() == R.string.move_to) {
            // Only the selected images are passed to the move screen; this branch does not leave
            // selection mode.
            MoveToPrivacyAlbumActivity.launch(this, presenter.getSelectedImages());
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before the base class handles the bottom-bar buttons.
        if (ClickGuard.isFastClick()) return;
        super.onClick(v);
    }
}
