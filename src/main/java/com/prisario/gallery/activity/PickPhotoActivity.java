/*
 * Hosts a two-tab pager for choosing a photo: a timeline page and an album group page feed a
 * MainPagerAdapter, and the tab strip follows the pager. The base-class storage handling is
 * switched off, so initViewPager requests storage permissions itself under request code 2000 and
 * loads ads once they are held. A RESULT_OK under request code 5 is passed back to the caller with
 * its data before AndroidUtil.end closes the picker. Tab colours come from the current theme,
 * applied once after setup and again on each theme change.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;

import app.core.gallery.adapter.MainPagerAdapter;
import app.dialog.ThemedDialogFactory;
import app.gallery.core.module.ad.AdManager;
import app.gallery.album2.GroupListPage;
import app.gallery.album2.AlbumBasePage;
import app.gallery.album2.TimelinePage;
import app.common.gallery.module.theme.ImageTabInfo;
import app.theme.Theme;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * An activity that handles picking a photo from the gallery
 */
public class PickPhotoActivity extends BaseActivity {
    /**
     * Both views are looked up in onContentReady before initViewPager and onThemeChanged use them.
     */
    private PagerSlidingTabStrip tabStrip;
    private MyViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick;
    }

    private void initViewPager() {
        final List<AlbumBasePage> baseFragments = new ArrayList<>(2);
        TimelinePage timelineFragment = new TimelinePage(this);
        GroupListPage groupListFragment = new GroupListPage(this);
        baseFragments.add(timelineFragment);
        baseFragments.add(groupListFragment);
        final List<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.picture));
        titles.add(getString(R.string.albums));
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(baseFragments, titles);
        // A limit of 2 with only two pages keeps both pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mainPagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Without storage permission, the themed request is shown and the ad load waits for
        // onActivityResult or onPermissionsGranted with code 2000.
        if (!PermissionHelper.hasPermissions(this, getStoragePermissions())) {
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this, 2000, getStoragePermissions());
            builder.setDialogParams(ThemedDialogFactory.createThemedDialog(this));
            PermissionHelper.requestPermissions(builder.build());
        } else {
            AdManager.getInstance().load();
        }
    }

    @Override
    protected boolean needsStoragePermission() {
        // Returns false because initViewPager requests storage permission here instead, under code
        // 2000.
        return false;
    }

    @Override
    protected void onContentReady(View contentView, @Nullable Bundle savedInstanceState) {
        super.onContentReady(contentView, savedInstanceState);

        final CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, R.string.select_photo);

        tabStrip = findViewById(R.id.main_tab_title);
        viewPager = findViewById(R.id.main_viewpager);

        initViewPager();
        // Runs after tabStrip is assigned, since onThemeChanged dereferences it.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The cast requires every theme to be an ImageTabInfo, or a ClassCastException is thrown.
        ImageTabInfo skinInfo = (ImageTabInfo) theme;
        tabStrip.setTextColors(skinInfo.getAccentColor(), skinInfo.getTabNormalColor());
        tabStrip.setIndicatorColor(skinInfo.getAccentColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK forwards the picked data; any other result leaves the picker open.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                AndroidUtil.end(this);
            }
        } else if (requestCode == 2000) {
            // On return from the permission flow the activity finishes if storage access is still
            // missing.
            if (PermissionHelper.hasPermissions(this, getStoragePermissions())) {
                AdManager.getInstance().load();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The full storage set is checked again, and anything short of it is routed to
        // onPermissionsDenied.
        if (PermissionHelper.hasPermissions(this, getStoragePermissions())) {
            AdManager.getInstance().load();
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }


}
