/*
 * Shows media opened from an outside intent URI in a swipeable pager with top and bottom controls
 * that hide on their own. onContentReady builds the views and hands off to loadIntentData, which
 * runs this activity's own run() on a background executor. run resolves the URI against the album
 * data, collects the rest of its bucket and posts setupPager back to the UI thread. The entities
 * list, currentIndex and the pager are shared state: page changes, clicks, menu actions and
 * data-change events all reach the current item through currentEntity. Each touch restarts a
 * five-second countdown that hides the controls.
 */
package com.prisario.gallery.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.WindowUtils;

import app.gallery.core.adapter.PreviewAdapter;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.core.popup.BasePopup;
import app.gallery.menu.AlbumMoreMenu;
import app.gallery.menu.MenuItem2;
import app.gallery.album.AlbumHelper;
import app.gallery.album.AppInitializer;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.ImageActions;
import app.gallery.imageops.TimeFormat;
import app.common.gallery.util.task.BackgroundExecutor;
import app.gallery.main.module.data.DataManager;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class PhotoPreviewIntentActivity extends BaseGalleryActivity implements Runnable, BasePopup.DismissListener {
    private ViewPager2 viewPager;
    private PreviewAdapter adapter;
    private final ArrayList<ImageEntity> entities = new ArrayList<>();
    /**
     * Position in entities of the shown page. run sets it before setupPager opens the pager on it,
     * and currentEntity and the page callback keep rewriting it.
     */
    private int currentIndex = 0;
    private TextView dateView;
    private TextView timeView;
    private TextView addressView;
    private View favoriteView;
    private ViewGroup bottomBar;
    /**
     * Content URI taken from the launching intent and read later by run on the background thread.
     */
    private Uri dataUri;

    /**
     * Posted by scheduleHide. It acts only while the toolbar is visible, so a late run can only
     * hide the controls, never show them.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (toolbarLayout.getVisibility() == View.VISIBLE) {
                toggleControls();
            }
        }
    };


    private void updateInfo() {
        // Skips until data is loaded, since currentEntity needs at least one entity.
        if (entities.size() == 0 || currentIndex <= -1) {
            return;
        }
        ImageEntity item = currentEntity();
        favoriteView.setSelected(!item.isCollected());
        if (item.getDateTaken() != 0) {
            dateView.setText(TimeFormat.formatDay(item.getDateTaken()));
            timeView.setText(TimeFormat.formatTime(item.getDateTaken()));
        } else {
            dateView.setText("");
            timeView.setText("");
        }
        // Cut shows only for items that are neither images nor hidden, and edit shows only for
        // images, so at most one of the two is visible.
        bottomBar.findViewById(R.id.preview_cut).setVisibility(item.isImage() || item.isHidden() ? View.GONE : View.VISIBLE);
        bottomBar.findViewById(R.id.preview_edit).setVisibility(item.isImage() ? View.VISIBLE : View.GONE);
    }

    // Only items that belong to a known bucket can be operated on
    private boolean hasEntities() {
        return entities != null && entities.size() != 0 && entities.get(0).getBucketId() != 0;
    }

    /**
     * Linear search by path string that returns 0 when nothing matches. run detects that case by
     * comparing paths at the returned index. Example: list [a, b] and item c give 0; entities[0]
     * is a, not c, so run inserts c at the front.
     */
    private int indexOfEntity(ImageEntity item, List<ImageEntity> entities) {
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).getPath().equals(item.getPath())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * With no URI the activity ends after a toast. Otherwise run() executes off the UI thread.
     */
    private void loadIntentData() {
        dataUri = getIntent().getData();
        if (dataUri == null) {
            ToastUtils.show(this, R.string.open_failed);
            AndroidUtil.end(this);
            return;
        }
        BackgroundExecutor.getInstance().execute(this);
    }

    /**
     * Runs on the UI thread with the list built by run. It copies that list into the field the
     * adapter holds, so later removals in onDataChange change what the pager shows.
     */
    private void setupPager(List<ImageEntity> entities) {
        this.entities.clear();
        this.entities.addAll(entities);
        adapter = new PreviewAdapter(this, this.entities);
        viewPager.setAdapter(adapter);
        // Jumps without animation to the index run computed.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateInfo();
            }
        });
        // toggleControls shows both bars and arms the hide timer only if they are hidden and
        // hasEntities passes. updateInfo is called directly because the page callback was
        // registered after the initial setCurrentItem.
        toggleControls();
        updateInfo();
    }

    /**
     * Reads the pager's page, clamps it into 0..size-1 and writes it back to currentIndex. For
     * example, page 5 with 3 entities gives index 2. It expects a non-empty list.
     */
    private ImageEntity currentEntity() {
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= entities.size()) {
            currentIndex = entities.size() - 1;
        }
        ImageEntity image = currentIndex >= 0 && currentIndex < entities.size() ?
                entities.get(currentIndex) : entities.get(0);
        return image;
    }

    /**
     * Removing before posting keeps a single pending hide, so each call restarts the 5000 ms
     * countdown instead of stacking hides.
     */
    private void scheduleHide() {
        toolbarLayout.removeCallbacks(hideRunnable);
        toolbarLayout.postDelayed(hideRunnable, 5000L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected boolean shouldShowTitle() {
        return false;
    }

    @Override
    protected boolean shouldShowBottomBar() {
        return false;
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    /**
     * Collage, set-as and print are offered only for images. Open-with is always offered and
     * always comes last.
     */
    @Override
    public List<MenuItem2> getMenuItems() {
        ImageEntity entity = currentEntity();
        List<MenuItem2> items = new ArrayList<>();
        MenuItem2 item = MenuItem2.create(R.string.collage);
        MenuItem2 item2 = MenuItem2.create(R.string.set_up_photos);
        MenuItem2 item4 = MenuItem2.create(R.string.print);
        if (entity.isImage()) {
            items.add(item);
            items.add(item2);
            items.add(item4);
        }
        items.add(MenuItem2.create(R.string.open_with));
        return items;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        ImageEntity entity = currentEntity();
        if (item.getTitleRes() == R.string.collage) {
            ArrayList<ImageEntity> list = new ArrayList<>();
            list.add(entity);
            ImageActions.showCollageDialog(this, list);
        } else if (item.getTitleRes() == R.string.set_up_photos) {
            ImageActions.setImageAs(this, entity);
        } else if (item.getTitleRes() == R.string.print) {
            // The print entry saves the current entity's bitmap.
            ImageActions.saveBitmap(this, currentEntity());
        } else if (item.getTitleRes() == R.string.open_with) {
            ImageActions.openWith(this, currentEntity());
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch restarts the hide countdown before the event is dispatched.
        scheduleHide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Shows both bars and arms the timer when the toolbar is hidden and the items belong to a
     * bucket. In every other case, including a visible toolbar, it hides both.
     */
    public void toggleControls() {
        if (toolbarLayout.getVisibility() != View.VISIBLE && hasEntities()) {
            toolbarLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            scheduleHide();
        } else {
            toolbarLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        // Type 3 redraws only the current page, passing a ROTATE payload to the adapter.
        if (event.type == 3) {
            adapter.notifyItemChanged(currentIndex, "ROTATE");
        }
        // Types 8 and 10 drop the current entity, and the activity ends once the list is empty.
        // Otherwise a nonzero index is re-applied to the pager before the adapter refresh.
        // Example: [a, b, c] at index 1 becomes [a, c], and page 1 now shows c.
        if (event.type == 8 || event.type == 10) {
            entities.remove(currentIndex);
            if (entities.size() == 0) {
                AndroidUtil.end(this);
            } else {
                if (currentIndex > 0) {
                    viewPager.setCurrentItem(currentIndex, false);
                }
                adapter.notifyDataSetChanged();
                updateInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending hide so it does not run after the activity is destroyed.
        toolbarLayout.removeCallbacks(hideRunnable);
        super.onDestroy();
    }

    public void onStartClick(View v) {
        // Drops rapid repeat clicks. Below that, every action is refused for items whose bucket id
        // is 0.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (!hasEntities()) {
            ToastUtils.show(this, R.string.can_not_operation);
            return;
        }
        int id = v.getId();
        if (id == R.id.preview_rotate) {
            ImageActions.rotateImage(currentEntity(), 90);
        } else if (id == R.id.preview_unfavorite) {
            com.prisario.gallery.module.springanimation.SpringAnimationHelper.getInstance().startAnimation(v);
            ImageEntity entity = currentEntity();
            List<ImageEntity> items = new ArrayList<>(1);
            items.add(entity);
            // Sets the view to the old collected value before toggling. That equals the inverse of
            // the new value, which is the same rule updateInfo uses.
            favoriteView.setSelected(entity.isCollected());
            ImageActions.setCollected(this, items, !entity.isCollected());
        } else if (id == R.id.preview_details) {
            DetailPreviewActivity.startPreview(this, currentEntity());
        } else if (id == R.id.preview_share) {
            ImageActions.shareImage(this, currentEntity());
        } else if (id == R.id.preview_cut) {
            ImageActions.cutVideo(this, currentEntity());
        } else if (id == R.id.preview_edit) {
            ImageActions.editImage(this, currentEntity());
        } else if (id == R.id.preview_delete) {
            List<ImageEntity> items = new ArrayList<>(1);
            items.add(currentEntity());
            ImageActions.showDeleteDialog(this, items, null);
        } else if (id == R.id.preview_more) {
            AlbumMoreMenu popup = new AlbumMoreMenu(this, this);
            popup.show(v);
        }
    }


    /**
     * Runs on the background executor started by loadIntentData.
     */
    @Override
    public void run() {
        final List<ImageEntity> entities = new ArrayList<>();
        ImageEntity entity = AlbumHelper.getImageEntityFromUri(this, dataUri);
        // A URI the album helper cannot resolve becomes a single entity whose path is the URI
        // string.
        if (entity == null) {
            entity = new ImageEntity();
            entity.setPath(dataUri.toString());
            entity.setMediaType(1);
            entities.add(entity);
        } else {
            // Registers the opened item with DataManager when it is not yet known, then loads
            // every item of its bucket.
            if (DataManager.getInstance().findImage(entity.getPath()) == null) {
                DataManager.getInstance().addImage(entity);
            }
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.setBucketId(entity.getBucketId());
            entities.addAll(DataManager.getInstance().getGroupImages(groupEntity, 0));
            currentIndex = indexOfEntity(entity, entities);
            // The bucket query leaves small pictures out while they are hidden; the opened one stays.
            if (entities.isEmpty() || !entities.get(currentIndex).getPath().equals(entity.getPath())) {
                entities.add(0, entity);
                currentIndex = 0;
            }
        }
        // currentIndex is already set here, so setupPager opens the pager on the right page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupPager(entities);
            }
        });
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        WindowUtils.prepareWindow(this);
        StatusBarUtils.setStatusBarStyle(this, false);
        AppInitializer.handleIntent(getIntent());
        toolbarLayout.setShadowVisible(false);
        toolbarLayout.setNavigation(this, "", R.drawable.vector_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The top bar holds the favourite button and the date and time labels that updateInfo
        // fills.
        View topView = getLayoutInflater().inflate(R.layout.layout_preview_top, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER_VERTICAL;
        favoriteView = topView.findViewById(R.id.preview_unfavorite);
        dateView = topView.findViewById(R.id.preview_date);
        timeView = topView.findViewById(R.id.preview_time);
        addressView = topView.findViewById(R.id.preview_addr);
        toolbarLayout.addCustomView(topView, params);

        viewPager = findViewById(R.id.preview_view_pager);
        SlideUpLayout slideUpLayout = findViewById(R.id.preview_slide_up_layout);
        slideUpLayout.setOnSlideListener(new SlideUpLayout.SlideListener() {
            @Override
            public void onDismiss() {
                finish();
            }

            @Override
            public void onDetails() {
                DetailPreviewActivity.startPreview(PhotoPreviewIntentActivity.this, currentEntity());
            }
        });
        bottomBar = findViewById(R.id.bottombar_layotu);
        // The encrypt button is hidden on this screen.
        findViewById(R.id.preview_encrypt).setVisibility(View.GONE);
        // Loading comes last because setupPager and updateInfo use viewPager, bottomBar and the
        // top-bar views assigned above.
        loadIntentData();
    }
}
