/*
 * Shows all albums as a grid and lets the user multi-select them to hide, delete, rename, pin,
 * copy, move, share, shortcut or play them as a slide show. The constructor inflates a title bar,
 * a list layout and a bottom bar, then builds a GridLayoutManager, an AlbumAdapter and a
 * drag-select touch helper around one AlbumSelection. That selection calls back into this page
 * through AlbumListListener when the mode or the count changes. loadData builds a Snapshot that
 * onDataLoaded casts back and hands to the adapter. Event-bus events, registered between attach
 * and detach, trigger reloads or column and logo refreshes, and menu clicks go through
 * onMenuItemClick, which passes selection-only actions to handleMenuAction.
 */
package app.gallery.album2;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.airbnb.lottie.LottieAnimationView;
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
import app.gallery.adapter.AlbumAdapter;
import app.dialog.SortDialog;
import app.gallery.album.AlbumHelper;
import app.gallery.album.AlbumSelection;
import app.gallery.album.ImageSelector;
import app.gallery.main.module.data.DataManager;
import app.gallery.main.module.event.AlbumChangeEvent;
import app.gallery.event.EventBus;
import app.gallery.event.SdLogoChangeEvent;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.event.ColumnsChangeEvent;
import app.gallery.event.SortTypeChangeEvent;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.shortcut.ShortcutHelper;
import app.gallery.menu.AlbumMoreMenu;
import app.gallery.menu.CoverMenu;
import app.gallery.menu.ColumnsMenu;
import app.gallery.menu.MenuItem2;
import app.gallery.menu.MenuItemFactory;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.ImageActions;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import photo.view.hd.gallery.R;

public class AlbumGridPage extends AlbumBasePage implements AlbumSelection.AlbumListListener {
    private AlbumAdapter adapter;
    private GridLayoutManager layoutManager;
    private GalleryRecyclerView recyclerView;
    /**
     * Shared by the adapter and this page; this page receives its mode and count changes once
     * initRecyclerView registers the listener.
     */
    private AlbumSelection selection;
    /**
     * Plays from construction until onDataLoaded sees a finished scan or at least one album.
     */
    private LottieAnimationView loadAnim;
    private View emptyView;

    public AlbumGridPage(BaseGalleryActivity activity) {
        super(activity);
        // initViews must run first, because initRecyclerView uses loadAnim and recyclerView, which
        // initViews looks up.
        initViews();
        initRecyclerView();
    }

    private void initRecyclerView() {
        loadAnim.setVisibility(View.VISIBLE);
        loadAnim.playAnimation();
        // Created before the adapter because the adapter is constructed with it.
        selection = new AlbumSelection();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(activity, 8.0f)));
        // The span count is read once here; later changes arrive through onColumnsChange.
        layoutManager = new GridLayoutManager(activity, AppConfig.albumColumn);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter(activity, selection, AppConfig.ALBUM_TYPE_ALL);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // Header positions report not selectable, so a drag across a header does not add it to the
        // selection.
        SlidingSelectHelper slidingSelectHelper = new SlidingSelectHelper(new SlidingSelectHelper.Callback() {

            @Override
            public boolean isSelectable(int i) {
                return !adapter.isHeader(i);
            }
        });
        // The helper starts disabled and is then handed to the adapter together with the recycler
        // view it is attached to.
        slidingSelectHelper.setEnabled(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(slidingSelectHelper);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.attachTouchHelper(recyclerView, touchHelper);
        // Registered last, so onSelectModeChanged and onSelectCountChanged, which use the adapter,
        // cannot fire before it exists.
        selection.addListener(this);
    }

    private void initViews() {

        // ====== Header: 可多选模式 ======

        titleView = activity.getLayoutInflater().inflate(R.layout.layout_title_operation, null);
        selectAllView = titleView.findViewById(R.id.select_all);
        selectCountView = titleView.findViewById(R.id.select_count);
        selectBackView = titleView.findViewById(R.id.select_back);
        // Both header buttons report back to onClick, which tells them apart by id.
        selectAllView.setOnClickListener(this);
        selectBackView.setOnClickListener(this);

        // ====== Contents: 可多选内容 ======
        recyclerLayout = activity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        loadAnim = recyclerLayout.findViewById(R.id.load_anim_view);
        recyclerView = recyclerLayout.findViewById(R.id.recyclerview);
        emptyView = recyclerLayout.findViewById(R.id.empty_view);

        // ====== Footer: 可多选底部按钮   ======
        bottomMenuView = activity.getLayoutInflater().inflate(R.layout.layout_bottom_album_operation, null);

        // These ids match no header branch in onClick, so all four buttons reach
        // onBottomOperation.
        bottomMenuView.findViewById(R.id.bottom_album_hide).setOnClickListener(this);
        bottomMenuView.findViewById(R.id.bottom_album_delete).setOnClickListener(this);
        bottomMenuView.findViewById(R.id.bottom_album_rename).setOnClickListener(this);
        bottomMenuView.findViewById(R.id.bottom_album_more).setOnClickListener(this);
    }

    /**
     * 当前选择为空时提示并返回, 否则执行底部按钮对应的操作
     */

    private void onBottomOperation(View view) {
        List<GroupEntity> selections = selection.getSelectedGroups();
        if (selections.isEmpty()) {
            ToastUtils.show(activity, R.string.selected_bucket);
            return;
        }

        int id = view.getId();
        if (id == R.id.bottom_album_hide) {
            // Hide gathers every image of the selected albums and passes both albums and images
            // on, leaving selection mode only when the callback reports completion.
            List<ImageEntity> list = DataManager.getInstance().getImages(selections);
            activity.deleteImagesAndGroups(selections, list, new BaseActivity.CompleteCallback() {
                @Override
                public void onComplete() {
                    onExitSelection();
                }
            });
        } else if (id == R.id.bottom_album_delete) {
            List<ImageEntity> deletes = DataManager.getInstance().getImages(selections);
            // Selection mode is left only when onFinished reports true; cancelling the dialog
            // keeps the current selection.
            ImageActions.showDeleteDialog(activity, deletes, new ImageActions.OnFinishListener() {

                @Override
                public void onFinished(boolean deleted) {
                    if (deleted) {
                        onExitSelection();
                    }
                }
            });
        } else if (id == R.id.bottom_album_rename) {
            // onSelectCountChanged makes the rename button unclickable for two or more albums or
            // one built-in album, and an empty selection returned above, so this normally sees
            // exactly one album.
            GroupEntity group = selection.getSelectedGroups().get(0);
            renameAlbum(group);
        } else if (id == R.id.bottom_album_more) {
           //面板选项
            new AlbumMoreMenu(activity, this).show(view);
        }
    }

    /**
     * 实现多选面板响应事件
     */
    private void handleMenuAction(MenuItem2 item, View anchor) {
        //1. 获取选择的相册数据
        List<GroupEntity> groups = new ArrayList<>(selection.getSelectedGroups());
        // groups is a fresh copy of the selection. Branches that return keep selection mode; pin
        // and unpin also return when ImageActions reports failure, so only successes reach
        // onExitSelection at the end.
        if (item.getTitleRes() == R.string.pin) {
            //置顶失败时直接返回
           if (!ImageActions.setPinned(groups, true)) {
                return;
            }
        } else if (item.getTitleRes() == R.string.unpin) {
            if (!ImageActions.setPinned(groups, false)) {
                return;
            }
        } else if (item.getTitleRes() == R.string.copy_to) {
            List<ImageEntity> list = DataManager.getInstance().getImages(groups);
            MoveToAlbumActivity.launch(activity, list, true);
            return;
        } else if (item.getTitleRes() == R.string.move_to) {
            List<ImageEntity> list = DataManager.getInstance().getImages(groups);
            MoveToAlbumActivity.launch(activity, list, false);
            return;
        } else if (item.getTitleRes() == R.string.create_shortcut) {
            // Uses only the first selected album; the cast assumes the page is hosted by
            // MainActivity.
            ShortcutHelper.createShortcut(activity, groups.get(0));
            ((MainActivity) activity).markNeedRefresh();
            return;
        } else if (item.getTitleRes() == R.string.main_share) {
            List<ImageEntity> list = DataManager.getInstance().getImages(groups);
            // Every image of the chosen albums is added and marked selected, so the share screen
            // opens with all of them chosen.
            ImageSelector imageSelector = new ImageSelector();
            imageSelector.setImages(list);
            imageSelector.setSelected(list, true);
            ShareActivity.start(activity, list, imageSelector);
            return;
        } else if (item.getTitleRes() == R.string.set_cover) {
            // The cover menu gets this page as its listener, so its choices come back through
            // onMenuItemClick.
            new CoverMenu(activity, this).show(anchor);
            return;
        } else if (item.getTitleRes() == 0) {
            // Title value 0 opens the cover picker for the first selected album, then falls
            // through to leave selection mode.
            SetCoverActivity.start(activity, groups.get(0));
        } else if (item.getTitleRes() == 1) {
            // Title value 1 stores an empty cover string for the first album and posts
            // DataChangeEvent2, which reaches onDataChange here and reloads the grid.
            DataManager.getInstance().setAlbumCover(groups.get(0), "");
            EventBus.getInstance().post(DataChangeEvent2.create(0));
        } else if (item.getTitleRes() == R.string.main_exif) {
            DetailAlbumActivity.startAlbumDetail(activity, groups.get(0), true);
            return;
        } else {
            // Unrecognized items change nothing and keep selection mode.
            return;
        }
        onExitSelection();
    }

    private void resetSelectionUi() {
        // Puts the header and the rename button into the same state onSelectCountChanged shows for
        // zero selected albums.
        selectCountView.setText(activity.getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
        bottomMenuView.findViewById(R.id.bottom_album_rename).setClickable(true);
        bottomMenuView.findViewById(R.id.bottom_album_rename).setAlpha(1.0f);
    }

    /**
     * 开启多选模式
     */
    private void startSelection() {
        selection.setSelectMode(true);
        adapter.refresh();
    }

    public void selectAll(boolean selectAll) {
        // Calling selectAll outside selection mode enters it first.
        if (!selection.isSelectMode()) {
            selection.setSelectMode(true);
        }
        if (!selectAll) {
            selection.clearSelection();
        } else {
            // Works on a copy of the adapter's selectable albums and removes excluded ids from it,
            // leaving the adapter's list untouched; with selectable A, B, C and B excluded, the
            // selection becomes A and C.
            List<GroupEntity> list = new ArrayList<>(adapter.getSelectableGroups());
            Iterator<GroupEntity> iterator = list.iterator();
            while (iterator.hasNext()) {
                GroupEntity nextBucket = iterator.next();
                if (adapter.isExcluded(nextBucket.getId())) {
                    iterator.remove();
                }
            }
            selection.setSelectedGroups(list);
        }
        adapter.refresh();
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        // 选择, 排序, 列数, 幻灯片播放, 其余交给 handleMenuAction
        if (item.getTitleRes() == R.string.select) {
            // Selection mode is entered only when there is an album to select; otherwise a toast
            // with the not_play_slide string is shown.
            if (!adapter.getSelectableGroups().isEmpty()) {
                startSelection();
            } else {
                ToastUtils.show(activity, R.string.not_play_slide);
            }
        } else if (item.getTitleRes() == R.string.sort_by) {
            new SortDialog(activity, 0).show();
        } else if (item.getTitleRes() == R.string.display_columns) {
            // The columns menu reports back to this page, and its choices arrive as the title
            // values 2, 3 and 4 handled below.
            new ColumnsMenu(activity, 1, this).show(anchor);
        } else if (item.getTitleRes() == 2) {
            // Each title value here equals the column count it sets. An unchanged count returns at
            // once; otherwise it is saved and ColumnsChangeEvent is posted, which onColumnsChange
            // handles by re-reading AppConfig.albumColumn.
            if (AppConfig.albumColumn == 2) {
                return;
            }
            AppPrefs.getInstance().setAlbumColumn(2);
            EventBus.getInstance().post(new ColumnsChangeEvent());
        } else if (item.getTitleRes() == 3) {
            if (AppConfig.albumColumn == 3) {
                return;
            }
            AppPrefs.getInstance().setAlbumColumn(3);
            EventBus.getInstance().post(new ColumnsChangeEvent());
        } else if (item.getTitleRes() == 4) {
            if (AppConfig.albumColumn == 4) {
                return;
            }
            AppPrefs.getInstance().setAlbumColumn(4);
            EventBus.getInstance().post(new ColumnsChangeEvent());
        } else if (item.getTitleRes() == R.string.play_slide_show) {
            List<GroupEntity> selections = selection.getSelectedGroups();
            List<ImageEntity> list;
            // Selected albums play their own images. With nothing selected, every image plays, a
            // toast is shown if there are none, and the list is reversed for descending grid sort,
            // so [p1, p2, p3] plays as p3, p2, p1.
            if (!selections.isEmpty()) {
                list = DataManager.getInstance().getImages(selections);
            } else {
                list = DataManager.getInstance().getAllImages();
                if (list.size() == 0) {
                    ToastUtils.show(activity, R.string.not_play_slide);
                    return;
                }
                if (AppPrefs.getInstance().isGridImageSortDesc()) {
                    Collections.reverse(list);
                }
            }
            PhotoPreviewActivity.startSlideFromList(activity, list, null);
        } else {
            handleMenuAction(item, anchor);
        }
    }

    @Override
    public void onSelectCountChanged(int count) {
        selectCountView.setText(activity.getString(R.string.selected_count, count));
        // Select-all is highlighted only when every selectable album is chosen, e.g. 5 of 5 but
        // not 4 of 5.
        selectAllView.setSelected(count == adapter.getSelectableCount());
        // The count == 1 check runs before get(0), so the list is never indexed when empty; a
        // single built-in album disables rename just like two or more albums.
        if (count > 1
                || (count == 1 && AlbumHelper.isBuiltInAlbum(selection.getSelectedGroups().get(0)))) {
            bottomMenuView.findViewById(R.id.bottom_album_rename).setClickable(false);
            bottomMenuView.findViewById(R.id.bottom_album_rename).setAlpha(0.3f);
        } else {
            bottomMenuView.findViewById(R.id.bottom_album_rename).setClickable(true);
            bottomMenuView.findViewById(R.id.bottom_album_rename).setAlpha(1f);
        }
    }

    @Override
    public void onSelectModeChanged(boolean isSelectionMode) {
        ((MainActivity) activity).setSelectMode(isSelectionMode);
        resetSelectionUi();
        adapter.refresh();
    }

    @Override
    public void onViewAttached(ViewGroup parent) {
        // Paired with the unregister in onViewDetached so the @Subscribe methods below receive
        // events only while the page's view is attached.
        EventBus.getInstance().register(this);
        super.onViewAttached(parent);
    }

    @Override
    public void onViewDetached() {
        EventBus.getInstance().unregister(this);
        super.onViewDetached();
    }

    /**
     * Result of loadData: the sorted album list.
     */
    static class Snapshot {
        /**
         * Filled by loadData with every album of ALBUM_TYPE_ALL and read only by onDataLoaded.
         */
        List<GroupEntity> groups;
    }

    @Override
    public List<MenuItem2> getSelectionMenu() {
        List<GroupEntity> selections = selection.getSelectedGroups();
        List<MenuItem2> list = new ArrayList<>();
        MenuItem2 settingCover = MenuItem2.createMenu(R.string.set_cover);
        MenuItem2 viewExif = MenuItem2.create(R.string.main_exif);
        // Set cover and details stay in the list but are disabled unless exactly one album is
        // selected, since their handlers act on the first album alone.
        if (selections.size() != 1) {
            settingCover.setEnabled(false);
            viewExif.setEnabled(false);
        }
        // Shows unpin only when every selected album is already pinned; a mix of pinned and
        // unpinned albums offers pin.
        list.add(MenuItem2.create(AlbumHelper.areAllPinned(selections) ? R.string.unpin : R.string.pin));
        list.add(MenuItem2.create(R.string.copy_to));
        list.add(MenuItem2.create(R.string.move_to));
        // The shortcut entry appears only for a single album and only when the launcher supports
        // pinned shortcuts.
        if (selections.size() == 1 && ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            list.add(MenuItem2.create(R.string.create_shortcut));
        }
        list.add(MenuItem2.create(R.string.main_share));
        list.add(settingCover);
        list.add(viewExif);
        list.add(MenuItem2.create(R.string.play_slide_show));
        return list;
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
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.search));
        menuItems.add(MenuItem2.create(R.string.recent));
        menuItems.add(MenuItem2.create(R.string.camera));
        menuItems.add(MenuItem2.create(R.string.select));
        menuItems.add(MenuItem2.create(R.string.collage));
        menuItems.add(MenuItem2.createMenu(R.string.display_columns));
        menuItems.add(MenuItem2.createMenu(R.string.sort_by));
        menuItems.add(MenuItem2.create(R.string.create_video));
        menuItems.add(MenuItem2.create(R.string.play_slide_show));
        menuItems.add(MenuItem2.create(R.string.exclude_album));
        menuItems.add(MenuItem2.create(R.string.new_album));
        // Trash is listed only when not hidden by config and either the device runs below Android
        // 11 (API level R) or all-files access has been granted.
        if ((!AppConfig.hideTrash) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || PermissionUtils.hasAllFilesAccess())) {
            menuItems.add(MenuItem2.create(R.string.trash));
        }
        menuItems.add(MenuItem2.create(R.string.setting));
        return menuItems;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped before any dispatch.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.select_back) {
            if (selection.isSelectMode()) {
                onExitSelection();
            }
        } else if (id == R.id.select_all) {
            // The button's current selected state is inverted, so one tap selects everything and
            // the next clears it.
            selectAll(!view.isSelected());
        } else if (id == R.id.new_album_button) {
            if (adapter.getSelectableGroups().isEmpty()) {
                ToastUtils.show(activity, R.string.not_play_slide);
            } else {
                createNewAlbum();
            }
        } else {
            // Any other id is treated as one of the bottom-bar buttons.
            onBottomOperation(view);
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Null-checked because the event could arrive before the layout manager is built.
        if (layoutManager != null) {
            layoutManager.setSpanCount(AppConfig.albumColumn);
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // Data, album, sort and cover changes all reload through the same inherited reloadData.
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
        if (adapter != null) {
            adapter.refreshLogo();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeChangeEvent event) {
        reloadData();
    }

    @Override
    protected Object loadData() {
        Snapshot snapshot = new Snapshot();
        // Only builds the album list; all view changes wait for onDataLoaded.
        snapshot.groups = AlbumHelper.getAllAlbums(activity, AppConfig.ALBUM_TYPE_ALL);
        return snapshot;
    }

    @Override
    public boolean onBackPressed() {
        // In selection mode the back press is consumed to leave the mode instead of the page.
        if (selection.isSelectMode()) {
            onExitSelection();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        Snapshot snapshot = (Snapshot) data;
        adapter.setData(snapshot.groups);
        if (scrollTarget != null) {
            // Only an index above 0 scrolls, so a target at position 0 or not found (-1) stays set
            // for a later load. The offset is one fifth of the shorter screen side, e.g. 1080x2340
            // gives 216 pixels.
            int index = snapshot.groups.indexOf(scrollTarget);
            if (index > 0 && index < snapshot.groups.size()) {
                int spacing = Math.min(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity)) / 5;
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(index, spacing);
                }
                scrollTarget = null;
            }
        }
        // Until the scan finishes or an album arrives, the animation keeps playing and the empty
        // view is not yet set, so an unfinished scan with no albums shows the animation instead of
        // the empty state.
        if (AppConfig.scanFinished || !snapshot.groups.isEmpty()) {
            loadAnim.cancelAnimation();
            loadAnim.setVisibility(View.GONE);

            recyclerView.setEmptyView(emptyView);
        }
    }

    @Override
    public boolean isSelecting() {
        // Checks for null so the call is safe even if selection has not been created yet.
        return selection != null && selection.isSelectMode();
    }

    @Override
    public void onExitSelection() {
        selection.setSelectMode(false);
        // Redraws the grid for the new mode after selection mode is switched off.
        adapter.refresh();
    }
}
