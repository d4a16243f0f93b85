/*
 * Previews trashed items in a pager, with restore and permanent-delete actions on the current
 * item. A launch method stores the list and an optional selector in TempDataStore under fixed keys
 * and puts the starting entity in the intent; loadData reads them back once the views exist. With
 * a selector present the screen works in selection mode: the toolbar stays visible with a select
 * toggle instead of the more button, and the hide timer changes nothing. Without one, the toolbar
 * hides five seconds after the last touch while the window has focus.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtils;
import com.lb.library.WindowUtils;

import app.gallery.core.adapter.PreviewAdapter;
import app.gallery.album.ImageSelector;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.core.popup.BasePopup;
import app.gallery.menu.MenuItem2;
import app.gallery.menu.MoreMenuPopup;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.ImageActions;
import app.gallery.imageops.TempDataStore;
import app.gallery.imageops.TimeFormat;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class PhotoPreviewTrashActivity extends BaseGalleryActivity implements BasePopup.DismissListener {
    /**
     * Non-null only in selection mode. It decides whether controls may hide, and it keeps the
     * select toggle in step with the selection.
     */
    private ImageSelector imageSelector;
    private ViewPager2 viewPager;
    private PreviewAdapter adapter;
    private ArrayList<ImageEntity> entities = new ArrayList<>();
    private int currentIndex;
    private View selectView;
    private View moreView;
    private TextView dateView;
    private TextView timeView;
    private TextView addressView;

    /**
     * Posted by scheduleHide. hideControls does nothing in selection mode.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (toolbarLayout.getVisibility() == View.VISIBLE) {
                hideControls();
            }
        }
    };

    private void updateInfo() {
        // Also returns early when indexOf in loadData found no match and left currentIndex at -1.
        if (entities.size() == 0 || currentIndex <= -1) {
            return;
        }
        ImageEntity item = currentEntity();
        if (item.getDateTaken() != 0) {
            dateView.setText(TimeFormat.formatDay(item.getDateTaken()));
            timeView.setText(TimeFormat.formatTime(item.getDateTaken()));
        } else {
            dateView.setText("");
            timeView.setText("");
        }
        // In selection mode the toggle mirrors whether the selector holds the current item.
        if (imageSelector != null) {
            selectView.setSelected(imageSelector.isSelected(item));
        }

    }

    private void hideControls() {
        if (imageSelector == null) {
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // Ends the activity when no list is stored under preview_data.
        entities = (ArrayList<ImageEntity>) TempDataStore.get("preview_data", false);
        if (entities == null) {
            AndroidUtil.end(this);
            return;
        }
        imageSelector = (ImageSelector) TempDataStore.get("picture_selector", false);
        ImageEntity entity = getIntent().getParcelableExtra("preview_position");
        // indexOf depends on ImageEntity equality with the parcelled copy from the intent and
        // yields -1 when nothing matches.
        this.currentIndex = entities.indexOf(entity);
        adapter = new PreviewAdapter(this, entities);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateInfo();
            }
        });


        // Selection mode pins the toolbar visible and swaps the more button for the select toggle.
        // Otherwise the controls are shown and the countdown starts.
        if (imageSelector != null) {
            toolbarLayout.setVisibility(View.VISIBLE);
            selectView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);
        } else {
            showControls();
        }
        updateInfo();
    }

    /**
     * Stores a new ArrayList of the entities and clears the selector, so the preview opens in
     * normal mode. position must be a valid index.
     */
    public static void launchFromGroup(
            BaseGalleryActivity context, List<ImageEntity> entities, int position) {
        Intent intent = new Intent(context, PhotoPreviewTrashActivity.class);
        TempDataStore.put("preview_data", new ArrayList<ImageEntity>(entities));
        TempDataStore.put("picture_selector", null);
        intent.putExtra("preview_position", entities.get(position));
        context.startActivity(intent);
    }

    /**
     * Stores the list as given together with the selector, which puts the preview in selection
     * mode.
     */
    public static void launchFromSelector(Context context,
                                          List<ImageEntity> entities, ImageSelector imageSelector, int position) {
        Intent intent = new Intent(context, PhotoPreviewTrashActivity.class);
        TempDataStore.put("preview_data", entities);
        TempDataStore.put("picture_selector", imageSelector);
        intent.putExtra("preview_position", entities.get(position));
        context.startActivity(intent);
    }


    /**
     * Clamps the pager's page into 0..size-1 and stores it in currentIndex. For example, page 4
     * with 4 entities gives 3.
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

    private void showControls() {
        if (imageSelector == null) {
            toolbarLayout.setVisibility(View.VISIBLE);
            scheduleHide();
        }
    }

    /**
     * Does nothing while toolbarLayout is null. Otherwise it replaces any pending hide, so the
     * five-second countdown restarts.
     */
    private void scheduleHide() {
        if (toolbarLayout != null) {
            toolbarLayout.removeCallbacks(hideRunnable);
            toolbarLayout.postDelayed(hideRunnable, 5 * 1000);
        }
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
     * The side menu always offers exactly two entries, restore and permanent delete, and both
     * apply to the current entity alone.
     */
    @Override
    public List<MenuItem2> getSideMenuItems() {
        List<MenuItem2> items = new ArrayList<>();
        MenuItem2 item0 = MenuItem2.create(R.string.main_restore);
        MenuItem2 item1 = MenuItem2.create(R.string.permanently_delete);
        items.add(item0);
        items.add(item1);
        return items;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        List<ImageEntity> items = new ArrayList<>(1);
        items.add(currentEntity());
        if (item.getTitleRes() == R.string.main_restore) {
            ImageActions.restoreImages(this, items, null);
        } else if (item.getTitleRes() == R.string.permanently_delete) {
            ImageActions.showDeleteConfirm(this, items, null);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch restarts the countdown. An exception while dispatching is swallowed and the
        // event reported as not consumed.
        scheduleHide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A visible toolbar is hidden only while the window has focus, and a hidden one is shown with
     * the countdown started. Neither branch changes anything in selection mode.
     */
    public void refreshControls() {
        if (toolbarLayout.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                hideControls();
            }
        } else {
            showControls();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        // Types 8 and 10 remove the entity at the pager's current page and end the activity once
        // the list is empty. Otherwise they refresh the adapter and the labels.
        if (event.type == 8 || event.type == 10) {
            entities.remove(viewPager.getCurrentItem());
            if (entities.isEmpty()) {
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
        toolbarLayout.removeCallbacks(hideRunnable);
        super.onDestroy();
    }

    public void onStartClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.preview_select) {
            if (imageSelector != null) {
                // The selector gets the opposite of the toggle's state before the toggle itself
                // flips, so both end up agreeing. Without a selector only the view flips.
                imageSelector.setSelected(currentEntity(), !selectView.isSelected());
            }
            selectView.setSelected(!selectView.isSelected());
        } else if (v.getId() == R.id.preview_more) {
            MoreMenuPopup menuPopup = new MoreMenuPopup(this, this);
            menuPopup.show(v);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus restarts the countdown. Losing it cancels the pending hide, so the
        // toolbar is not hidden while the window lacks focus.
        if (hasFocus) {
            scheduleHide();
        } else if (toolbarLayout != null) {
            toolbarLayout.removeCallbacks(hideRunnable);
        }
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        WindowUtils.prepareWindow(this);
        StatusBarUtils.setStatusBarStyle(this, false);
        toolbarLayout.setShadowVisible(false);
        toolbarLayout.setNavigation(this, "", R.drawable.vector_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View topView = getLayoutInflater().inflate(R.layout.layout_preview_top, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Rotate, favourite and details are hidden here, and the more button is made visible.
        topView.findViewById(R.id.preview_rotate).setVisibility(View.GONE);
        topView.findViewById(R.id.preview_unfavorite).setVisibility(View.GONE);
        topView.findViewById(R.id.preview_details).setVisibility(View.GONE);
        moreView = topView.findViewById(R.id.preview_more);
        moreView.setVisibility(View.VISIBLE);
        selectView = topView.findViewById(R.id.preview_select);
        dateView = topView.findViewById(R.id.preview_date);
        timeView = topView.findViewById(R.id.preview_time);
        addressView = topView.findViewById(R.id.preview_addr);
        toolbarLayout.addCustomView(topView, params);

        viewPager = findViewById(R.id.preview_view_pager);
        // The bottom bar is hidden on this screen.
        findViewById(R.id.bottombar_layotu).setVisibility(View.GONE);
        // Loading comes last because loadData uses the pager, the toggles and the date labels
        // assigned above.
        loadData();
    }
}
