package com.prisario.gallery.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.AlbumHelper;
import app.gallery.imageops.AppConfig;
import photo.view.hd.gallery.R;

/**
 * The home screen: a toolbar, a tab strip and one page container per tab (albums, photos, videos
 * and, unless hidden in the settings, privacy).
 */
public class MainActivity extends BaseImageActivity {

    private static final String ACTION_OPEN_PRIVACY = "open_privacy";

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private final List<Integer> tabTitles = new ArrayList<>();
    private final List<FrameLayout> tabContainers = new ArrayList<>();
    private int privacyTabIndex = -1;
    private int imageCount;
    private boolean needRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void bindViews() {
        // the home screen has no screen to go back to: its toolbar shows the app's name alone
        toolbarLayout.setNavigationIcon(null);
        toolbarLayout.setTitle(R.string.app_name);
        viewPager = findViewById(R.id.main_pager);
        tabStrip = findViewById(R.id.main_tabs);
        addTab(R.string.albums);
        addTab(R.string.photos);
        addTab(R.string.videos);
        if (!AppConfig.hidePrivacyTab) {
            privacyTabIndex = addTab(R.string.privacy);
        }
        viewPager.setOffscreenPageLimit(tabContainers.size());
        viewPager.setAdapter(new TabAdapter());
        tabStrip.setViewPager(viewPager);
        handleIntent(getIntent());
        refreshData();
    }

    private int addTab(int titleRes) {
        tabTitles.add(titleRes);
        tabContainers.add(new FrameLayout(this));
        return tabContainers.size() - 1;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * "open_privacy" (sent after a hide) brings the privacy tab to the front.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && ACTION_OPEN_PRIVACY.equals(intent.getAction()) && privacyTabIndex >= 0) {
            viewPager.setCurrentItem(privacyTabIndex, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            refreshData();
        }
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
    protected void setAllSelected(boolean allSelected) {
        if (selectAllView != null) {
            selectAllView.setSelected(allSelected);
        }
    }

    @Override
    protected void refreshData() {
        executeInBackground();
    }

    /**
     * Loads the privacy folders that the hide flow offers, and counts the gallery's pictures.
     */
    @Override
    protected Object prepareBackgroundData() {
        AlbumHelper.groups = AlbumHelper.getBucketAlbums();
        return AlbumHelper.getAlbumImages(AlbumHelper.getAllPhotosGroup(this), AppConfig.ALBUM_TYPE_ALL).size();
    }

    @Override
    protected void applyBackgroundData(Object data) {
        imageCount = (Integer) data;
    }

    private class TabAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabContainers.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = tabContainers.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
