/*
 * Lets the user pick photos and hands them to one of four photo editors. Static starters park the
 * preselected images in TempDataStore and open this screen for a result; interceptCreate reads
 * them back, and onContentReady builds the views, after which restoreSelection re-adds them and
 * loads albums in the background, plus all images if none were handed over. Every pick, removal or
 * reorder goes through CollageSelectionManager, whose callback onSelectionChanged refreshes the
 * counter, the next button and all three adapters. The next button starts the chosen editor with
 * request code 2, and a save reported by CollageListener makes onActivityResult close this screen.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.recyclerview.ItemMoveCallback;
import com.prisario.gallery.view.recyclerview.ItemMoveListener;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.prisario.gallery.view.viewpager.PreviewPagerHelper;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.SolnoRoParams;
import com.prisario.photoeditor.manager.params.PicsewParams;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import app.gallery.main.adapter.CollagePagerAdapter;
import app.gallery.main.adapter.GroupAdapter;
import app.gallery.main.adapter.PhotoSelectAdapter;
import app.gallery.main.adapter.SelectedPhotoAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.CollageSelectionManager;
import app.gallery.main.module.data.DataManager;
import app.common.gallery.module.theme.ImageTabInfo;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.FileUtils;
import app.gallery.imageops.TempDataStore;
import app.common.gallery.util.task.BackgroundExecutor;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class CollageSelectActivity extends BaseActivity implements View.OnClickListener, CollageSelectionManager.SelectionListener {

    /**
     * Editor kind from the intent extra: 1 collage, 2 freestyle, 3 and 4 as documented on start.
     * It picks both the editor launched in onClick and the cap on picks, 18 for 1 and 9 for any
     * other value.
     */
    private int type;
    private PreviewPagerHelper previewHelper;
    private AppCompatImageView addButton;
    private PhotoSelectAdapter allPhotosAdapter;
    private GroupAdapter albumsAdapter;
    private View albumPhotoLayout;
    private RecyclerView albumPhotoRecycler;
    private PhotoSelectAdapter albumPhotoAdapter;
    private RecyclerView selectRecycler;
    private SelectedPhotoAdapter selectAdapter;
    private TextView sizeText;
    private TextView nextButton;
    private CollageSelectionManager selectManager;
    private CustomToolbarLayout toolbarLayout;
    /**
     * Image lists handed over through TempDataStore, and either may be null; casualAllImages is
     * replaced by the background load only when it is null or empty.
     */
    private List<ImageEntity> casualAllImages;
    private List<ImageEntity> casualSelectImages;

    /**
     * Set by CollageListener when the editor saves, cleared in onContentReady and read in
     * onActivityResult; it is static because the listener holds no reference to this activity.
     */
    private static boolean saved;

    /**
     * Parks the picks under the key interceptCreate reads, then opens the picker as type 2; the
     * caller gets the result under request code 2.
     */
    public static void startFreestyle(Activity activity, List<ImageEntity> selectImages) {
        TempDataStore.put("selected_images_data", selectImages);

        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 2);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Same as startFreestyle but for type 1, the collage with the 18-photo cap.
     */
    public static void startCollage(Activity activity, List<ImageEntity> selectImages) {
        TempDataStore.put("selected_images_data", selectImages);

        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 2);
    }

    /** Opens the picker for the editor of the given type (3 stitch, 4 multi-fit). */
    public static void start(Activity activity, List<ImageEntity> selectImages, int type) {
        TempDataStore.put("selected_images_data", selectImages);

        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage_select;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // Runs before content creation, so type and both lists are in place when onContentReady
        // builds views and calls restoreSelection. A missing type extra falls back to 1.
        type = getIntent().getIntExtra("type", 1);
        casualAllImages = (List<ImageEntity>) TempDataStore.get("all_images_data", false);
        casualSelectImages = (List<ImageEntity>) TempDataStore.get("selected_images_data", false);
        return super.interceptCreate(savedInstanceState);
    }

    /**
     * Called by the selection manager after a change; the position argument is not used. The next
     * button shows a neutral shape when nothing is picked and otherwise a shape multiplied by the
     * theme's primary color, and both photo grids and the strip redraw so their marks match the
     * manager.
     */
    @Override
    public void onSelectionChanged(int position) {
        // Collage allows up to 18 photos, the other modes up to 9.
        sizeText.setText(String.format(getString(R.string.p_selected_amount), selectManager.getSelectedImages().size(),
                type == 1 ? 18 : 9));

        Drawable nextDrawable;
        if (selectManager.getSelectedImages().size() == 0) {
            nextDrawable = AppCompatResources.getDrawable(this, R.drawable.shape_collage_select_next_none);
        } else {
            nextDrawable = AppCompatResources.getDrawable(this, R.drawable.shape_collage_select_next);
            nextDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTheme().getPrimaryColor(), 1));
        }
        nextButton.setBackground(nextDrawable);

        allPhotosAdapter.refreshSelection();
        albumPhotoAdapter.refreshSelection();
        selectAdapter.notifyDataSetChanged();
    }

    /**
     * Adds one image unless the cap is reached or it is an SVG; each refusal shows a toast and
     * leaves the selection unchanged. For type 1 with 18 picks, a 19th tap only shows the toast.
     */
    public void selectImage(ImageEntity image) {
        if (selectManager.getSelectedImages().size() >= (type == 1 ? 18 : 9)) {
            ToastUtils.show(this,
                    String.format(getString(R.string.p_photo_amount_tip), type == 1 ? 18 : 9));
            return;
        }

        if (FileUtils.isSvg(image.getPath())) {
            ToastUtils.show(this, R.string.svg_refuse_collage);
            return;
        }

        selectManager.add(image);
        // Scrolls the selected strip toward its end after the add.
        selectRecycler.smoothScrollToPosition(selectAdapter.getItemCount());
    }

    /**
     * Re-adds the handed-over picks in order, skipping each SVG with its own toast and stopping at
     * the cap with one toast; for example 12 picks for type 2 keep the first 9. It must run after
     * every view and adapter exists, since each add can call back into onSelectionChanged.
     */
    public void restoreSelection() {
        int maxCount = type == 1 ? 18 : 9;
        if (casualSelectImages != null) {
            for (ImageEntity image : casualSelectImages) {
                if (FileUtils.isSvg(image.getPath())) {
                    ToastUtils.show(this, R.string.svg_refuse_collage);
                    continue;
                }
                if (selectManager.getSelectedImages().size() < maxCount) {
                    selectManager.add(image);
                } else {
                    ToastUtils.show(this,
                            String.format(getString(R.string.p_photo_amount_tip), maxCount));
                    break;
                }
            }
        }

        // A handed-over full list is shown at once, and loadImagesTask then skips querying
        // DataManager.
        if (casualAllImages != null) {
            allPhotosAdapter.setImages(casualAllImages);
        }

        // Albums are fetched in the background whatever was handed over.
        BackgroundExecutor.getInstance().execute(loadImagesTask);
    }

    /**
     * Shows the preview pager at the given image and reveals the toolbar's add button, which
     * onBackPressed hides again.
     */
    public void showPreview(List<ImageEntity> images, int position) {
        previewHelper.show(images, position);
        addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Posted through the toolbar so the title change runs from its UI thread queue.
     */
    public void updateToolbarTitle(String title) {
        toolbarLayout.post(new Runnable() {
            @Override
            public void run() {
                toolbarLayout.setTitle(title);
            }
        });
    }

    /**
     * Null groups are ignored; otherwise the group goes into the field loadGroupTask reads, and
     * its photos load off the UI thread.
     */
    public void selectGroup(GroupEntity group) {
        if (group == null) {
            return;
        }
        this.group = group;
        BackgroundExecutor.getInstance().execute(loadGroupTask);
    }

    /**
     * Album last chosen; read by loadGroupTask when it runs, for the title in showAlbumImages and
     * by onBackPressed.
     */
    private GroupEntity group;
    private final Runnable loadGroupTask = new Runnable() {
        @Override
        public void run() {
            // Queries only the photos of the album, then switches to the UI thread to show them.
            final List<ImageEntity> list = AlbumHelper.getAlbumImages(group, AppConfig.ALBUM_TYPE_PHOTO);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlbumImages(list);
                }
            });
        }
    };

    /**
     * Fills the album grid, shows the overlay over the tabs if hidden and titles the toolbar with
     * the album name.
     */
    private void showAlbumImages(List<ImageEntity> list) {
        albumPhotoAdapter.setImages(list);
        if (albumPhotoLayout.getVisibility() != View.VISIBLE) {
            albumPhotoLayout.setVisibility(View.VISIBLE);
        }
        updateToolbarTitle(group.getBucketName());
    }

    private final Runnable loadImagesTask = new Runnable() {
        @Override
        public void run() {
            // Results are collected in a LoadResult so all adapter work happens later on the UI
            // thread.
            final LoadResult result = new LoadResult();
            result.groups = AlbumHelper.getMainAlbums(CollageSelectActivity.this);
            // All images are queried only when none were handed over; otherwise result.images
            // stays null.
            if (casualAllImages == null || casualAllImages.isEmpty()) {
                result.images = DataManager.getInstance().getAllImages();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyLoadedData(result);
                }
            });
        }
    };

    /**
     * The album list is always replaced; the image list is adopted only when one was loaded and no
     * non-empty list is already set, and it is then kept in casualAllImages too.
     */
    private void applyLoadedData(LoadResult result) {
        if (result == null) {
            return;
        }
        albumsAdapter.setData(result.groups);
        if (result.images != null && (casualAllImages == null || casualAllImages.isEmpty())) {
            casualAllImages = result.images;
            allPhotosAdapter.setImages(result.images);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the picker only when the editor under request code 2 returns after a save; a
        // cancelled editor leaves the user here to change the picks.
        if (saved && requestCode == 2) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (previewHelper.isShowing()) {
            previewHelper.dismiss();
            addButton.setVisibility(View.INVISIBLE);
            updateToolbarTitle(albumPhotoLayout.isShown() ? group.getBucketName() : getString(R.string.p_select_photos));
        } else if (albumPhotoLayout.isShown()) {
            albumPhotoLayout.setVisibility(View.GONE);
            updateToolbarTitle(getString(R.string.p_select_photos));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) {
            // With no picks the next button does nothing.
            if (selectManager.getSelectedImages().size() > 0) {
                ArrayList<Photo> photos = new ArrayList<>();
                for (ImageEntity imageEntity : selectManager.getSelectedImages()) {
                    // Entries whose isImage() is false are dropped, so the editor may get fewer
                    // photos than were picked.
                    if (imageEntity.isImage()) {
                        Photo photo = new Photo();
                        photo.setPath(imageEntity.getPath());
                        photo.setDateModified(imageEntity.getLastModify());
                        photo.setWidth(imageEntity.getWidth());
                        photo.setHeight(imageEntity.getHeight());
                        photos.add(photo);
                    }
                }

                // Each type gets its own params class with the same photos, save folder and
                // listener; a type outside 1 to 4 launches nothing.
                if (type == 1) {
                    CollageParams params = new CollageParams();
                    params.setPhotos(photos);
                    params.setSavePath(AlbumHelper.collagesPath);
                    params.setListener(new CollageListener());
                    EditorLauncher.startCollage(this, 2, params);
                } else if (type == 2) {
                    FreestyleParams params = new FreestyleParams();
                    params.setPhotos(photos);
                    params.setSavePath(AlbumHelper.collagesPath);
                    params.setListener(new CollageListener());
                    EditorLauncher.startFreestyle(this, 2, params);
                } else if (type == 3) {
                    PicsewParams params = new PicsewParams();
                    params.setPhotos(photos);
                    params.setSavePath(AlbumHelper.collagesPath);
                    params.setListener(new CollageListener());
                    EditorLauncher.startPicsew(this, 2, params);
                } else if (type == 4) {
                    SolnoRoParams params = new SolnoRoParams();
                    params.setPhotos(photos);
                    params.setSavePath(AlbumHelper.collagesPath);
                    params.setListener(new CollageListener());
                    EditorLauncher.startSolnoRo(this, 2, params);
                }
            }
        } else if (id == R.id.btn_clear) {
            if (selectManager.getSelectedImages().size() > 0) {
                selectManager.clear();
            }
        } else if (id == R.id.btn_add) {
            // Adds the image the preview currently shows; selectImage repeats the cap check and
            // also rejects SVGs.
            if (selectManager.getSelectedImages().size() >= (type == 1 ? 18 : 9)) {
                ToastUtils.show(this,
                        String.format(getString(R.string.p_photo_amount_tip), type == 1 ? 18 : 9));
                return;
            }
            selectImage(previewHelper.getCurrentImage());
        }
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        // Cleared on each creation so a save from an earlier visit cannot close this one.
        saved = false;

        // Created first because every adapter below takes the manager, and this activity is its
        // listener.
        selectManager = new CollageSelectionManager();
        selectManager.addListener(this);

        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, R.string.p_select_photos);
        // The add-button layout fills the toolbar and sits at its bottom; -1 is MATCH_PARENT for
        // both sides.
        View addLayout = getLayoutInflater().inflate(R.layout.layout_collage_add, null);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(-1, -1);
        params.gravity = Gravity.BOTTOM;
        toolbarLayout.addView(addLayout, params);
        addButton = addLayout.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        // Both photo grids share this column count, 6 on tablets and 4 otherwise, with 1 dp
        // spacing.
        int column = ScreenUtils.isTablet(this) ? 6 : 4;
        GalleryRecyclerView photoListView = new GalleryRecyclerView(this);
        photoListView.setLayoutManager(new GridLayoutManager(this, column, RecyclerView.VERTICAL, false));
        photoListView.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(this, 1.0f)));
        allPhotosAdapter = new PhotoSelectAdapter(this, selectManager);
        photoListView.setAdapter(allPhotosAdapter);

        GalleryRecyclerView groupListView = new GalleryRecyclerView(this);
        groupListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        albumsAdapter = new GroupAdapter(this);
        groupListView.setAdapter(albumsAdapter);

        // The pager holds the all-photos grid then the album list, with titles in the same order.
        ViewPager pager = findViewById(R.id.viewpager);
        List<GalleryRecyclerView> viewContainer = new ArrayList<>();
        viewContainer.add(photoListView);
        viewContainer.add(groupListView);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.p_photo_all));
        titles.add(getString(R.string.albums));
        pager.setAdapter(new CollagePagerAdapter(viewContainer, titles));

        PagerSlidingTabStrip strip = findViewById(R.id.main_tab_title);
        // The current theme is cast to ImageTabInfo for the tab text and indicator colors.
        ImageTabInfo tabInfo = (ImageTabInfo) ThemeManager.getInstance().getTheme();
        strip.setTextColors(tabInfo.getTabSelectedColor(), tabInfo.getTabNormalColor());
        strip.setIndicatorColor(tabInfo.getTabSelectedColor());
        strip.setViewPager(pager);

        // Album overlay with its own grid and adapter, filled by showAlbumImages and shown over
        // the tabs.
        albumPhotoLayout = findViewById(R.id.album_photo_layout);
        albumPhotoRecycler = findViewById(R.id.recyclerview_album_photo);
        GridLayoutManager manager = new GridLayoutManager(this, column, RecyclerView.VERTICAL, false);
        albumPhotoRecycler.setLayoutManager(manager);
        albumPhotoRecycler.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(this, 1.0f)));
        albumPhotoAdapter = new PhotoSelectAdapter(this, selectManager);
        albumPhotoRecycler.setAdapter(albumPhotoAdapter);

        selectRecycler = findViewById(R.id.recyclerview_select);
        selectRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectAdapter = new SelectedPhotoAdapter(this, selectManager);
        selectRecycler.setAdapter(selectAdapter);
        // Lets the user reorder the selected photos by dragging.
        ItemMoveCallback callback = new ItemMoveCallback(new ItemMoveListener() {
            @Override
            public void onItemMove(int from, int to) {
                selectManager.move(from, to);
            }
        });
        new ItemTouchHelper(callback).attachToRecyclerView(selectRecycler);

        // The counter starts at 0 picks before restoreSelection runs.
        sizeText = findViewById(R.id.collage_select_size);
        sizeText.setText(String.format(getString(R.string.p_selected_amount), 0,
                type == 1 ? 18 : 9));

        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);

        // Preview helper used by showPreview, onBackPressed and the add button.
        previewHelper = new PreviewPagerHelper(this);
        restoreSelection();
    }

    /**
     * Listener passed to every editor through its params. It has no fields, so writeToParcel
     * writes nothing and a copy made by CREATOR acts the same as the original.
     */
    public static class CollageListener implements IPhotoSaveListener {

        public static final Parcelable.Creator<CollageListener> CREATOR = new Parcelable.Creator<CollageListener>() {
            @Override
            public CollageListener createFromParcel(Parcel source) {
                return new CollageListener(source);
            }

            @Override
            public CollageListener[] newArray(int size) {
                return new CollageListener[size];
            }
        };

        public CollageListener() {
        }

        protected CollageListener(Parcel in) {
        }

        // Remembers that the editor saved a result, so this screen closes on return.
        @Override
        public void onPhotosSaved(List<String> paths) {
            saved = true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    /**
     * Carries the background load results to the UI thread; images stays null when a handed-over
     * list made the query unnecessary.
     */
    static class LoadResult {
        List<GroupEntity> groups;
        List<ImageEntity> images;
    }
}
