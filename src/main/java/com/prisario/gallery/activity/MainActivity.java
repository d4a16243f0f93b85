/*
 * Keeps three parallel lists, titles, container views and pages, that share one index per tab, so
 * every tab added or removed touches all three. A page is mounted into its tab's fixed FrameLayout
 * by setPage, which first releases the page that was there; the pager only ever shows those
 * containers. selectingPage tracks select mode and is read by the touch and page-change listeners,
 * Back and the menu callbacks. A background load counts the media and reloads the albums page when
 * the first scan ends, and event-bus events relock or remove the privacy tab.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.AlbumHelper;
import app.gallery.album2.AlbumBasePage;
import app.gallery.album2.AlbumGridPage;
import app.gallery.album2.AlbumListFragment;
import app.gallery.album2.PhotoGridPage;
import app.gallery.album2.PrivacyLockPage;
import app.gallery.album2.PrivacyPage;
import app.gallery.event.EventBus;
import app.gallery.event.ResumeEvent;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ImageActions;
import app.gallery.menu.MenuItem2;
import app.gallery.menu.MoreMenuPopup;
import app.gallery.shortcut.ShortcutHelper;
import app.theme.Theme;
import app.theme.ThemeManager;
import lib.app.gallery.data.event.LockPrivateEvent;
import lib.common.gallery.model.event.PrivacyTabHideEvent;
import photo.view.hd.gallery.R;

/**
 * The home screen: a toolbar, a tab strip and one page per tab: the albums, the photos and the
 * videos (each as a timeline or as folders, as chosen with "view as"), and, unless hidden in the
 * settings, the privacy tab (its lock while locked). The toolbar's "more" popup lists the shown
 * page's menu; the entries that open other screens are handled here, the others by the page.
 * While a page is selecting, its selection header replaces the toolbar, its bottom bar shows,
 * the tabs hide and the pages can't be swiped; Back leaves the selection first, then the app.
 */
public class MainActivity extends BaseImageActivity {

    /**
     * The intent action that jumps straight to the privacy tab.
     */
    private static final String ACTION_OPEN_PRIVACY = "open_privacy";

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Index i in titles, containers and pages is always tab i; addTab and onPrivacyTabHide keep
     * the three lists the same size.
     */
    private final List<Integer> tabTitles = new ArrayList<>();
    private final List<FrameLayout> tabContainers = new ArrayList<>();
    /** The page shown in each tab; null while a tab shows nothing. */
    private final List<AlbumBasePage> pages = new ArrayList<>();
    /**
     * Tab positions are fixed in bindViews.
     */
    private int albumTabIndex;
    private int pictureTabIndex;
    private int videoTabIndex;
    /**
     * Stays -1 while the privacy tab is hidden. That tab is added last, so removing it never
     * shifts the album, photo and video indexes.
     */
    private int privacyTabIndex = -1;
    /** The page whose selection header and bottom bar are shown, null when none is selecting. */
    private AlbumBasePage selectingPage;
    /** Whether the privacy tab was unlocked (or its password just set) since it last locked. */
    private boolean privacyUnlocked;
    /**
     * Set only by applyBackgroundData, so it is 0 until the first background count finishes.
     */
    private int imageCount;
    /**
     * Set by markNeedRefresh and consumed in onResume.
     */
    private boolean needRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        // Registers on the event bus, so the privacy tab locks again with LockPrivateEvent.
        return true;
    }

    @Override
    protected void bindViews() {
        // the home screen has no screen to go back to: its toolbar shows the app's name alone
        toolbarLayout.setNavigationIcon(null);
        // the activity's title, which the action bar takes over once the activity is created
        setTitle(R.string.app_name);
        viewPager = findViewById(R.id.main_pager);
        tabStrip = findViewById(R.id.main_tabs);
        albumTabIndex = addTab(R.string.albums);
        pictureTabIndex = addTab(R.string.photos);
        videoTabIndex = addTab(R.string.videos);
        if (!AppConfig.hidePrivacyTab) {
            privacyTabIndex = addTab(R.string.privacy);
        }
        // The limit covers every tab, so the pager keeps all containers attached instead of
        // dropping far-off ones.
        viewPager.setOffscreenPageLimit(tabContainers.size());
        viewPager.setAdapter(new TabAdapter());
        // While a page is selecting, swipes don't change the tab.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the pager can't be dragged while a page is
                // selecting.
                return selectingPage != null;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When the tab changes during a selection, the page left behind ends its
                // selection.
                if (selectingPage != null && selectingPage != pages.get(position)) {
                    selectingPage.onExitSelection();
                }
            }
        });
        tabStrip.setViewPager(viewPager);
        // The album tab is always the grid page; the photo and video tabs follow the saved
        // preferences.
        setPage(albumTabIndex, new AlbumGridPage(this));
        initPictureTab();
        initVideoTab();
        refreshPrivacyTab();
        // The launching intent is handled after every tab exists, so a privacy or shortcut target
        // can be brought to the front.
        handleIntent(getIntent());
        // Starts the background count that ends in applyBackgroundData.
        executeInBackground();
    }

    /**
     * Appends an empty tab to all three lists and returns its index; the fourth call, for example,
     * returns 3.
     */
    private int addTab(int titleRes) {
        tabTitles.add(titleRes);
        tabContainers.add(new FrameLayout(this));
        pages.add(null);
        return tabContainers.size() - 1;
    }

    /**
     * Shows the page in the tab (ending the page shown there before) and loads its data.
     */
    private void setPage(int index, AlbumBasePage page) {
        // Releasing first ends the old page's selection and takes its header out of the title
        // switcher.
        releasePage(index);
        pages.set(index, page);
        if (page != null) {
            page.attachTo(tabContainers.get(index));
            // A null page simply leaves the tab empty.
            page.reloadData();
        }
    }

    private void releasePage(int index) {
        AlbumBasePage page = pages.get(index);
        if (page == null) {
            return;
        }
        // Leaving select mode first restores the toolbar title and the tab strip before the page
        // goes.
        if (page == selectingPage) {
            setSelectMode(false);
        }
        View title = page.getTitleView();
        // The header is removed only if it sits in the title switcher, where setSelectMode moves
        // it.
        if (title != null && title.getParent() == titleSwitcher) {
            titleSwitcher.removeView(title);
        }
        // The slot is cleared before release, so lookups through pages no longer reach the
        // released page.
        pages.set(index, null);
        page.release();
    }

    /**
     * The page of the tab on show.
     */
    private AlbumBasePage getCurrentPage() {
        // Can be null when the tab on show has no page.
        return pages.get(viewPager.getCurrentItem());
    }

    /**
     * Builds the photos tab as the timeline or as the folders, whichever "view as" chose.
     */
    public void initPictureTab() {
        if (AppPrefs.getInstance().isPhotoTimeline()) {
            setPage(pictureTabIndex, new PhotoGridPage(this, AppConfig.ALBUM_TYPE_PHOTO));
        } else {
            setPage(pictureTabIndex, new AlbumListFragment(this, AppConfig.ALBUM_TYPE_PHOTO));
        }
    }

    /**
     * Builds the videos tab as the timeline or as the folders, whichever "view as" chose.
     */
    public void initVideoTab() {
        if (AppPrefs.getInstance().isVideoTimeline()) {
            setPage(videoTabIndex, new PhotoGridPage(this, AppConfig.ALBUM_TYPE_VIDEO));
        } else {
            setPage(videoTabIndex, new AlbumListFragment(this, AppConfig.ALBUM_TYPE_VIDEO));
        }
    }

    /**
     * Builds the privacy tab: the lock (which also sets the first password) until the tab is
     * unlocked, then the vault's folders and hidden pictures.
     */
    public void refreshPrivacyTab() {
        if (privacyTabIndex < 0) {
            return;
        }
        // The page is replaced on every call, so a lock change swaps between the lock page and the
        // vault page.
        setPage(privacyTabIndex, privacyUnlocked ? new PrivacyPage(this) : new PrivacyLockPage(this));
    }

    /**
     * The privacy lock was opened (the password entered or just set), or closed again.
     */
    public void setPrivacyUnlocked(boolean unlocked) {
        privacyUnlocked = unlocked;
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        // Only an unlocked tab with a password set is locked again; without a password the vault
        // stays open.
        if (privacyUnlocked && ImageActions.hasPassword()) {
            privacyUnlocked = false;
            refreshPrivacyTab();
        }
    }

    /**
     * Settings changed "hide the privacy tab": the last tab goes, or comes back as its lock.
     */
    @Subscribe
    public void onPrivacyTabHide(PrivacyTabHideEvent event) {
        if (AppConfig.hidePrivacyTab && privacyTabIndex >= 0) {
            // Released before removal, so the page's selection and header are cleaned up while the
            // index still points at it.
            releasePage(privacyTabIndex);
            tabTitles.remove(privacyTabIndex);
            tabContainers.remove(privacyTabIndex);
            pages.remove(privacyTabIndex);
            privacyTabIndex = -1;
        } else if (!AppConfig.hidePrivacyTab && privacyTabIndex < 0) {
            privacyTabIndex = addTab(R.string.privacy);
            refreshPrivacyTab();
        } else {
            // Nothing changed, so the pager and the tab strip need no refresh.
            return;
        }
        // getItemPosition reports POSITION_NONE for the removed container, so the pager drops it.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(tabContainers.size());
        tabStrip.notifyDataSetChanged();
    }

    /**
     * A page entered or left select mode: its selection header takes the toolbar's place and its
     * bottom bar slides in, or the other way round.
     */
    public void setSelectMode(boolean selecting) {
        if (selecting) {
            // The selecting page is the one on show; if that tab has no page, select mode isn't
            // entered.
            AlbumBasePage page = getCurrentPage();
            if (page == null) {
                return;
            }
            selectingPage = page;
            View title = page.getTitleView();
            // The header is moved from any previous parent into the title switcher once and reused
            // afterwards.
            if (title.getParent() != titleSwitcher) {
                if (title.getParent() instanceof ViewGroup) {
                    ((ViewGroup) title.getParent()).removeView(title);
                }
                titleSwitcher.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.toolbar_height)));
            }
            // Switches to the page's header. Child 0 is the normal toolbar title, which leaving
            // select mode restores.
            titleSwitcher.setDisplayedChild(titleSwitcher.indexOfChild(title));
            View bottom = page.getBottomMenuView();
            // Clearing the container first means it only ever holds the selecting page's bottom
            // bar.
            bottomOperationContainer.removeAllViews();
            if (bottom.getParent() instanceof ViewGroup) {
                ((ViewGroup) bottom.getParent()).removeView(bottom);
            }
            bottomOperationContainer.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.bottom_operation_height)));
            // Clearing any running animation lets a quick re-entry after an exit start its
            // slide-in cleanly.
            bottomOperationContainer.clearAnimation();
            bottomOperationContainer.setVisibility(View.VISIBLE);
            bottomOperationContainer.startAnimation(popupInAnimation);
            tabStrip.setVisibility(View.GONE);
        } else {
            if (selectingPage == null) {
                return;
            }
            selectingPage = null;
            titleSwitcher.setDisplayedChild(0);
            bottomOperationContainer.clearAnimation();
            // The bottom container only gets the out animation here; its views are replaced on the
            // next entry.
            bottomOperationContainer.startAnimation(popupOutAnimation);
            tabStrip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is dispatched first, so the down reaches the children before the flag is set
        // again.
        boolean handled = super.dispatchTouchEvent(event);
        if (selectingPage != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch clears the pager's flag; set again, it keeps the pager from taking a
            // swipe over the page's list.
            viewPager.requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * "open_privacy" (sent after a hide) brings the privacy tab to the front; an album shortcut
     * brings the album's tab to the front, scrolled to the album.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // With the privacy tab hidden the action is ignored, and the intent is still checked for a
        // shortcut.
        if (ACTION_OPEN_PRIVACY.equals(intent.getAction()) && privacyTabIndex >= 0) {
            viewPager.setCurrentItem(privacyTabIndex, false);
            return;
        }
        GroupEntity album = ShortcutHelper.getShortcutAlbum(intent);
        if (album != null) {
            int type = intent.getIntExtra(ShortcutHelper.EXTRA_ALBUM_TYPE, AppConfig.ALBUM_TYPE_ALL);
            // Photo shortcuts go to the photos tab and video shortcuts to the videos tab. Any
            // other type, including the default of all, goes to albums.
            int index = type == AppConfig.ALBUM_TYPE_PHOTO ? pictureTabIndex
                    : type == AppConfig.ALBUM_TYPE_VIDEO ? videoTabIndex : albumTabIndex;
            viewPager.setCurrentItem(index, false);
            AlbumBasePage page = pages.get(index);
            if (page != null) {
                // The scroll target is set before the reload so that the reload can scroll to the
                // album.
                page.setScrollTarget(album);
                page.reloadData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so each mark causes exactly one refresh.
        if (needRefresh) {
            needRefresh = false;
            refreshData();
        }
        EventBus.getInstance().post(new ResumeEvent());
    }

    @Override
    public void onBackPressed() {
        // A selecting page gets Back first. If the page doesn't consume it, the default Back
        // closes the screen.
        AlbumBasePage page = selectingPage != null ? selectingPage : getCurrentPage();
        if (page != null && page.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Each page is released and its slot cleared; the lists themselves keep their size.
        for (int i = 0; i < pages.size(); i++) {
            AlbumBasePage page = pages.get(i);
            if (page != null) {
                pages.set(i, null);
                page.release();
            }
        }
        super.onDestroy();
    }

    /**
     * Makes the data reload on the next onResume, e.g. after a launcher shortcut was created.
     */
    public void markNeedRefresh() {
        needRefresh = true;
    }

    /**
     * The number of pictures and videos in the gallery, as last loaded.
     */
    public int getImageCount() {
        return imageCount;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_more, menu);
        Theme theme = ThemeManager.getInstance().getTheme();
        Drawable moreIcon = menu.findItem(R.id.menu_more).getIcon();
        if (moreIcon != null) {
            // Multiplies the icon's colours by the theme's hint colour.
            moreIcon.setColorFilter(new LightingColorFilter(theme.getHintColor(), 1));
            menu.findItem(R.id.menu_more).setIcon(moreIcon);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_more) {
            // The popup anchors on the toolbar's menu view. If that view isn't found, nothing
            // shows, but the item still counts as handled.
            View anchor = toolbarLayout.getView().findViewById(R.id.menu_more);
            if (anchor != null) {
                new MoreMenuPopup(this, this).show(anchor);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The "more" popup lists the shown page's menu.
     */
    @Override
    public List<MenuItem2> getSideMenuItems() {
        AlbumBasePage page = getCurrentPage();
        // Returns an empty list rather than null when no page is shown.
        return page == null ? new ArrayList<MenuItem2>() : page.getMainMenu();
    }

    /**
     * A selection's "more" popup opened with this screen as its host lists the page's entries.
     */
    @Override
    public List<MenuItem2> getMenuItems() {
        AlbumBasePage page = selectingPage != null ? selectingPage : getCurrentPage();
        return page == null ? new ArrayList<MenuItem2>() : page.getSelectionMenu();
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View view) {
        // Entries are told apart by their title string resource.
        int id = menuItem.getTitleRes();
        AlbumBasePage page = selectingPage != null ? selectingPage : getCurrentPage();
        if (id == R.string.search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.string.recent) {
            RecentImageActivity.start(this);
        } else if (id == R.string.camera) {
            requestCameraPermission();
        } else if (id == R.string.collage) {
            ImageActions.showCollageDialog(this, new ArrayList<ImageEntity>());
        } else if (id == R.string.create_video) {
            ImageActions.showPromoGift(this);
        } else if (id == R.string.exclude_album) {
            ExcludeAlbumActivity.start(this);
        } else if (id == R.string.new_album) {
            if (page != null) {
                page.createNewAlbum();
            }
        } else if (id == R.string.trash) {
            TrashActivity.start(this);
        } else if (id == R.string.setting) {
            SettingActivity.startSettingActivity(this);
        } else if (page != null) {
            page.onMenuItemClick(menuItem, view);
        }
    }

    @Override
    protected void setAllSelected(boolean allSelected) {
        // Skipped when this screen has no select-all view.
        if (selectAllView != null) {
            selectAllView.setSelected(allSelected);
        }
    }

    /**
     * Counts the gallery's pictures again and reloads every page.
     */
    @Override
    protected void refreshData() {
        // The count runs in the background while each page reloads its own data.
        executeInBackground();
        for (AlbumBasePage page : pages) {
            if (page != null) {
                page.reloadData();
            }
        }
    }

    /**
     * Loads the privacy folders that the hide flow offers, and counts the gallery's pictures.
     */
    @Override
    protected Object prepareBackgroundData() {
        // Also replaces the shared AlbumHelper.groups list as part of the background load.
        AlbumHelper.groups = AlbumHelper.getBucketAlbums();
        // The size comes back boxed as an Integer and is cast back in applyBackgroundData.
        return AlbumHelper.getAlbumImages(AlbumHelper.getAllPhotosGroup(this), AppConfig.ALBUM_TYPE_ALL).size();
    }

    /**
     * The media store has now been read once: the albums tab stops showing its loading animation
     * on its next load.
     */
    @Override
    protected void applyBackgroundData(Object data) {
        imageCount = (Integer) data;
        // Only the first completed load sets the flag and reloads the albums page; later loads
        // just update the count.
        if (!AppConfig.scanFinished) {
            AppConfig.scanFinished = true;
            AlbumBasePage albumPage = pages.get(albumTabIndex);
            if (albumPage != null) {
                albumPage.reloadData();
            }
        }
    }

    private class TabAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabContainers.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are kept as string resource ids.
            return getString(tabTitles.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each position shows its fixed container and pages live inside it, so the pager never
            // builds page views itself.
            View page = tabContainers.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /** A tab that was taken away (the privacy tab) leaves the pager. */
        @Override
        public int getItemPosition(@NonNull Object object) {
            int index = tabContainers.indexOf(object);
            // Containers that remain report their current index, so the pager moves the remaining
            // tabs to their new positions after a change.
            return index < 0 ? POSITION_NONE : index;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
