/*
 * Shows the photos or videos of one media type as a grid of date groups, each group opening with a
 * header row that spans the full width. Selection lives in the adapter's selector; this page is
 * its listener, and onSelectedCountChanged and onSelectModeChanged keep the title bar's count, the
 * select-all toggle and the cached inCollection flag in step with it. Clicks on the title bar and
 * the bottom menu come through onClick, and menu picks come through onMenuItemClick, which
 * persists settings and posts EventBus events. The page receives those events only while attached:
 * column events resize the grid, and data, album and date-view events reload the groups.
 */
package app.gallery.album2;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.lb.library.ToastUtils;

import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelector;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.ImageActions;
import app.gallery.common.permission.PermissionUtils;
import app.gallery.adapter.ImageGridAdapter;
import app.gallery.main.module.data.DataManager;
import app.gallery.main.module.event.AlbumChangeEvent;
import app.gallery.event.ColumnsChangeEvent2;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.DateViewChangeEvent;
import app.gallery.event.EventBus;
import app.gallery.menu.AlbumMoreMenu;
import app.gallery.menu.ColumnsMenu;
import app.gallery.menu.MenuItem2;
import app.gallery.menu.MenuItemFactory;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import org.greenrobot.eventbus.Subscribe;

public class PhotoGridPage extends AlbumBasePage implements ImageSelector.SelectionListener {
    private ImageGridAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private SlidingSelectLayout slidingSelectLayout;
    private GridLayoutManager layoutManager;
    /**
     * True when every selected image is already collected, refreshed on each selection-count
     * change. It chooses between the collection and remove-collection entries and decides which
     * way setCollected flips the selection.
     */
    private boolean inCollection;
    /**
     * One list instance reused across loads: it is cleared and refilled, then handed to the
     * adapter again.
     */
    private final List<ImageGroupEntity> groups = new ArrayList<>();

    public PhotoGridPage(BaseGalleryActivity activity, int type) {
        super(activity, type);
        initViews();
        setUpAdapter();
    }

    private void setUpAdapter() {
        // The layout manager is set first; its span lookup reads the adapter only during layout,
        // so the adapter may still be null at this point.
        setUpLayoutManager();
        if (this.adapter == null) {
            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(this.activity, null);
            this.adapter = imageGridAdapter;
            imageGridAdapter.setSlidingSelectLayout(this.slidingSelectLayout);
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.getSelector().setListener(this);
        }
        // Each call adds another spacing decoration, which would stack if this method ran more
        // than once.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(this.activity, this.adapter));
    }

    private void initViews() {
        this.titleView = this.activity.getLayoutInflater().inflate(R.layout.layout_title_operation, null);
        this.selectAllView = this.titleView.findViewById(R.id.select_all);
        this.selectCountView = this.titleView.findViewById(R.id.select_count);
        this.selectBackView = this.titleView.findViewById(R.id.select_back);
        // The page is the click listener for the title bar's select-all and back controls as well
        // as the bottom menu buttons; onClick tells them apart by view id.
        this.selectAllView.setOnClickListener(this);
        this.selectBackView.setOnClickListener(this);
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.layout_recyclerview_page_item, null);
        this.recyclerLayout = inflate;
        this.slidingSelectLayout = inflate.findViewById(R.id.sliding_select_layout);
        GalleryRecyclerView recyclerView = this.recyclerLayout.findViewById(R.id.recyclerview);
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView = this.recyclerLayout.findViewById(R.id.empty_view);
        this.bottomMenuView = this.activity.getLayoutInflater().inflate(R.layout.layout_bottom_image_operation, null);
        this.bottomMenuView.findViewById(R.id.bottom_menu_hide).setOnClickListener(this);
        // Unhide and set-as are hidden in this grid, leaving hide, share, delete and more as the
        // active bottom actions.
        this.bottomMenuView.findViewById(R.id.bottom_menu_unhide).setVisibility(View.GONE);
        this.bottomMenuView.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        this.bottomMenuView.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        this.bottomMenuView.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        this.bottomMenuView.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
    }

    private void onBottomMenuClick(View view) {
        // A copy of the selection, so the list handed to dialogs and activities does not change if
        // the selection does later.
        List<ImageEntity> list = new ArrayList<>(this.adapter.getSelector().getSelected());
        // With nothing selected every bottom action, including opening the more menu, stops here
        // with a prompt instead.
        if (list.isEmpty()) {
            ToastUtils.show(this.activity, R.string.selected_picture);
            return;
        }
        int id = view.getId();
        if (id == R.id.bottom_menu_hide) {
            this.activity.hideImagesWithCallback(list, new BaseActivity.CompleteCallback() {
                @Override
                public void onComplete() {
                    // Select mode is left only once hiding has completed.
                    PhotoGridPage.this.adapter.exitSelectMode();
                }
            });
        } else if (id == R.id.bottom_menu_share) {
            // Share gets the whole image list and the selector rather than the copied selection.
            ShareActivity.start(this.activity, this.adapter.getImages(), this.adapter.getSelector());
        } else if (id == R.id.bottom_menu_delete) {
            ImageActions.showDeleteDialog(this.activity, list, new ImageActions.OnFinishListener() {
                @Override
                public void onFinished(boolean success) {
                    // A cancelled or failed delete keeps the selection so the user can try again.
                    if (success) {
                        PhotoGridPage.this.adapter.exitSelectMode();
                    }
                }
            });
        } else if (id == R.id.bottom_menu_more) {
            new AlbumMoreMenu(this.activity, this).show(view);
        }
    }

    private void onMoreMenuItem(MenuItem2 baseMenu) {
        // Dispatches on the title resource; a title matching none of these branches does nothing.
        List<ImageEntity> images =new ArrayList<>(this.adapter.getSelector().getSelected());
        if (baseMenu.getTitleRes() == R.string.copy_to) {
            MoveToAlbumActivity.launch(this.activity, images, true);
        } else if (baseMenu.getTitleRes() == R.string.move_to) {
            MoveToAlbumActivity.launch(this.activity, images, false);
        } else if (baseMenu.getTitleRes() == R.string.collage) {
            ImageActions.showCollageDialog(this.activity, images);
        } else if ((baseMenu.getTitleRes() == R.string.remove_collection || baseMenu.getTitleRes() == R.string.collection) && ImageActions.setCollected(this.activity, images, !this.inCollection)) {
            this.adapter.exitSelectMode();
        } else if (baseMenu.getTitleRes() == R.string.set_up_photos) {
            // Takes the first item; getSelectionMenu offers this entry only when exactly one image
            // is selected, so the list holds exactly that one.
            ImageActions.setImageAs(this.activity, images.get(0));
        } else if (baseMenu.getTitleRes() == R.string.main_exif) {
            DetailActivity.startDetail(this.activity, images);
        }
    }

    private void setSelectAllState(boolean selected) {
        this.selectAllView.setSelected(selected);
    }

    private void resetSelectionText() {
        // Used on every select-mode change, entering or leaving, so the count starts at 0 and
        // select-all starts off.
        this.selectCountView.setText(this.activity.getString(R.string.selected_count, 0));
        this.selectAllView.setSelected(false);
    }

    private void setUpLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, AppConfig.imageColumn);
        this.layoutManager = gridLayoutManager;
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header positions take the whole row and images one cell, so with 4 columns a
                // header uses all 4 spans and starts its group on a fresh row. The span count is
                // read at layout time, so a later setSpanCount needs no new lookup.
                return PhotoGridPage.this.adapter.isHeader(position) ? PhotoGridPage.this.layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onMenuItemClick(MenuItem2 baseMenu, View view) {
        // The select and slideshow branches fall through to the final prompt when there are no
        // images, instead of returning.
        if (baseMenu.getTitleRes() == R.string.select) {
            if (this.adapter.getImages().size() != 0) {
                this.adapter.enterSelectMode();
                return;
            }
        } else if (baseMenu.getTitleRes() == R.string.play_slide_show) {
            List<ImageEntity> images = this.adapter.getImages();
            if (images.size() != 0) {
                PhotoPreviewActivity.startSlideFromList(this.activity, images, null);
                return;
            }
        } else if (baseMenu.getTitleRes() != R.string.display_columns) {
            // Item ids 2 to 5 stand for the column count
            if (baseMenu.getTitleRes() == 2) {
                if (AppConfig.imageColumn == 2) {
                    return;
                }
                AppPrefs.getInstance().setImageColumn(2);
                EventBus.getInstance().post(new ColumnsChangeEvent2());
                return;
            } else if (baseMenu.getTitleRes() == 3) {
                if (AppConfig.imageColumn == 3) {
                    return;
                }
                AppPrefs.getInstance().setImageColumn(3);
                EventBus.getInstance().post(new ColumnsChangeEvent2());
                return;
            } else if (baseMenu.getTitleRes() == 4) {
                if (AppConfig.imageColumn == 4) {
                    return;
                }
                AppPrefs.getInstance().setImageColumn(4);
                EventBus.getInstance().post(new ColumnsChangeEvent2());
                return;
            } else if (baseMenu.getTitleRes() == 5) {
                if (AppConfig.imageColumn == 5) {
                    return;
                }
                AppPrefs.getInstance().setImageColumn(5);
                EventBus.getInstance().post(new ColumnsChangeEvent2());
                return;
            } else if (baseMenu.getTitleRes() == R.string.view_as) {
                // The number passed to ColumnsMenu selects which submenu it shows: 1 for display
                // columns, 2 for view as, 3 for date view.
                new ColumnsMenu(this.activity, 2, this).show(view);
                return;
            } else {
                if (baseMenu.getTitleRes() == R.string.folder) {
                    // Folder turns timeline mode off only for this page's own media type and
                    // rebuilds that tab; the activity must be a MainActivity for the cast. If the
                    // timeline is already off, nothing happens.
                    if (this.type == AppConfig.ALBUM_TYPE_VIDEO && AppPrefs.getInstance().isVideoTimeline()) {
                        AppPrefs.getInstance().setVideoTimeline(false);
                        ((MainActivity) this.activity).initVideoTab();
                        return;
                    } else if (this.type == AppConfig.ALBUM_TYPE_PHOTO && AppPrefs.getInstance().isPhotoTimeline()) {
                        AppPrefs.getInstance().setPhotoTimeline(false);
                        ((MainActivity) this.activity).initPictureTab();
                        return;
                    } else {
                        return;
                    }
                } else if (baseMenu.getTitleRes() == R.string.date_view) {
                    new ColumnsMenu(this.activity, 3, this).show(view);
                    return;
                } else if (baseMenu.getTitleRes() == R.string.date_view_day) {
                    if (AppConfig.dateViewType == AppConfig.dateViewDay) {
                        return;
                    }
                    // Switching to day view stores the type, posts DateViewChangeEvent (which
                    // makes this page reload), restores the saved column count and posts a column
                    // change so the grid picks it up.
                    AppConfig.dateViewType = AppConfig.dateViewDay;
                    AppPrefs.getInstance().setDateViewType(AppConfig.dateViewType);
                    EventBus.getInstance().post(new DateViewChangeEvent());
                    AppConfig.imageColumn = AppPrefs.getInstance().getImageColumn();
                    AppPrefs.getInstance().setImageAutoColumn(0);
                    EventBus.getInstance().post(new ColumnsChangeEvent2());
                    return;
                } else if (baseMenu.getTitleRes() == R.string.date_view_month) {
                    if (AppConfig.dateViewType == AppConfig.dateViewMonth) {
                        return;
                    }
                    AppConfig.dateViewType = AppConfig.dateViewMonth;
                    AppPrefs.getInstance().setDateViewType(AppConfig.dateViewType);
                    EventBus.getInstance().post(new DateViewChangeEvent());
                    // Month view forces 5 columns instead of the saved count.
                    AppConfig.imageColumn = 5;
                    AppPrefs.getInstance().setImageAutoColumn(5);
                    EventBus.getInstance().post(new ColumnsChangeEvent2());
                    return;
                } else {
                    // Any other title is treated as a selection action; onMoreMenuItem ignores
                    // titles it does not know.
                    onMoreMenuItem(baseMenu);
                    return;
                }
            }
        } else {
            new ColumnsMenu(this.activity, 1, this).show(view);
            return;
        }
        // Reached only by the select and slideshow branches when the image list is empty.
        ToastUtils.show(this.activity, R.string.not_play_slide);
    }

    @Override
    public void onDataRefresh() {
        this.adapter.refresh();
    }

    @Override
    public void onSelectedCountChanged(int count) {
        this.selectCountView.setText(this.activity.getString(R.string.selected_count, count));
        // Select-all lights up only when every image is selected, for example 12 of 12; at 11 of
        // 12 it goes off.
        setSelectAllState(count == this.adapter.getImageCount());
        // Cached here so getSelectionMenu and onMoreMenuItem see the state of the current
        // selection.
        this.inCollection = this.adapter.getSelector().isAllCollected();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        ((MainActivity) this.activity).setSelectMode(selectMode);
        resetSelectionText();
    }

    @Override
    public void onViewAttached(ViewGroup viewGroup) {
        super.onViewAttached(viewGroup);
        // Registered after the base attach and unregistered before the base detach, so events only
        // arrive while the view is in place.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onViewDetached() {
        EventBus.getInstance().unregister(this);
        super.onViewDetached();
    }

    @Override
    public List<MenuItem2> getSelectionMenu() {
        // Entries come out in a fixed order: copy, move, optional collage, the collection toggle,
        // optional set-as, then details.
        List<ImageEntity> selectedImages = this.adapter.getSelector().getSelected();
        ArrayList arrayList = new ArrayList();
        arrayList.add(MenuItem2.create(R.string.copy_to));
        arrayList.add(MenuItem2.create(R.string.move_to));
        // Collage is added unless containsOnlyVideos reports true for the selection.
        if (!AlbumHelper.containsOnlyVideos(selectedImages)) {
            arrayList.add(MenuItem2.create(R.string.collage));
        }
        arrayList.add(MenuItem2.create(this.inCollection ? R.string.remove_collection : R.string.collection));
        // Set-as needs exactly one selected item and is skipped when containsVideoOrGif reports true.
        if (selectedImages.size() == 1 && !AlbumHelper.containsVideoOrGif(selectedImages)) {
            arrayList.add(MenuItem2.create(R.string.set_up_photos));
        }
        arrayList.add(MenuItem2.create(R.string.main_exif));
        return arrayList;
    }

    @Override
    public List<MenuItem2> getPopupMenuItems() {
        return MenuItemFactory.createHeaderMenuItems();
    }

    @Override
    public List<MenuItem2> getMainMenu() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(MenuItem2.create(R.string.search));
        arrayList.add(MenuItem2.create(R.string.recent));
        arrayList.add(MenuItem2.create(R.string.camera));
        arrayList.add(MenuItem2.create(R.string.select));
        arrayList.add(MenuItem2.createMenu(R.string.view_as));
        arrayList.add(MenuItem2.createMenu(R.string.display_columns));
        arrayList.add(MenuItem2.createMenu(R.string.date_view));
        arrayList.add(MenuItem2.create(R.string.collage));
        arrayList.add(MenuItem2.create(R.string.create_video));
        arrayList.add(MenuItem2.create(R.string.play_slide_show));
        // Trash is listed unless it is configured as hidden, and on API 30 and above only when
        // all-files access has been granted.
        if (!AppConfig.hideTrash && (Build.VERSION.SDK_INT < 30 || PermissionUtils.hasAllFilesAccess())) {
            arrayList.add(MenuItem2.create(R.string.trash));
        }
        arrayList.add(MenuItem2.create(R.string.setting));
        return arrayList;
    }

    @Override
    public List<MenuItem2> getFooterMenuItems() {
        boolean timeline;
        if (this.type == AppConfig.ALBUM_TYPE_VIDEO) {
            timeline = AppPrefs.getInstance().isVideoTimeline();
        } else {
            timeline = AppPrefs.getInstance().isPhotoTimeline();
        }
        List<MenuItem2> arrayList = new ArrayList();
        // The checked entry marks the current mode: with the timeline on, timeline is checked and
        // folder is not, and the reverse when it is off.
        arrayList.add(timeline ? MenuItem2.create(R.string.folder) : MenuItem2.createChecked(R.string.folder));
        arrayList.add(timeline ? MenuItem2.createChecked(R.string.timeline) : MenuItem2.create(R.string.timeline));
        return arrayList;
    }

    @Override
    public List<MenuItem2> getHeaderMenuItems() {
        return MenuItemFactory.createDateViewMenuItems();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive too close together are dropped before any id is checked.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.select_back) {
            if (this.adapter.getSelector().isSelectMode()) {
                this.adapter.exitSelectMode();
            }
        } else if (view.getId() == R.id.select_all) {
            // Passes the opposite of the toggle's current state; the toggle itself is only changed
            // by setSelectAllState and resetSelectionText.
            this.adapter.setAllSelected(!view.isSelected());
        } else {
            // Any other id is handled as a bottom menu button.
            onBottomMenuClick(view);
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 columnsChangeEvent) {
        GridLayoutManager gridLayoutManager = this.layoutManager;
        // Guards against a column event arriving before setUpLayoutManager has stored a manager.
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(AppConfig.imageColumn);
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        reloadData();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 dataChangeEvent2) {
        reloadData();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent albumChangeEvent) {
        reloadData();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent dateViewChangeEvent) {
        // A changed date view regroups the images, so the whole data set is reloaded.
        reloadData();
    }

    @Override
    protected Object loadData() {
        return DataManager.getInstance().getImagesByType(this.type);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to leave select mode; otherwise the caller handles it.
        if (this.adapter.getSelector().isSelectMode()) {
            this.adapter.exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        this.groups.clear();
        // Unchecked cast: loadData must supply a list of ImageGroupEntity.
        this.groups.addAll((List<? extends ImageGroupEntity>)data);
        this.adapter.setData(this.groups);
        // The empty view is attached only after the first load, so it cannot appear before any
        // data has been fetched.
        this.recyclerView.setEmptyView(this.emptyView);
    }

    @Override
    public boolean isSelecting() {
        ImageGridAdapter imageGridAdapter = this.adapter;
        // Null-safe, so it can be asked before the adapter or its selector exist.
        return imageGridAdapter != null && imageGridAdapter.getSelector() != null && this.adapter.getSelector().isSelectMode();
    }
}
