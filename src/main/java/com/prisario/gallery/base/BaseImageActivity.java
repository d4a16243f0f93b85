/*
 * Base for screens that act on a selection of images: onContentReady finds the selection header,
 * main container and bottom operation bar, lets the subclass bind its views, then builds the
 * slide-in and slide-out animations. Header and bottom-bar clicks, menu items and activity results
 * all read getSelectedImages and call refreshData when data changed. Background loading uses this
 * object as a Runnable: executeInBackground queues it, run computes prepareBackgroundData off the
 * UI thread and applyBackgroundData consumes it on the UI thread. Subclasses supply selection
 * state, refresh and view binding.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AnimationListenerAdapter;
import com.lb.library.ColorStateUtils;
import com.lb.library.ToastUtils;

import app.gallery.album.AlbumHelper;
import app.gallery.menu.AlbumMoreMenu;
import app.gallery.core.popup.BasePopup;
import app.gallery.menu.MenuItem2;
import app.gallery.core.module.ad.AdManager;
import app.common.gallery.module.theme.ImageTabInfo;
import app.gallery.imageops.ImageActions;
import app.common.gallery.util.task.BackgroundExecutor;
import app.theme.Theme;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public abstract class BaseImageActivity extends BaseGalleryActivity implements View.OnClickListener, BasePopup.DismissListener, Runnable {

    protected TextView selectCountView;
    protected ImageView selectAllView;
    protected ImageView selectBackView;
    /**
     * Decides whether the menu offers collection or remove_collection and which state setCollected
     * applies.
     */
    protected boolean collected;

    protected Animation popupInAnimation, popupOutAnimation;
    protected ViewFlipper titleSwitcher;
    protected ViewGroup mainContainer;

    protected ViewGroup bottomOperationContainer;

    /**
     * When the bar finishes sliding in, the main container gets bottom padding equal to
     * bottom_operation_height so its content ends above the bar.
     */
    private void initPopupInAnimation() {
        popupInAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_anim_in);
        popupInAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getMainContainer() != null) {
                    getMainContainer().setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.bottom_operation_height));
                }
            }
        });
    }

    /**
     * Padding is removed as soon as the slide-out starts, and the bar is set GONE only when it
     * ends, so it stays visible during the animation.
     */
    private void initPopupOutAnimation() {
        popupOutAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_anim_out);
        popupOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (getMainContainer() != null) {
                    getMainContainer().setPadding(0, 0, 0, 0);
                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bottomOperationContainer != null) {
                    bottomOperationContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    public View getMainContainer() {
        return mainContainer;
    }

    /**
     * Default is a new empty list; every selection action treats empty as nothing selected.
     */
    protected List<ImageEntity> getSelectedImages() {
        return new ArrayList<>();
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        // Example: one selected still photo with collected false gives copy_to, move_to, collage,
        // collection, set_up_photos, main_exif; two selected videos give copy_to, move_to,
        // collection, main_exif.
        List<ImageEntity> selectItems = getSelectedImages();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.copy_to));
        menuItems.add(MenuItem2.create(R.string.move_to));
        // Collage is offered only if containsOnlyVideos is false. The set_up_photos item appears
        // only when exactly one item is selected and containsVideoOrGif is false.
        if (!AlbumHelper.containsOnlyVideos(selectItems)) {
            menuItems.add(MenuItem2.create(R.string.collage));
        }
        menuItems.add(MenuItem2.create(collected ? R.string.remove_collection : R.string.collection));
        if (selectItems.size() == 1 && !AlbumHelper.containsVideoOrGif(selectItems)) {
            menuItems.add(MenuItem2.create(R.string.set_up_photos));
        }
        menuItems.add(MenuItem2.create(R.string.main_exif));
        return menuItems;
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View viewClicked) {
        // Dispatches by title resource; set_up_photos uses only the first item, and getMenuItems
        // offers it only for a single selection. A collection toggle refreshes data only when
        // setCollected returns true.
        List<ImageEntity> selectItems = getSelectedImages();
        if (menuItem.getTitleRes() == R.string.setting) {
            SettingActivity.startSettingActivity(this);
        } else if (menuItem.getTitleRes() == R.string.copy_to) {
            MoveToAlbumActivity.launch(this, selectItems, true);
        } else if (menuItem.getTitleRes() == R.string.move_to) {
            MoveToAlbumActivity.launch(this, selectItems, false);
        } else if (menuItem.getTitleRes() == R.string.collage) {
            ImageActions.showCollageDialog(this, selectItems);
        } else if (menuItem.getTitleRes() == R.string.collection || menuItem.getTitleRes() == R.string.remove_collection) {
            if (ImageActions.setCollected(this, selectItems, !collected)) {
                refreshData();
            }
        } else if (menuItem.getTitleRes() == R.string.set_up_photos) {
            ImageActions.setImageAs(this, selectItems.get(0));
        } else if (menuItem.getTitleRes() == R.string.main_exif) {
            DetailActivity.startDetail(this, selectItems);
        }
    }

    @Override
    public void onThemeChanged(Theme info) {
        super.onThemeChanged(info);
        // The cast requires the theme to be an ImageTabInfo, otherwise it throws; the select-all
        // tint is built from its icon and accent colors.
        ImageTabInfo theme = (ImageTabInfo) info;
        if (selectAllView != null) {
            ImageViewCompat.setImageTintList(selectAllView, ColorStateUtils.createColorStateList(theme.getIconColor(), theme.getAccentColor()));
        }
    }

    protected abstract void setAllSelected(boolean allSelected);

    protected abstract void refreshData();

    protected abstract void bindViews();

    protected void executeInBackground() {
        // Queues this activity's run method on the shared background executor; each call produces
        // one prepare and apply pair.
        BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * Default returns null, which applyBackgroundData receives as is.
     */
    protected Object prepareBackgroundData() {
        // run in background
        return null;
    }

    protected void applyBackgroundData(final Object data) {
        // run on UI
    }

    protected void onShare() {
        // share selected image
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 to 3 always show an interstitial ad, and 2 and 3 also refresh whatever the
        // result; codes 6 to 8 refresh only on RESULT_OK. Example: code 1 with RESULT_CANCELED
        // shows the ad without a refresh.
        if (requestCode == 3 || requestCode == 2 || requestCode == 1) {
            if (requestCode != 1) {
                refreshData();
            }
            AdManager.getInstance().showInterstitial();
        } else {
            if (resultCode == Activity.RESULT_OK && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
                refreshData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        List<ImageEntity> selectItems = getSelectedImages();
        // Back and select-all work with any selection; each bottom-bar action first rejects an
        // empty selection with the selected_picture toast.
        int id = v.getId();
        if (id == R.id.select_back) {
            this.onBackPressed();
        } else if (id == R.id.select_all) {
            // The view's own selected state gives the current mode, so a selected view clears the
            // selection and an unselected one selects all.
            setAllSelected(!v.isSelected());
        } else if (id == R.id.bottom_menu_hide) {
            if (selectItems.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            // Goes through BaseActivity, which moves directly or opens the folder picker;
            // refreshData runs only after a successful hide.
            hideImagesWithCallback(selectItems, new CompleteCallback() {
                @Override
                public void onComplete() {
                    refreshData();
                }
            });
        } else if (id == R.id.bottom_menu_unhide) {
            if (selectItems.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            ImageActions.unhideImages(this, selectItems, new ImageActions.OnFinishListener() {
                @Override
                public void onFinished(boolean result) {
                    if (result) {
                        refreshData();
                    }
                }
            });
        } else if (id == R.id.bottom_menu_share) {
            if (selectItems.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            onShare();
        } else if (id == R.id.bottom_menu_delete) {
            if (selectItems.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            ImageActions.showDeleteDialog(this, selectItems, new ImageActions.OnFinishListener() {
                @Override
                public void onFinished(boolean result) {
                    if (result) {
                        BaseImageActivity.this.refreshData();
                    }
                }
            });
        } else if (id == R.id.bottom_menu_more) {
            if (selectItems.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            AlbumMoreMenu popupMenu = new AlbumMoreMenu(this, this);
            popupMenu.show(v);
        }
    }


    // async to update ui
    public void run() {
        // destroyed is checked before the background work and again on the UI thread, because the
        // activity can be destroyed while prepareBackgroundData runs; the second check keeps
        // applyBackgroundData off a torn-down screen.
        if (destroyed) {
            return;
        }
        final Object data = prepareBackgroundData();
        runOnUiThread(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                applyBackgroundData(data);
            }
        });
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        // Lookups follow the base class setting up the content; back and select-all get this as
        // click listener only when present, and bindViews runs before the animations are built.
        titleSwitcher = findViewById(R.id.title_switcher);
        selectBackView = findViewById(R.id.select_back);
        if (selectBackView != null) {
            selectBackView.setOnClickListener(this);
        }
        selectAllView = findViewById(R.id.select_all);
        if (selectAllView != null) {
            selectAllView.setOnClickListener(this);
        }
        selectCountView = findViewById(R.id.select_count);
        mainContainer = findViewById(R.id.main_container);
        bottomOperationContainer = findViewById(R.id.bottom_operation);
        bindViews();
        initPopupInAnimation();
        initPopupOutAnimation();
    }
}
