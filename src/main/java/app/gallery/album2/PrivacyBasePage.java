/*
 * Base for the privacy tab page that shows hidden folders and hidden images side by side, with
 * shared select mode, a bottom action bar and option menus. The constructor inflates the title
 * bar, list layout and bottom bar, then lets the subclass add its own views. The subclass supplies
 * data and selection through the abstract getters. Both selection listeners feed
 * updateSelectCount, which merges selected folders and images into one count and turns rename on
 * or off. View clicks go through onClick to onBottomMenuClick, and menu clicks go through
 * onMenuItemClick. Setting items there store a preference and post an EventBus event, and other
 * items fall through to handleExtraMenu.
 */
package app.gallery.album2;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import app.dialog.EditNameDialog;
import app.dialog.UnhideConfirmDialog;
import app.gallery.album.AlbumHelper;
import app.gallery.album.AlbumSelection;
import app.gallery.album.ImageSelector;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.ImageActions;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.DividerDecoration;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import app.gallery.data.MediaRepository;
import app.gallery.event.ColumnsChangeEvent2;
import app.gallery.event.EventBus;
import app.gallery.event.MoveCompleteEvent;
import app.gallery.event.PrivacyViewAsEvent;
import app.gallery.event.SortChangeEvent;
import app.gallery.menu.AlbumMoreMenu;
import app.gallery.core.popup.BasePopup;
import app.gallery.menu.ColumnsMenu;
import app.gallery.menu.MenuItem2;
import app.gallery.menu.MenuItemFactory;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public abstract class PrivacyBasePage extends AlbumBasePage {
    /**
     * Listener for the image selector. Leaving select mode here is what changes the activity's
     * select mode, resets the counter and brings back the add button and, when enabled, the
     * security tip.
     */
    protected ImageSelector.SelectionListener selectionListener = new ImageSelector.SelectionListener() {
        public void onBackPressed() {
            exitSelectMode();
        }

        @Override
        public void onSelectedCountChanged(int count) {
            updateSelectCount();
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            ((MainActivity) activity).setSelectMode(selectMode);
            resetSelection();
            // The tip is visible only when showSecurityTip is true and select mode is off. For
            // example, showSecurityTip true with selectMode true gives GONE.
            securityTipView.setVisibility(!AppConfig.showSecurityTip || selectMode ? View.GONE : View.VISIBLE);
            addPrivacyView.setVisibility(!selectMode ? View.VISIBLE : View.GONE);
        }

    };

    /**
     * Listener for folder selection; it only refreshes the count, because mode changes are handled
     * by selectionListener.
     */
    protected AlbumSelection.AlbumListListener mediaListener = new AlbumSelection.AlbumListListener() {


        @Override
        public void onSelectCountChanged(int count) {
            updateSelectCount();
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {

        }
    };

    /**
     * Holds the most recent ColumnsMenu popup, reused by all four submenus, so onDestroy can
     * dismiss whichever one is open.
     */
    protected BasePopup sortMenu;

    /**
     * Most recent "more" popup from the bottom bar, also dismissed in onDestroy.
     */
    protected BasePopup moreMenu;

    protected SlidingSelectLayout selectLayout;
    protected GalleryRecyclerView recyclerView;
    protected View emptyView;
    protected View securityTipView;
    protected View addPrivacyView;
    protected GridLayoutManager layoutManager;

    public PrivacyBasePage(BaseGalleryActivity baseActivity) {
        super(baseActivity);
        // initViews must come first, because subclasses build on recyclerView, selectLayout,
        // emptyView and the title views it assigns.
        initViews();
        initSubclassViews();
    }

    private void initViews() {
        titleView = activity.getLayoutInflater().inflate(R.layout.layout_title_operation, null);
        selectBackView = titleView.findViewById(R.id.select_back);
        selectBackView.setOnClickListener(this);
        selectAllView = titleView.findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this);
        selectCountView = titleView.findViewById(R.id.select_count);

        recyclerLayout = activity.getLayoutInflater().inflate(R.layout.layout_privacy_page_item, null);
        selectLayout = recyclerLayout.findViewById(R.id.sliding_select_layout);
        recyclerView = recyclerLayout.findViewById(R.id.recyclerview);
        // Both decorations are added here once per page, before any subclass decorations.
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        recyclerView.addItemDecoration(new DividerDecoration());
        // The list starts hidden; nothing in this class makes it visible.
        recyclerView.setVisibility(View.GONE);
        emptyView = recyclerLayout.findViewById(R.id.empty_view);
        emptyView.findViewById(R.id.import_privacy_button).setOnClickListener(this);
        // The empty view is bound together with a group entity titled with the privacy string.
        ClickGuard.bindEmptyView(emptyView, new GroupEntity(12, activity.getString(R.string.privacy)));


        securityTipView = recyclerLayout.findViewById(R.id.set_security_tip_layout);
        recyclerLayout.findViewById(R.id.close_security_tip).setOnClickListener(this);
        // The tip's first visibility follows the process-wide flag, which closing the tip clears.
        securityTipView.setVisibility(AppConfig.showSecurityTip ? View.VISIBLE : View.GONE);
        securityTipView.setOnClickListener(this);

        addPrivacyView = recyclerLayout.findViewById(R.id.add_privacy_view);
        addPrivacyView.setOnClickListener(this);


        // The bottom bar reuses the album operations layout with hide swapped for unhide, since
        // everything on this page is already hidden.
        bottomMenuView = activity.getLayoutInflater().inflate(R.layout.layout_bottom_album_operation, null);
        bottomMenuView.findViewById(R.id.bottom_album_hide).setVisibility(View.GONE);
        bottomMenuView.findViewById(R.id.bottom_album_unhide).setVisibility(View.VISIBLE);
        bottomMenuView.findViewById(R.id.bottom_album_unhide).setOnClickListener(this);
        bottomMenuView.findViewById(R.id.bottom_album_delete).setOnClickListener(this);
        bottomMenuView.findViewById(R.id.bottom_album_rename).setOnClickListener(this);
        bottomMenuView.findViewById(R.id.bottom_album_more).setOnClickListener(this);
    }

    protected abstract void setAllSelected(boolean selectAll);

    protected abstract List<GroupEntity> getGroups();

    protected abstract List<ImageEntity> getImages();

    protected abstract AlbumSelection getGroupAdapter();

    protected abstract ImageSelector getImageAdapter();

    protected abstract List<ImageEntity> getAllImages();

    protected abstract List<ImageEntity> getSelectedImages();

    protected abstract void initSubclassViews();

    /**
     * For example, 2 folders and 3 images selected shows a count of 5. Select-all shows as checked
     * only when every group and every image is selected, which also holds when both lists are
     * empty.
     */
    private void updateSelectCount() {
        List<GroupEntity> selectedGroups = getGroupAdapter().getSelectedGroups();
        int count = selectedGroups.size() + getImageAdapter().getSelected().size();
        selectCountView.setText(activity.getString(R.string.selected_count, count));
        selectAllView.setSelected(selectedGroups.size() == getGroups().size() && getImages().size() == getImageAdapter().getSelected().size());
        // Renaming is only possible for a single selected folder
        if (selectedGroups.size() > 1 || getImageAdapter().getSelected().size() > 0) {
            bottomMenuView.findViewById(R.id.bottom_album_rename).setEnabled(false);
            bottomMenuView.findViewById(R.id.bottom_album_rename).setAlpha(0.4f);
        } else {
            bottomMenuView.findViewById(R.id.bottom_album_rename).setEnabled(true);
            bottomMenuView.findViewById(R.id.bottom_album_rename).setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        // Returns at once when ClickGuard.isFastClick reports true, so a rapid repeat click is
        // dropped before any branch runs.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.close_security_tip) {
            // Hides the tip for the rest of this process and counts one more close in the stored
            // preferences.
            AppConfig.showSecurityTip = false;
            int closeTip = AppPrefs.getInstance().getCloseTip();
            AppPrefs.getInstance().setCloseTip(closeTip + 1);
            securityTipView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.set_security_tip_layout) {
            SetPasswordActivity.startSecurity(activity);
        } else if (v.getId() == R.id.add_privacy_view || v.getId() == R.id.import_privacy_button) {
            // Requires a MainActivity host; with fewer than 1 image a toast is shown instead of
            // opening the add screen.
            if (((MainActivity) activity).getImageCount() < 1) {
                ToastUtils.show(activity, R.string.not_play_slide);
                return;
            }
            AddPrivacyActivity.start(activity, "");
        } else if (v.getId() == R.id.select_back) {
            onExitSelection();
        } else if (v.getId() == R.id.select_all) {
            // Inverts the checked state that updateSelectCount keeps in step with the real
            // selection.
            setAllSelected(!v.isSelected());
        } else {
            // Every other id, including the bottom bar buttons, is treated as a bottom menu
            // action.
            onBottomMenuClick(v);
        }
    }

    private void onBottomMenuClick(View v) {
        // Every bottom action, rename included, is refused when getSelectedImages is empty. The
        // list captured here is what the dialog callbacks act on later.
        List<ImageEntity> selectedImages = getSelectedImages();
        if (selectedImages.isEmpty()) {
            ToastUtils.show(activity, R.string.selected_picture);
            return;
        }
        if (v.getId() == R.id.bottom_album_unhide) {
            // Images are unhidden only after the dialog is confirmed, and select mode is left only
            // when the operation reports success.
            new UnhideConfirmDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageActions.unhideImages(activity, selectedImages, new ImageActions.OnFinishListener() {
                        @Override
                        public void onFinished(boolean ok) {
                            if (ok) {
                                onExitSelection();
                            }
                        }
                    });
                }
            }).show();
        } else if (v.getId() == R.id.bottom_album_delete) {
            ImageActions.showDeleteDialog(activity, selectedImages, new ImageActions.OnFinishListener() {
                @Override
                public void onFinished(boolean ok) {
                    if (ok) {
                        onExitSelection();
                    }
                }
            });
        } else if (v.getId() == R.id.bottom_album_rename) {
            // With no folder selected, get(0) throws and the catch only logs it, so the click has
            // no effect.
            try {
                renameGroup((GroupEntity) getGroupAdapter().getSelectedGroups().get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.bottom_album_more) {
            // A new popup is built on each click and kept so onDestroy can close it.
            moreMenu = new AlbumMoreMenu(activity, (MainActivity) activity);
            moreMenu.show(v);
        }
    }

    /**
     * Handles the selection menu items. Wallpaper uses only the first image, which fits
     * getSelectionMenu enabling that item for at most one image. Share builds a fresh
     * ImageSelector holding only the selected images, all marked selected. Any other title does
     * nothing here.
     */
    private void handleExtraMenu(MenuItem2 menuItem) {
        List<ImageEntity> selectedImages = getSelectedImages();
        if (menuItem.getTitleRes() == R.string.set_up_photos) {
            ImageActions.setImageAs(activity, selectedImages.get(0));
        } else if (menuItem.getTitleRes() == R.string.main_share) {
            ImageSelector selector = new ImageSelector();
            selector.setImages(selectedImages);
            selector.setSelected(selectedImages, true);
            ShareActivity.start(activity, selectedImages, selector);
        } else if (menuItem.getTitleRes() == R.string.move_to_folder) {
            MoveToPrivacyAlbumActivity.launch(activity, selectedImages);
        }
    }


    /**
     * Called whenever select mode changes, so the counter always restarts at 0 with select-all
     * cleared.
     */
    private void resetSelection() {
        selectCountView.setText(activity.getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
    }

    static class SelectionData {
        List<GroupEntity> groups;
        List<ImageEntity> images;
        List<ImageGroupEntity> imageGroups;
    }


    /**
     * Submenu items (view as, sort by, folder sort by, display columns) open a ColumnsMenu of type
     * 1 to 4 with this page. Setting items return early when the stored value already matches, so
     * no event is posted for a no-op. Otherwise they write the preference and post an event so
     * listening pages reload.
     */
    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View v) {
        if (menuItem.getTitleRes() == R.string.new_privacy_folder) {
            if (((MainActivity) activity).getImageCount() >= 1) {

                activity.showNewFolderDialog();
            } else {
                ToastUtils.show(activity, R.string.not_play_slide);
            }
        } else if (menuItem.getTitleRes() == R.string.select) {
            // Select mode is refused only when the page has neither images nor folders.
            if (getImages().size() == 0 && getGroups().size() == 0) {
                ToastUtils.show(activity, R.string.not_play_slide);
                return;
            }
            enterSelectMode();
        } else if (menuItem.getTitleRes() == R.string.view_as) {
            sortMenu = new ColumnsMenu(activity, 1, this);
            sortMenu.show(v);
        } else if (menuItem.getTitleRes() == R.string.view_as_list) {
            if (AppPrefs.getInstance().getPrivacyViewAs() == AppConfig.VIEW_AS_LIST) {
                return;
            }
            AppPrefs.getInstance().setPrivacyViewAs(AppConfig.VIEW_AS_LIST);
            EventBus.getDefault().post(new PrivacyViewAsEvent());
        } else if (menuItem.getTitleRes() == R.string.view_as_grid) {
            if (AppPrefs.getInstance().getPrivacyViewAs() == AppConfig.VIEW_AS_GRID) {
                return;
            }
            AppPrefs.getInstance().setPrivacyViewAs(AppConfig.VIEW_AS_GRID);
            EventBus.getDefault().post(new PrivacyViewAsEvent());
        } else if (menuItem.getTitleRes() == R.string.sort_by) {
            sortMenu = new ColumnsMenu(activity, 2, this);
            sortMenu.show(v);
        } else if (menuItem.getTitleRes() == R.string.sort_by_album) {
            if (AppPrefs.getInstance().getPrivateSortType() == AppConfig.SORT_TYPE_ALBUM) {
                return;
            }
            AppPrefs.getInstance().setPrivateSortType(AppConfig.SORT_TYPE_ALBUM);
            EventBus.getDefault().post(SortChangeEvent.create());
        } else if (menuItem.getTitleRes() == R.string.sort_by_privacy_time) {
            if (AppPrefs.getInstance().getPrivateSortType() == AppConfig.SORT_TYPE_DATE) {
                return;
            }
            AppPrefs.getInstance().setPrivateSortType(AppConfig.SORT_TYPE_DATE);
            EventBus.getDefault().post(SortChangeEvent.create());
        } else if (menuItem.getTitleRes() == R.string.folder_sort_by) {
            sortMenu = new ColumnsMenu(activity, 3, this);
            sortMenu.show(v);
        } else if (menuItem.getTitleRes() == R.string.sort_by_create_date) {
            if (AppPrefs.getInstance().getPrivateFolderSortType() == 3) {
                return;
            }
            // The folder sort type is kept as 1 for name, 2 for count, 3 for create date and 4 for
            // custom, as these branches assign.
            AppPrefs.getInstance().setPrivateFolderSortType(3);
            EventBus.getDefault().post(SortChangeEvent.create());
        } else if (menuItem.getTitleRes() == R.string.sort_by_name) {
            if (AppPrefs.getInstance().getPrivateFolderSortType() == 1) {
                return;
            }
            AppPrefs.getInstance().setPrivateFolderSortType(1);
            EventBus.getDefault().post(SortChangeEvent.create());
        } else if (menuItem.getTitleRes() == R.string.sort_by_count) {
            if (AppPrefs.getInstance().getPrivateFolderSortType() == 2) {
                return;
            }
            AppPrefs.getInstance().setPrivateFolderSortType(2);
            EventBus.getDefault().post(SortChangeEvent.create());
        } else if (menuItem.getTitleRes() == R.string.custom) {
            if (AppPrefs.getInstance().getPrivateFolderSortType() == 4) {
                return;
            }
            AppPrefs.getInstance().setPrivateFolderSortType(4);
            EventBus.getDefault().post(SortChangeEvent.create());
        } else if (menuItem.getTitleRes() == R.string.sort_reverse) {
            // Reverse has no early return; each tap flips the stored order and posts a sort event.
            AppPrefs.getInstance().setPrivacyFolderSortReverse();
            EventBus.getDefault().post(SortChangeEvent.create());
        } else if (menuItem.getTitleRes() == R.string.display_columns) {
            sortMenu = new ColumnsMenu(activity, 4, this);
            sortMenu.show(v);
        } else if (menuItem.getTitleRes() == 2) {
            if (AppConfig.imageColumn == 2) {
                return;
            }
            AppPrefs.getInstance().setImageColumn(2);
            EventBus.getDefault().post(new ColumnsChangeEvent2());
        } else if (menuItem.getTitleRes() == 3) {
            if (AppConfig.imageColumn == 3) {
                return;
            }
            AppPrefs.getInstance().setImageColumn(3);
            EventBus.getDefault().post(new ColumnsChangeEvent2());
        } else if (menuItem.getTitleRes() == 4) {
            if (AppConfig.imageColumn == 4) {
                return;
            }
            AppPrefs.getInstance().setImageColumn(4);
            EventBus.getDefault().post(new ColumnsChangeEvent2());
        } else if (menuItem.getTitleRes() == 5) {
            if (AppConfig.imageColumn == 5) {
                return;
            }
            AppPrefs.getInstance().setImageColumn(5);
            EventBus.getDefault().post(new ColumnsChangeEvent2());
        } else if (menuItem.getTitleRes() == R.string.play_slide_show) {
            // The slideshow uses only this page's loose images, not folder contents.
            if (getImages().size() == 0) {
                ToastUtils.show(activity, R.string.not_play_slide);
            } else {
                PhotoPreviewActivity.startSlideFromList(activity, getImages(), null);
            }
        } else if (menuItem.getTitleRes() == R.string.security_settings) {
            AndroidUtil.start(activity, SecuritySettingActivity.class);
        } else {
            // In this method the remaining titles, such as camera or setting from getMainMenu,
            // reach handleExtraMenu, which acts only on wallpaper, share and move.
            handleExtraMenu(menuItem);

        }
    }

    protected abstract void exitSelectMode();

    /**
     * The folder's images are queried before the dialog opens, so a confirmed rename acts on that
     * snapshot. An empty trimmed name or one that matches an existing group shows a toast and
     * keeps the dialog open. Only a successful renameImages leaves select mode, updates the group
     * name and posts MoveCompleteEvent.
     */
    public void renameGroup(GroupEntity entity) {
        List<ImageEntity> imageList = MediaRepository.getInstance().queryImagesByBucket(entity.getBucketName());
        Dialog dialog = new EditNameDialog(activity, 1, new EditNameDialog.FolderNameListener() {
            @Override
            public void onNameConfirmed(Dialog dialog, String value) {
                String name = value.trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(activity, R.string.new_folder_name);
                } else {
                    if (!AlbumHelper.hasBucketName(name, getGroups())) {
                        dialog.dismiss();
                        if (MediaRepository.getInstance().renameImages(imageList, value)) {
                            onExitSelection();
                            MediaRepository.getInstance().updateGroupName(entity, value);
                            EventBus.getDefault().post(new MoveCompleteEvent());
                        }
                    } else {
                        ToastUtils.show(activity, R.string.already_exists);
                    }
                }
            }

            @Override
            public void onEditTextReady(EditText editText) {
                // The current name is prefilled and fully selected on focus, so typing replaces
                // it.
                editText.setText(entity.getBucketName());
                editText.setSelectAllOnFocus(true);
                editText.setHint(R.string.new_folder_name);
                editText.setHighlightColor(activity.getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtils.showKeyboard(editText, activity);
            }
        });
        // An exception from show is logged rather than thrown to the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void enterSelectMode();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Open popups are dismissed so they do not outlive the page.
        if (sortMenu != null) {
            sortMenu.dismiss();
        }
        if (moreMenu != null) {
            moreMenu.dismiss();
        }
    }

    @Override
    public List<MenuItem2> getSelectionMenu() {
        // The three items always appear in the same order, and only wallpaper can be disabled. For
        // example, one still image and no selected folder leaves it enabled.
        List<ImageEntity> list = getAllImages();
        List<MenuItem2> menuList = new ArrayList<>();
        MenuItem2 wallpaperMenu = MenuItem2.create(R.string.set_up_photos);
        // Wallpaper is disabled for more than one image, any selected folder, or when
        // containsVideoOrGif reports true.
        if (list.size() > 1 || getGroupAdapter().getSelectedGroups().size() > 0 || AlbumHelper.containsVideoOrGif(list)) {
            wallpaperMenu.setEnabled(false);
        }
        menuList.add(wallpaperMenu);
        menuList.add(MenuItem2.create(R.string.move_to_folder));
        menuList.add(MenuItem2.create(R.string.main_share));
        return menuList;
    }

    @Override
    public List<MenuItem2> getHeaderMenuItems() {
        return MenuItemFactory.createFolderSortMenuItems();
    }

    @Override
    public List<MenuItem2> getFooterMenuItems() {
        return MenuItemFactory.createFooterMenuItems();
    }

    @Override
    public List<MenuItem2> getMainMenu() {
        // The sort and column submenus appear only when the page has images, and folder sort only
        // with 3 or more groups. For example, 2 folders and no images give 7 items: camera, new
        // folder, select, view as, slideshow, security settings and setting.
        List<MenuItem2> menuList = new ArrayList<>();
        menuList.add(MenuItem2.create(R.string.camera));
        menuList.add(MenuItem2.create(R.string.new_privacy_folder));
        menuList.add(MenuItem2.create(R.string.select));
        menuList.add(MenuItem2.createMenu(R.string.view_as));

        if (!getImages().isEmpty()) {
            menuList.add(MenuItem2.createMenu(R.string.sort_by));
        }

        if (getGroups().size() >= 3) {
            menuList.add(MenuItem2.createMenu(R.string.folder_sort_by));
        }

        if (getImages().size() > 0) {
            menuList.add(MenuItem2.createMenu(R.string.display_columns));
        }
        menuList.add(MenuItem2.create(R.string.play_slide_show));
        menuList.add(MenuItem2.create(R.string.security_settings));


        menuList.add(MenuItem2.create(R.string.setting));
        return menuList;
    }

    @Override
    public List<MenuItem2> getPopupMenuItems() {
        return MenuItemFactory.createPopupMenuItems();
    }

    @Override
    public List<MenuItem2> getMoreMenuItems() {
        return MenuItemFactory.createHeaderMenuItems();
    }
}
