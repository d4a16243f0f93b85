/*
 * Shows the albums of one media type in a grid and lets the user select albums and act on them.
 * The constructor inflates the title, list and bottom-bar views, then builds the grid, the adapter
 * and an AlbumSelection shared with the adapter. That selection calls back here when its mode or
 * count changes, and this page then updates the title bar, the bottom bar and the adapter. Menu
 * and bottom-bar clicks branch on the title resource or view id, mostly turn the selected groups
 * into images through DataManager, then open an activity or dialog and often leave select mode.
 * While attached, the page listens on the app EventBus: data, album and sort events reload the
 * list through loadData and onDataLoaded, and column events change the grid's span count.
 */
package app.gallery.album2;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectHelper;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import app.gallery.common.permission.PermissionUtils;
import app.dialog.SortDialog;
import org.greenrobot.eventbus.Subscribe;
import app.gallery.adapter.AlbumAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.AlbumSelection;
import app.gallery.album.ImageSelector;
import app.gallery.main.module.data.DataManager;
import app.gallery.main.module.event.AlbumChangeEvent;
import app.gallery.event.ColumnsChangeEvent;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.EventBus;
import app.gallery.event.SdLogoChangeEvent;
import app.gallery.event.SortTypeChangeEvent;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.ImageActions;
import app.gallery.menu.AlbumMoreMenu;
import app.gallery.core.popup.BasePopup;
import app.gallery.menu.ColumnsMenu;
import app.gallery.menu.CoverMenu;
import app.gallery.menu.MenuItem2;
import app.gallery.menu.MenuItemFactory;
import app.gallery.shortcut.ShortcutHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Album list page with multi-select operations on albums.
 */
public class AlbumListFragment extends AlbumBasePage implements AlbumSelection.AlbumListListener {
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private AlbumAdapter adapter;
    /**
     * Shared with the adapter; it holds the select mode and the selected groups and notifies this
     * page as its listener.
     */
    private AlbumSelection selection;
    private GridLayoutManager layoutManager;

    /**
     * initViews must run first, because initRecyclerView uses the recyclerView field that
     * initViews assigns.
     */
    public AlbumListFragment(BaseGalleryActivity activity, int type) {
        super(activity, type);
        initViews();
        initRecyclerView();
    }

    private void initRecyclerView() {
        selection = new AlbumSelection();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(
                new SpacingDecoration(DensityUtils.dp2px(activity, 8f)));
        // The span count is read once here; later column changes reach the grid only through
        // onColumnsChange.
        layoutManager = new GridLayoutManager(activity, AppConfig.albumColumn);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter(activity, selection, type);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);

        // Header rows are excluded from sliding selection; every other position may take part.
        SlidingSelectHelper helper = new SlidingSelectHelper(position -> {
            return !adapter.isHeader(position);
        });
        // The sliding helper starts disabled even though it is attached to the list.
        helper.setEnabled(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(helper);
        touchHelper.attachToRecyclerView(recyclerView);
        // The adapter gets the list and the touch helper so it can drive the helper itself.
        adapter.attachTouchHelper(recyclerView, touchHelper);
        // Registering here is what makes onSelectModeChanged and onSelectCountChanged fire when
        // the selection changes.
        selection.addListener(this);
    }

    /**
     * The three view groups are inflated without a parent, and every click listener set here
     * routes to onClick.
     */
    private void initViews() {
        titleView = activity.getLayoutInflater()
                .inflate(R.layout.layout_title_operation, null);
        selectAllView = titleView.findViewById(R.id.select_all);
        selectCountView = titleView.findViewById(R.id.select_count);
        selectBackView = titleView.findViewById(R.id.select_back);
        selectAllView.setOnClickListener(this);
        selectBackView.setOnClickListener(this);

        recyclerLayout = activity.getLayoutInflater()
                .inflate(R.layout.layout_recyclerview, null);
        recyclerView = recyclerLayout.findViewById(R.id.recyclerview);
        emptyView = recyclerLayout.findViewById(R.id.empty_view);

        bottomMenuView = activity.getLayoutInflater()
                .inflate(R.layout.layout_bottom_album_operation, null);
        bottomMenuView.findViewById(R.id.bottom_album_hide).setOnClickListener(this);
        bottomMenuView.findViewById(R.id.bottom_album_delete).setOnClickListener(this);
        bottomMenuView.findViewById(R.id.bottom_album_rename).setOnClickListener(this);
        bottomMenuView.findViewById(R.id.bottom_album_more).setOnClickListener(this);
    }

    private void onBottomOperationClick(View view) {
        List<GroupEntity> selectedGroups = selection.getSelectedGroups();
        // With nothing selected the user only gets a toast, so every branch below can rely on at
        // least one selected group, including the get(0) in rename.
        if (selectedGroups.isEmpty()) {
            ToastUtils.show(activity, R.string.selected_bucket);
            return;
        }
        int vid = view.getId();
        // Hiding hands both the groups and their images to the activity, and select mode ends only
        // after its completion callback runs.
        if (vid == R.id.bottom_album_hide) {
            List<ImageEntity> images = DataManager.getInstance()
                    .getImagesByGroups(selectedGroups, type);
            activity.deleteImagesAndGroups(selectedGroups, images,
                    new BaseActivity.CompleteCallback() {
                        @Override
                        public void onComplete() {
                            onExitSelection();
                        }
                    });
        } else if (vid == R.id.bottom_album_delete) {
            List<ImageEntity> images = DataManager.getInstance()
                    .getImagesByGroups(selectedGroups, type);
            ImageActions.showDeleteDialog(activity, images,
                    new ImageActions.OnFinishListener() {
                        @Override
                        public void onFinished(boolean show) {
                            // Select mode ends only when the dialog reports true; otherwise the
                            // selection stays as it was.
                            if (show) onExitSelection();
                        }
                    });
        } else if (vid == R.id.bottom_album_rename) {
            // Only the first selected group is renamed; onSelectCountChanged disables this button
            // when more than one group or a built-in album is selected.
            renameAlbum(selection.getSelectedGroups().get(0));
        } else if (vid == R.id.bottom_album_more) {
            // The more menu is given this page as its listener, so its picks come back through
            // onMenuItemClick.
            AlbumMoreMenu menu = new AlbumMoreMenu(activity, this);
            menu.show(view);
        }
    }

    private void onSelectMenuClick(MenuItem2 item, View anchorView) {
        // Works on a copy, so selection changes made while an action runs do not alter the list
        // used here.
        List<GroupEntity> selectedGroups =
                new ArrayList<>(selection.getSelectedGroups());
        // Branches that return keep select mode on; pin and unpin (when handled) and the title
        // values 0 and 1 fall through to onExitSelection.
        if (item.getTitleRes() == R.string.pin) {
            boolean handled = ImageActions.setPinned(selectedGroups, true);
            if (!handled) return;
        } else if (item.getTitleRes() == R.string.unpin) {
            boolean handled = ImageActions.setPinned(selectedGroups, false);
            if (!handled) return;
        } else if (item.getTitleRes() == R.string.copy_to) {
            List<ImageEntity> images = DataManager.getInstance()
                    .getImagesByGroups(selectedGroups, type);
            MoveToAlbumActivity.launch(activity, images, true);
            return;
        } else if (item.getTitleRes() == R.string.move_to) {
            List<ImageEntity> images = DataManager.getInstance()
                    .getImagesByGroups(selectedGroups, type);
            MoveToAlbumActivity.launch(activity, images, false);
            return;
        } else if (item.getTitleRes() == R.string.create_shortcut) {
            // Uses the first group only; getSelectionMenu offers this item just when exactly one
            // group is selected.
            ShortcutHelper.createShortcut(activity,
                    selectedGroups.get(0), type);
            ((MainActivity) activity).markNeedRefresh();
            return;
        } else if (item.getTitleRes() == R.string.main_share) {
            List<ImageEntity> images = DataManager.getInstance()
                    .getImagesByGroups(selectedGroups, type);
            // Every image of the chosen albums is marked as selected before the share screen
            // opens.
            ImageSelector imageSelector = new ImageSelector();
            imageSelector.setImages(images);
            imageSelector.setSelected(images, true);
            ShareActivity.start(activity, images, imageSelector);
            return;
        } else if (item.getTitleRes() == R.string.set_cover) {
            // The cover menu reports back to this page, and its picks arrive here again as the
            // title values 0 and 1.
            CoverMenu menu = new CoverMenu(activity, this);
            menu.show(anchorView);
            return;
        } else if (item.getTitleRes() == 0) {
            SetCoverActivity.start(activity, selectedGroups.get(0));
        } else if (item.getTitleRes() == 1) {
            // Stores an empty cover value for the first group and posts DataChangeEvent2, which
            // makes this page reload through onDataChange.
            DataManager.getInstance().setAlbumCover(selectedGroups.get(0), "");
            EventBus.getInstance().post(DataChangeEvent2.create(0));
        } else {
            // Of the remaining items only the details entry acts; any other title is ignored and
            // keeps select mode.
            if (item.getTitleRes() == R.string.main_exif) {
                DetailAlbumActivity.startAlbumDetail(activity, selectedGroups.get(0), true);
            }
            return;
        }
        onExitSelection();
    }

    /**
     * Resets the title to a count of 0, clears the select-all state and re-enables the details and
     * rename buttons; it runs on every mode change.
     */
    private void updateSelectionViews() {
        selectCountView.setText(activity.getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
        bottomMenuView.findViewById(R.id.bottom_album_details).setClickable(true);
        bottomMenuView.findViewById(R.id.bottom_album_details).setAlpha(1f);
        bottomMenuView.findViewById(R.id.bottom_album_rename).setClickable(true);
        bottomMenuView.findViewById(R.id.bottom_album_rename).setAlpha(1f);
    }

    private void enterSelectMode() {
        selection.setSelectMode(true);
        adapter.refresh();
    }

    /**
     * Turns select mode on if needed. With true it selects each selectable group the adapter does
     * not exclude, so with 5 selectable groups and 1 excluded, 4 end up selected. With false it
     * clears the selection.
     */
    public void selectAll(boolean select) {
        if (!selection.isSelectMode()) {
            selection.setSelectMode(true);
        }
        if (!select) {
            selection.clearSelection();
        } else {
            List<GroupEntity> all =
                    new ArrayList<>(adapter.getSelectableGroups());
            // The iterator's own remove is used because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator<GroupEntity> it = all.iterator();
            while (it.hasNext()) {
                if (adapter.isExcluded(it.next().getId())) {
                    it.remove();
                }
            }
            selection.setSelectedGroups(all);
        }
        adapter.refresh();
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchorView) {
        // Select mode starts only when there are selectable albums; otherwise a toast is shown and
        // nothing changes.
        if (item.getTitleRes() == R.string.select) {
            if (!adapter.getSelectableGroups().isEmpty()) {
                enterSelectMode();
                return;
            }
            ToastUtils.show(activity, R.string.not_play_slide);
            return;
        }
        if (item.getTitleRes() == R.string.sort_by) {
            SortDialog dialog = new SortDialog(activity, 1);
            dialog.show();
            return;
        }
        // A slideshow plays the selected albums' images if any are selected, otherwise every image
        // of this type. That full list is reversed when grid sorting is descending, and an empty
        // list gives a toast.
        if (item.getTitleRes() == R.string.play_slide_show) {
            List<GroupEntity> selectedGroups = selection.getSelectedGroups();
            if (!selectedGroups.isEmpty()) {
                List<ImageEntity> images = DataManager.getInstance()
                        .getImagesByGroups(selectedGroups, type);
                PhotoPreviewActivity.startSlideFromList(activity, images, null);
                return;
            }
            List<ImageEntity> images = DataManager.getInstance()
                    .getAllImages(type);
            if (images.size() != 0) {
                if (AppPrefs.getInstance().isGridImageSortDesc()) {
                    Collections.reverse(images);
                }
                PhotoPreviewActivity.startSlideFromList(activity, images, null);
                return;
            }
            ToastUtils.show(activity, R.string.not_play_slide);
            return;
        }
        if (item.getTitleRes() == R.string.display_columns) {
            BasePopup popup = new ColumnsMenu(activity, 1, this);
            popup.show(anchorView);
        } else if (item.getTitleRes() == 2) {
            if (AppConfig.albumColumn == 2) return;
            AppPrefs.getInstance().setAlbumColumn(2);
            // onColumnsChange handles this event and applies AppConfig.albumColumn to the grid as
            // its new span count.
            EventBus.getInstance().post(new ColumnsChangeEvent());
        } else if (item.getTitleRes() == 3) {
            if (AppConfig.albumColumn == 3) return;
            AppPrefs.getInstance().setAlbumColumn(3);
            EventBus.getInstance().post(new ColumnsChangeEvent());
        } else if (item.getTitleRes() == 4) {
            if (AppConfig.albumColumn == 4) return;
            AppPrefs.getInstance().setAlbumColumn(4);
            EventBus.getInstance().post(new ColumnsChangeEvent());
        } else if (item.getTitleRes() == R.string.view_as) {
            BasePopup popup = new ColumnsMenu(activity, 2, this);
            popup.show(anchorView);
        } else if (item.getTitleRes() == R.string.timeline) {
            if (type == AppConfig.ALBUM_TYPE_VIDEO
                    && !AppPrefs.getInstance().isVideoTimeline()) {
                AppPrefs.getInstance().setVideoTimeline(true);
                ((MainActivity) activity).initVideoTab();
                return;
            }
            if (type == AppConfig.ALBUM_TYPE_PHOTO
                    && !AppPrefs.getInstance().isPhotoTimeline()) {
                AppPrefs.getInstance().setPhotoTimeline(true);
                ((MainActivity) activity).initPictureTab();
            }
        } else {
            onSelectMenuClick(item, anchorView);
        }
    }

    /**
     * With 2 selected, details and rename become unclickable at 0.3 alpha. With exactly 1, rename
     * is still disabled if that album is built in. With 0, or 1 ordinary album, both are enabled.
     * Select-all shows as selected when the count equals the adapter's selectable count.
     */
    @Override
    public void onSelectCountChanged(int count) {
        selectCountView.setText(
                activity.getString(R.string.selected_count, count));
        selectAllView.setSelected(count == adapter.getSelectableCount());
        if (count > 1) {
            bottomMenuView.findViewById(R.id.bottom_album_details).setClickable(false);
            bottomMenuView.findViewById(R.id.bottom_album_details).setAlpha(0.3f);
            bottomMenuView.findViewById(R.id.bottom_album_rename).setClickable(false);
            bottomMenuView.findViewById(R.id.bottom_album_rename).setAlpha(0.3f);
        } else {
            bottomMenuView.findViewById(R.id.bottom_album_details).setClickable(true);
            bottomMenuView.findViewById(R.id.bottom_album_details).setAlpha(1f);
            if (count == 1 && AlbumHelper.isBuiltInAlbum(
                    selection.getSelectedGroups().get(0))) {
                bottomMenuView.findViewById(R.id.bottom_album_rename)
                        .setClickable(false);
                bottomMenuView.findViewById(R.id.bottom_album_rename)
                        .setAlpha(0.3f);
                return;
            }
            bottomMenuView.findViewById(R.id.bottom_album_rename).setClickable(true);
            bottomMenuView.findViewById(R.id.bottom_album_rename).setAlpha(1f);
        }
    }

    @Override
    public void onSelectModeChanged(boolean show) {
        ((MainActivity) activity).setSelectMode(show);
        updateSelectionViews();
        adapter.refresh();
    }

    @Override
    public void onViewAttached(ViewGroup container) {
        EventBus.getInstance().register(this);
        super.onViewAttached(container);
    }

    @Override
    public void onViewDetached() {
        EventBus.getInstance().unregister(this);
        super.onViewDetached();
    }

    /**
     * Set cover and details are added but disabled unless exactly one group is selected.
     */
    @Override
    public List<MenuItem2> getSelectionMenu() {
        List<GroupEntity> selectedGroups = selection.getSelectedGroups();
        List<MenuItem2> items = new ArrayList<>();
        MenuItem2 setCover = MenuItem2.createMenu(R.string.set_cover);
        MenuItem2 mainExif = MenuItem2.create(R.string.main_exif);
        if (selectedGroups.size() != 1) {
            setCover.setEnabled(false);
            mainExif.setEnabled(false);
        }
        // The label is unpin only when every selected group is already pinned; otherwise pin is
        // offered.
        items.add(MenuItem2.create(
                AlbumHelper.areAllPinned(selectedGroups) ? R.string.unpin : R.string.pin));
        items.add(MenuItem2.create(R.string.copy_to));
        items.add(MenuItem2.create(R.string.move_to));
        // A shortcut is offered only for a single album, and only when the launcher supports
        // pinned shortcuts.
        if (selectedGroups.size() == 1
                && ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            items.add(MenuItem2.create(R.string.create_shortcut));
        }
        items.add(MenuItem2.create(R.string.main_share));
        items.add(setCover);
        items.add(mainExif);
        items.add(MenuItem2.create(R.string.play_slide_show));
        return items;
    }

    @Override
    public List<MenuItem2> getHeaderMenuItems() {
        return MenuItemFactory.createDateViewMenuItems();
    }

    @Override
    public List<MenuItem2> getPopupMenuItems() {
        return MenuItemFactory.createAlbumColumnItems();
    }

    @Override
    public List<MenuItem2> getMainMenu() {
        List<MenuItem2> result = new ArrayList<>();
        result.add(MenuItem2.create(R.string.search));
        result.add(MenuItem2.create(R.string.recent));
        result.add(MenuItem2.create(R.string.camera));
        result.add(MenuItem2.create(R.string.select));
        result.add(MenuItem2.createMenu(R.string.display_columns));
        result.add(MenuItem2.createMenu(R.string.view_as));
        result.add(MenuItem2.createMenu(R.string.sort_by));
        result.add(MenuItem2.create(R.string.collage));
        result.add(MenuItem2.create(R.string.create_video));
        result.add(MenuItem2.create(R.string.play_slide_show));
        result.add(MenuItem2.create(R.string.new_album));
        // Trash is listed when it is not hidden and either the API level is below 30 or all-files
        // access is granted.
        if (!AppConfig.hideTrash
                && (Build.VERSION.SDK_INT < 30 || PermissionUtils.hasAllFilesAccess())) {
            result.add(MenuItem2.create(R.string.trash));
        }
        result.add(MenuItem2.create(R.string.setting));
        return result;
    }

    /**
     * The check mark goes on whichever of folder or timeline view is the current setting for this
     * page's type.
     */
    @Override
    public List<MenuItem2> getFooterMenuItems() {
        boolean timeline;
        if (type == AppConfig.ALBUM_TYPE_VIDEO) {
            timeline = AppPrefs.getInstance().isVideoTimeline();
        } else {
            timeline = AppPrefs.getInstance().isPhotoTimeline();
        }
        List<MenuItem2> items = new ArrayList<>();
        items.add(timeline
                ? MenuItem2.create(R.string.folder)
                : MenuItem2.createChecked(R.string.folder));
        items.add(timeline
                ? MenuItem2.createChecked(R.string.timeline)
                : MenuItem2.create(R.string.timeline));
        return items;
    }

    @Override
    public void onClick(View view) {
        // Clicks that come too quickly after the last one are dropped before any branch runs.
        if (ClickGuard.isFastClick()) return;
        int vid = view.getId();
        if (vid == R.id.select_back) {
            if (selection.isSelectMode()) {
                selection.setSelectMode(false);
                adapter.refresh();
                return;
            }
            return;
        }
        if (vid == R.id.select_all) {
            // The button's current selected state decides the action: a selected button clears the
            // selection, an unselected one selects all.
            selectAll(!view.isSelected());
            return;
        }
        onBottomOperationClick(view);
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // The null check covers a layout manager that has not been built yet.
        if (layoutManager != null) {
            layoutManager.setSpanCount(AppConfig.albumColumn);
        }
    }

    /**
     * These data events and sort changes all lead to a full reload through loadData and
     * onDataLoaded.
     */
    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        reloadData();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        reloadData();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        reloadData();
    }

    @Subscribe
    public void onSDLogoChange(SdLogoChangeEvent event) {
        // Only the storage logos are redrawn; the data is not reloaded.
        if (adapter != null) {
            adapter.refreshLogo();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeChangeEvent event) {
        reloadData();
    }

    /**
     * Its result is passed to onDataLoaded, which expects a List of GroupEntity.
     */
    @Override
    protected Object loadData() {
        return AlbumHelper.getAlbumList(activity, type);
    }

    /**
     * Back is consumed to leave select mode; otherwise it is left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (selection.isSelectMode()) {
            onExitSelection();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        List<GroupEntity> groups = (List<GroupEntity>) data;
        adapter.setData(groups);
        // The grid scrolls only when the target is found at a position above 0; otherwise
        // scrollTarget is kept. The offset is a fifth of the shorter screen side, so a 1080 by
        // 2340 screen gives 216 px.
        if (scrollTarget != null) {
            int pos = groups.indexOf(scrollTarget);
            if (pos > 0 && pos < groups.size()) {
                int screenMin = Math.min(
                        ScreenUtils.getScreenWidth(activity),
                        ScreenUtils.getScreenHeight(activity));
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(pos, screenMin / 5);
                }
                scrollTarget = null;
            }
        }
        // The empty view is attached only after the data has been loaded.
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public boolean isSelecting() {
        // Reports false while selection is still null.
        return selection != null && selection.isSelectMode();
    }

    /**
     * Leaving select mode lets the selection notify this page, then the list is redrawn.
     */
    @Override
    public void onExitSelection() {
        selection.setSelectMode(false);
        adapter.refresh();
    }
}
