/*
 * Lets the user pick images to add to a target album passed in the intent. A two-page pager shows
 * a flat picture grid and an album grid. Tapping an album (selectGroup) makes the album page show
 * that album's pictures, and back switches it back. Both picture adapters share one ImageSelector,
 * so a selection made on either page carries over to the other. onContentReady binds the views
 * before setupContent starts the background load, whose results are applied on the UI thread.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.DensityUtils;
import com.lb.library.ColorStateUtils;
import com.lb.library.ToastUtils;

import app.theme.Theme;
import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelector;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.ImageActions;
import app.common.gallery.util.task.BackgroundExecutor;
import app.common.gallery.adapter.PictureSelectAdapter;
import app.common.gallery.adapter.GroupAdapter3;
import app.gallery.main.adapter.CollagePagerAdapter;
import app.gallery.main.module.data.DataManager;
import app.common.gallery.module.theme.ImageTabInfo;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * 等待选取item
 */
public class AddSelectPictureActivity extends BaseGalleryActivity implements ImageSelector.SelectionListener, Runnable, View.OnClickListener {

    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Starts hidden and is revealed only once the first background load has been applied.
     */
    private GalleryRecyclerView pictureRecycler;
    private GridLayoutManager pictureLayoutManager;
    private PictureSelectAdapter pictureAdapter;
    /**
     * The one selection shared by pictureAdapter and albumAdapter; every select-all and done
     * action reads it.
     */
    private ImageSelector selectionManager;
    private GroupEntity targetGroup;
    private GalleryRecyclerView albumRecycler;
    private GridLayoutManager groupLayoutManager;
    private GroupAdapter3 groupAdapter;
    private GridLayoutManager albumLayoutManager;
    private PictureSelectAdapter albumAdapter;
    private GridSpacingDecoration pictureDecoration;
    private SpacingDecoration spacingDecoration;
    private LottieAnimationView loadAnimView;
    /**
     * Read from the "data_type" extra, with AppConfig.dataType as the default; it is passed to
     * every data and album query.
     */
    private int dataType;
    private SpacingDecoration groupDecoration;
    /**
     * The album last chosen through selectGroup; loadRunnable reads it when it runs, so it must be
     * set before that runnable is queued.
     */
    private GroupEntity selectedGroup;
    /**
     * True while the album page shows one album's pictures (albumAdapter) rather than the album
     * grid (groupAdapter).
     */
    private boolean showingAlbums;

    private ImageView selectAllView;
    private TextView countText;
    private ImageView selectCompleteView;

    /**
     * Runs on the background executor and loads the pictures of selectedGroup, keyed by the hash
     * of the lowercased target album path and by dataType, then hands them to showAlbums on the UI
     * thread.
     */
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            final List<ImageGroupEntity> images = DataManager.getInstance().loadAlbumImages(selectedGroup, targetGroup.getAlbumPath().toLowerCase().hashCode(), dataType);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlbums(images);
                }
            });
        }
    };

    private void setupContent() {
        // May be null here, but run and onSelectedCountChanged later read its album path and
        // bucket name without a check.
        targetGroup = (GroupEntity) getIntent().getParcelableExtra("group_entity");
        if (targetGroup != null) {
            countText.setText(getString(R.string.add_photos_to, targetGroup.getBucketName()));
        }
        dataType = getIntent().getIntExtra("data_type", AppConfig.dataType);
        pictureRecycler = new GalleryRecyclerView(this);
        pictureRecycler.setVisibility(View.GONE);
        albumRecycler = new GalleryRecyclerView(this);
        List<GalleryRecyclerView> recyclerViews = new ArrayList<>(2);
        recyclerViews.add(pictureRecycler);
        recyclerViews.add(albumRecycler);
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.picture));
        titles.add(getString(R.string.albums));
        // Page 0 holds the picture grid and page 1 holds the album grid; every getCurrentItem() ==
        // 1 test in this class depends on this order.
        CollagePagerAdapter adapter = new CollagePagerAdapter(recyclerViews, titles);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // The select-all state depends on which page is shown, so it is recomputed after
                // each page switch.
                if (selectionManager != null && selectionManager.getSelected() != null) {
                    onSelectedCountChanged(selectionManager.getSelected().size());
                }
            }
        });


        selectionManager = new ImageSelector();
        selectionManager.setListener(this);
        pictureAdapter = new PictureSelectAdapter(this, selectionManager);
        pictureLayoutManager = new GridLayoutManager(this, AppConfig.imageColumn);
        pictureLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header fills a whole row and every image takes one cell; for example, with
                // imageColumn 4 a header spans 4 cells.
                return pictureAdapter.isHeader(position) ? pictureLayoutManager.getSpanCount() : 1;
            }
        });
        pictureRecycler.setLayoutManager(pictureLayoutManager);
        pictureRecycler.setAdapter(pictureAdapter);
        pictureRecycler.addItemDecoration(new GridSpacingDecoration(this, pictureAdapter));
        pictureRecycler.addItemDecoration(new SpacingDecoration(2));

        groupAdapter = new GroupAdapter3(this, dataType);
        groupLayoutManager = new GridLayoutManager(this, 3);
        albumRecycler.setLayoutManager(groupLayoutManager);
        groupDecoration = new SpacingDecoration(DensityUtils.dp2px(this, 8.0F));
        albumRecycler.addItemDecoration(groupDecoration);
        albumRecycler.setAdapter(groupAdapter);

        albumAdapter = new PictureSelectAdapter(this, selectionManager);
        // These two decorations and albumLayoutManager are built here but attached only when
        // showAlbums switches the album page into picture mode.
        pictureDecoration = new GridSpacingDecoration(this, albumAdapter);
        spacingDecoration = new SpacingDecoration(2);
        albumLayoutManager = new GridLayoutManager(this, AppConfig.imageColumn);
        albumLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return albumAdapter.isHeader(position) ? albumLayoutManager.getSpanCount() : 1;
            }
        });
        // Queues this activity's run(), which loads all images and the album list off the UI
        // thread.
        BackgroundExecutor.getInstance().execute(this);
    }

    private void showAlbums(List<ImageGroupEntity> data) {
        showingAlbums = true;
        albumAdapter.setData(data);
        // Removing all three decorations before adding the two picture ones keeps each one
        // attached at most once, however many times the page switches between modes.
        albumRecycler.removeItemDecoration(groupDecoration);
        albumRecycler.removeItemDecoration(pictureDecoration);
        albumRecycler.removeItemDecoration(spacingDecoration);
        albumRecycler.addItemDecoration(pictureDecoration);
        albumRecycler.addItemDecoration(spacingDecoration);
        albumRecycler.setLayoutManager(albumLayoutManager);
        albumRecycler.setAdapter(albumAdapter);
        if (selectionManager != null && selectionManager.getSelected() != null) {
            onSelectedCountChanged(selectionManager.getSelected().size());
        }
    }

    /**
     * The extra keys must match the ones setupContent reads.
     */
    public static void start(BaseActivity activity, GroupEntity groupEntity, final int dataType) {
        Intent intent = new Intent(activity, AddSelectPictureActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", dataType);
        activity.startActivity(intent);
    }

    private void setSelectAllChecked(boolean checked) {
        selectAllView.setSelected(checked);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;
    }

    @Override
    public void onThemeChanged(Theme info) {
        super.onThemeChanged(info);
        ImageTabInfo imageInfo = (ImageTabInfo) info;
        selectCompleteView.setColorFilter(imageInfo.getTitleIconColor());
        ImageViewCompat.setImageTintList(selectAllView, ColorStateUtils.createColorStateList(imageInfo.getTextColor(), imageInfo.getAccentColor()));
    }

    @Override
    public void clearSelection() {
        pictureAdapter.refreshSelection();
        albumAdapter.refreshSelection();
    }


    @Override
    public void onSelectedCountChanged(int count) {
        // With nothing selected, the title goes back to the "add photos to" text and both action
        // icons are hidden.
        if (count == 0) {
            countText.setText(getString(R.string.add_photos_to, targetGroup.getBucketName()));
            selectAllView.setVisibility(View.GONE);
            selectCompleteView.setVisibility(View.GONE);
        } else {
            countText.setText(getString(R.string.selected_count, count));
            selectAllView.setVisibility(View.VISIBLE);
            selectCompleteView.setVisibility(View.VISIBLE);
        }
        boolean headerAllSelected;
        // The checked test uses whichever list the visible page shows. For example, with 5 images
        // selected and a picture grid of 8 items including headers, 5 >= 8 fails and select-all
        // stays unchecked. The group branch also guards against a null image list.
        if (showingAlbums && viewPager.getCurrentItem() == 1) {
            headerAllSelected = count >= albumAdapter.getItemCount() && selectionManager.isAllSelected(albumAdapter.getAllImages());
        } else if (viewPager.getCurrentItem() == 1) {
            headerAllSelected = groupAdapter.getAllImages() != null && count >= groupAdapter.getAllImages().size() && selectionManager.isAllSelected(groupAdapter.getAllImages());
        } else {
            headerAllSelected = count >= pictureAdapter.getItemCount() && selectionManager.isAllSelected(pictureAdapter.getAllImages());
        }
        setSelectAllChecked(headerAllSelected);

        pictureAdapter.refreshSelection();
        albumAdapter.refreshSelection();

    }

    @Override
    public void onSelectModeChanged(boolean headerSelected) {
        // Resets the title and unchecks select-all without looking at the current count.
        countText.setText(getString(R.string.add_photos_to, targetGroup.getBucketName()));
        selectAllView.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        // On the album page in picture mode, back restores the album grid with its own decoration,
        // layout manager and adapter instead of closing the screen.
        if (showingAlbums && viewPager.getCurrentItem() == 1) {
            showingAlbums = false;
            albumRecycler.removeItemDecoration(pictureDecoration);
            albumRecycler.removeItemDecoration(spacingDecoration);
            albumRecycler.removeItemDecoration(groupDecoration);
            albumRecycler.addItemDecoration(groupDecoration);
            albumRecycler.setLayoutManager(groupLayoutManager);
            albumRecycler.setAdapter(groupAdapter);
            if (selectionManager != null && selectionManager.getSelected() != null) {
                onSelectedCountChanged(selectionManager.getSelected().size());
            }
        } else {
            super.onBackPressed();
        }
    }

    public void selectGroup(GroupEntity entity) {
        selectedGroup = entity;
        BackgroundExecutor.getInstance().execute(loadRunnable);
    }

    @Override
    public void run() {
        final LoadResult loadResult = new LoadResult();
        // The album path is lowercased before hashing, as loadRunnable does, so both loads use the
        // same key.
        loadResult.images = DataManager.getInstance().loadAllImages(targetGroup.getAlbumPath().toLowerCase().hashCode(), this.dataType);
        // When dataType is the configured default the full album set is used; otherwise the album
        // list is used.
        loadResult.groups = dataType == AppConfig.dataType ? AlbumHelper.getAllAlbums(this, dataType) : AlbumHelper.getAlbumList(this, dataType);
        int index = -1;
        // Only the first album whose path equals the target's is removed, so the target album does
        // not appear among the albums to pick from.
        for (int i = 0; i < loadResult.groups.size(); i++) {
            if (loadResult.groups.get(i).getAlbumPath().equals(targetGroup.getAlbumPath())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            loadResult.groups.remove(index);
        }
        // The results are applied on the UI thread because the adapters and views may only be
        // touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyLoadResult(loadResult);
            }
        });
    }

    private void applyLoadResult(LoadResult loadResult) {
        pictureAdapter.setData(loadResult.images);
        groupAdapter.setGroups(loadResult.groups);
        // Posting to the view's queue delays the swap until the current UI-thread work has
        // finished. The loading animation started in onContentReady stops, and the picture grid
        // appears.
        pictureRecycler.post(new Runnable() {
            @Override
            public void run() {
                loadAnimView.cancelAnimation();
                loadAnimView.setVisibility(View.GONE);
                pictureRecycler.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onContentReady(View contentView, Bundle savedInstanceState) {
        super.onContentReady(contentView, savedInstanceState);

        // The custom title holds the select-all icon, the done icon and the count text; the icons
        // stay hidden until onSelectedCountChanged sees a nonzero count.
        View titleView = getLayoutInflater().inflate(R.layout.layout_add_select_title, null);
        selectAllView = titleView.findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this);
        selectCompleteView = titleView.findViewById(R.id.select_complete);
        selectCompleteView.setOnClickListener(this);
        countText = titleView.findViewById(R.id.select_count);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        toolbarLayout.addCustomView(titleView, params);

        tabStrip = findViewById(R.id.main_tab_title);
        viewPager = findViewById(R.id.main_viewpager);

        loadAnimView = findViewById(R.id.load_anim_view);
        loadAnimView.setVisibility(View.VISIBLE);
        loadAnimView.playAnimation();

        // Must come after the views above are bound, because setupContent writes to countText,
        // viewPager and tabStrip.
        setupContent();

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_all) {
            if (showingAlbums && viewPager.getCurrentItem() == 1) {
                // In single-album mode select-all toggles only that album's images and refreshes
                // only albumAdapter.
                selectionManager.setSelected(albumAdapter.getAllImages(), !selectionManager.isAllSelected(albumAdapter.getAllImages()));
                albumAdapter.refreshSelection();
                return;
            }
            // If all group images are already selected, the whole selection is cleared, including
            // images picked on the other page; otherwise every group image is added.
            if (viewPager.getCurrentItem() == 1 && selectionManager.isAllSelected(groupAdapter.getAllImages())) {
                selectionManager.setSelected(selectionManager.getSelected(), false);
            } else if (viewPager.getCurrentItem() == 1 && !selectionManager.isAllSelected(groupAdapter.getAllImages())) {
                selectionManager.setSelected(groupAdapter.getAllImages(), true);
            } else if (selectionManager.isAllSelected(pictureAdapter.getAllImages())) {
                selectionManager.setSelected(selectionManager.getSelected(), false);
            } else {
                selectionManager.setSelected(pictureAdapter.getAllImages(), true);
            }
            pictureAdapter.refreshSelection();
        } else if (id == R.id.select_complete) {
            // An empty selection shows a prompt toast and adds nothing to the album.
            if (selectionManager.getSelected().isEmpty()) {
                ToastUtils.show(this, getString(R.string.selected_picture));
                return;
            }
            ImageActions.addToAlbum(this, selectionManager.getSelected(), targetGroup);
        }
    }

    /**
     * Carries the image list and the album list together from the background thread to
     * applyLoadResult.
     */
    static class LoadResult {
        List<ImageGroupEntity> images;
        List<GroupEntity> groups;
    }
}
