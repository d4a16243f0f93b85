/*
 * Shows a list of media entries in a full-screen swipeable pager, with a toolbar, a bottom action
 * bar, an overflow menu and an optional slideshow. The static launchers store the list and an
 * optional selector in TempDataStore under "preview_data" and "picture_selector" and pass the
 * start item, group and flags as intent extras; loadData reads them back once the views are built
 * in onContentReady. Touches and focus changes re-arm two delayed tasks: one hides the controls,
 * the other starts the auto slideshow. Event-bus handlers edit imageList and currentPosition to
 * follow inserts, deletes, moves and changes made elsewhere, and close the screen when the list
 * becomes empty.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideController;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.module.springanimation.SpringAnimationHelper;
import com.prisario.gallery.module.video.core.VideoPlayerManager;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.FileNameUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.WindowUtils;
import com.lb.library.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.core.adapter.PreviewAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelector;
import app.dialog.EditNameDialog;
import app.gallery.core.module.ad.AdManager;
import app.gallery.data.MediaRepository;
import lib.app.gallery.data.event.CancelLockEvent;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.core.module.event.DataDeleteEvent;
import app.gallery.core.module.event.DataEmptyEvent;
import app.gallery.core.module.event.DataInsertEvent;
import app.gallery.event.EventBus;
import lib.app.gallery.data.event.LockPrivateEvent;
import app.gallery.event.MoveCompleteEvent;
import app.gallery.core.module.event.RotateImageEvent;
import app.gallery.core.module.event.SearchInsertEvent;
import app.gallery.menu.AlbumMoreMenu;
import app.gallery.core.popup.BasePopup;
import app.gallery.menu.MenuItem2;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ClickGuard;
import app.common.utils.PathUtils;
import app.gallery.imageops.ImageActions;
import app.gallery.imageops.TempDataStore;
import app.gallery.imageops.TimeFormat;

import photo.view.hd.gallery.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends BaseGalleryActivity implements BasePopup.DismissListener {
    /**
     * Main-thread handler used only for slideShowTask; hideControlsTask is posted on toolbarLayout
     * instead, so each task must be cancelled through its own queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * isSlide and updateVideo come from intent extras and autoPlayVideo from preferences.
     * isPrivate is set when the first entry is hidden. slideShowStarted is set once the auto
     * slideshow has run or a slideshow was exited, so slideShowTask never starts a second one.
     */
    private boolean isSlide, autoPlayVideo, slideShowStarted, isPrivate,updateVideo;
    /**
     * Replaced in loadData by the list taken from TempDataStore; event handlers then add and
     * remove entries in place, so pager indices and currentPosition must be adjusted together.
     */
    private ArrayList<ImageEntity> imageList = new ArrayList<>();
    /**
     * Index into imageList of the page on screen. onPageSelected and getCurrentImage write it, and
     * insert handlers shift it so the same entry stays visible.
     */
    private int currentPosition;
    /**
     * A non-null selector puts the screen in selection mode: the bottom bar is never shown, the
     * auto slideshow is off, and a select toggle replaces rotate, favorite and details.
     */
    private ImageSelector pictureSelector;
    /**
     * May be null; startFromSelector never sets it, and a null group makes isSameGroup accept
     * every insert.
     */
    private GroupEntity group;
    private TextView dateView, timeView, addressView;
    private View rotateView, favoriteView, detailsView, selectView;
    private ViewGroup bottomBar;
    private ViewPager2 viewPager;
    private PreviewAdapter pagerAdapter;
    private SlideController slideController;
    /**
     * Posted on toolbarLayout 5 s after the last scheduleHideControls call. The visibility check
     * makes a late run harmless once the controls are already hidden.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (toolbarLayout.getVisibility() == View.VISIBLE) {
                hideControls();
            }
        }
    };
    //屏幕超时时间
    private int screenTimeout = 15;
    /**
     * Delayed by scheduleSlideShow; runs startSlideShow at most once, because the flag stays set
     * afterwards.
     */
    private final Runnable slideShowTask = new Runnable() {
        @Override
        public void run() {
            if (!slideShowStarted) {
                startSlideShow();
                slideShowStarted = true;
            }
        }
    };

    /**
     * The bottom bar comes back only outside selection mode. The hide timer is restarted so shown
     * controls always fade again after 5 s, and fullscreen is cleared so the status bar reappears
     * with them.
     */
    private void showControls() {
        if (pictureSelector == null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        toolbarLayout.setVisibility(View.VISIBLE);
        scheduleHideControls();
        showStatusBar();
    }

    /**
     * Hides both bars whatever the mode and switches the window to fullscreen.
     */
    private void hideControls() {
        toolbarLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        hideStatusBar();
    }

    /**
     * Removing before posting means repeated touches push the single deadline back instead of
     * queuing several hide tasks.
     */
    private void scheduleHideControls() {
        if (toolbarLayout != null) {
            toolbarLayout.removeCallbacks(hideControlsTask);
            toolbarLayout.postDelayed(hideControlsTask, 5000);
        }
    }

    /**
     * Called on every touch and whenever focus returns, so the slideshow starts only after a
     * stretch with no input. autoSlideTime is in seconds and is multiplied by 1000 to get
     * milliseconds.
     */
    private void scheduleSlideShow() {
        if (AppPrefs.getInstance().isAutoSlide() && pictureSelector == null) {
            handler.removeCallbacks(slideShowTask);
            long managedDelay = AppConfig.autoSlideTime * 1000;
            // The delay is capped at the screen-off timeout so the slideshow starts before the
            // screen would turn off. Both values are in milliseconds, e.g. autoSlideTime 3 gives 3000
            // ms, which stays 3000 under a 30000 ms timeout. screenTimeout keeps its initial value
            // unless keepScreenOn has read the system setting.
            managedDelay = (managedDelay > screenTimeout ? screenTimeout : managedDelay);
            handler.postDelayed(slideShowTask, managedDelay);
        }
    }

    /**
     * Runs once from loadData. If the system setting can't be found, the error is printed and
     * screenTimeout keeps its initial value.
     */
    private void keepScreenOn() {
        if (AppPrefs.getInstance().isAutoSlide() || isSlide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * OR-ing the flag into the current attributes leaves every other window flag as it was.
     */
    private void hideStatusBar() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }

    /**
     * AND-ing with the complement clears only the fullscreen bit.
     */
    private void showStatusBar() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }


    /**
     * Hands the whole list and the current entry to slideController, hides both bars, and cancels
     * both pending tasks so neither fires while the slideshow runs. The screen is kept on here
     * even when keepScreenOn did not add the flag.
     */
    private void startSlideShow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.start(imageList, getCurrentImage());
        slideController.setRunning(true);
        toolbarLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        toolbarLayout.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(slideShowTask);
    }

    /**
     * Moves the pager to the entry the slideshow stopped on, then stops the controller and shows
     * the controls 300 ms later. Setting slideShowStarted keeps slideShowTask from restarting the
     * slideshow after the user left it.
     */
    public void exitSlideShow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The slideshow may have advanced past where it began, so its entry is mapped back to a
        // pager index by list equality.
        currentPosition = imageList.indexOf(slideController.getCurrentEntity());
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideController.stop();
                showControls();
            }
        }, 300);
        slideShowStarted = true;
    }

    /**
     * Reads the pager index, clamps it into the list range and stores it back into
     * currentPosition. For example, a pager index of 7 with 5 entries becomes 4. The list must not
     * be empty: with size 0 the clamp leaves -1, and the fallback get(0) throws
     * IndexOutOfBoundsException.
     */
    private ImageEntity getCurrentImage() {
        currentPosition = viewPager.getCurrentItem();
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= imageList.size()) {
            currentPosition = imageList.size() - 1;
        }
        return (currentPosition >= 0 && currentPosition < imageList.size())  ? imageList.get(currentPosition) : imageList.get(0);
    }

    /**
     * Never runs during a slideshow, whether it was requested by the intent or is running in the
     * controller. It plays only non-image entries, only when the autoplay preference is on, and
     * only when the player state is not 2. It plays through the adapter's current player view,
     * then opens VideoPlayActivity. Any exception, such as a stale index, is printed and ignored.
     */
    private void checkAutoPlayVideo() {
        try {
            ImageEntity entity = imageList.get(currentPosition);
            if (isSlide || slideController.isRunning()) {
                return;
            }
            if (autoPlayVideo && !entity.isImage() && VideoPlayerManager.getInstance().getPlayer().getState() != 2) {
                VideoPlayerManager.getInstance().play(pagerAdapter.getPlayerView(), entity, 0);
                VideoPlayActivity.start(this, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry is captured when the dialog opens, so swiping to another page while it is open
     * still renames the original entry.
     */
    private void showRenameDialog() {
        final ImageEntity entity = getCurrentImage();
        EditNameDialog nameDialog = new EditNameDialog(this, 1, new EditNameDialog.FolderNameListener() {
            @Override
            public void onEditTextReady(EditText editText) {
                // The field is prefilled with the name minus its extension and fully selected, so
                // typing replaces it.
                editText.setText(FileNameUtil.removeExtension(entity.getName()));
                editText.setHint(entity.isImage() ? R.string.new_picture_name : R.string.new_video_name);
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtils.showKeyboard(editText, PhotoPreviewActivity.this);
            }

            @Override
            public void onNameConfirmed(Dialog dialog, String name) {
                // A blank or whitespace-only name shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(name.trim())) {
                    ToastUtils.show(PhotoPreviewActivity.this, getString(R.string.rename_not_empty));
                    return;
                }
                // The dialog closes only when renameImage returns true; the callback refreshes the
                // toolbar info whatever its boolean argument says.
                if (ImageActions.renameImage(PhotoPreviewActivity.this, entity, name, new ImageActions.OnFinishListener() {
                    @Override
                    public void onFinished(boolean successIds) {
                        updateInfo();
                    }
                })) {
                    dialog.dismiss();
                }
            }
        });
        // Any exception thrown while showing the dialog is printed and the rename is silently
        // skipped.
        try {
            nameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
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
     * Builds the custom toolbar content and keeps references to its views for updateInfo, creates
     * the slideshow controller on its touch layout, and wires the slide-up gesture. loadData must
     * come last because it uses the pager, the bottom bar and these toolbar views.
     */
    @Override
    protected void onContentReady(View root, Bundle savedInstanceState) {
        super.onContentReady(root, savedInstanceState);
        WindowUtils.prepareWindow(this);
        StatusBarUtils.setStatusBarStyle(this, false);
        toolbarLayout.setShadowVisible(false);
        toolbarLayout.setNavigation(this, "", R.drawable.vector_back_white,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        View topView = getLayoutInflater().inflate(R.layout.layout_preview_top, null);
        Toolbar.LayoutParams toolbarLp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbarLp.gravity = Gravity.CENTER_VERTICAL;
        rotateView = topView.findViewById(R.id.preview_rotate);
        favoriteView = topView.findViewById(R.id.preview_unfavorite);
        detailsView = topView.findViewById(R.id.preview_details);
        selectView = topView.findViewById(R.id.preview_select);
        dateView = topView.findViewById(R.id.preview_date);
        timeView = topView.findViewById(R.id.preview_time);
        addressView = topView.findViewById(R.id.preview_addr);
        toolbarLayout.addCustomView(topView, toolbarLp);
        SlideTouchLayout slideTouchLayout = findViewById(R.id.preview_slide_view);
        slideController = new SlideController(this, slideTouchLayout);
        viewPager = findViewById(R.id.preview_view_pager);
        SlideUpLayout slideUpLayout = findViewById(R.id.preview_slide_up_layout);
        // Sliding the page away closes the screen, and sliding up opens the private or the normal
        // details screen depending on isPrivate.
        slideUpLayout.setOnSlideListener(new SlideUpLayout.SlideListener() {
            @Override
            public void onDismiss() {
                finish();
            }

            @Override
            public void onDetails() {
                if (isPrivate) {
                    DetailPrivacyActivity.startPreview(PhotoPreviewActivity.this, getCurrentImage());
                } else {
                    DetailPreviewActivity.startPreview(PhotoPreviewActivity.this, getCurrentImage());
                }
            }
        });
        slideUpLayout.attach(findViewById(R.id.root_layout), viewPager);
        bottomBar = findViewById(R.id.bottombar_layotu);
        loadData();
    }

    /**
     * Null or empty data ends the screen at once, before any view state is touched. Without a
     * "preview_position" extra, or when indexOf finds nothing, the start index comes from
     * currentPosition as it stands.
     */
    private void loadData() {
        imageList = (ArrayList<ImageEntity>) TempDataStore.get("preview_data", false);
        if (imageList == null || imageList.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }
        autoPlayVideo = AppPrefs.getInstance().isAutoPlayVideo();
        pictureSelector = (ImageSelector) TempDataStore.get("picture_selector", false);
        group = getIntent().getParcelableExtra("group_entity");
        isSlide = getIntent().getBooleanExtra("is_slide", false);
        updateVideo = getIntent().getBooleanExtra("updata_video", false);
        ImageEntity entity = getIntent().getParcelableExtra("preview_position");
        if (entity != null) {
            currentPosition = imageList.indexOf(entity);
        }
        keepScreenOn();
        pagerAdapter = new PreviewAdapter(this, imageList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        // Each page change refreshes the page just left, records the new index, and updates the
        // toolbar and video autoplay.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The old index is copied before currentPosition is overwritten, and the refresh
                // is posted so it runs after the selection change has finished.
                final int lastPosition = currentPosition;
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        pagerAdapter.refreshItem(lastPosition);
                    }
                });
                currentPosition = position;
                updateInfo();
                checkAutoPlayVideo();
            }
        });
        // Only the first entry decides whether the whole preview is private: encrypt is swapped
        // for decode and the favorite button is hidden.
        if (imageList != null && imageList.size() > 0 && imageList.get(0).isHidden()) {
            findViewById(R.id.preview_encrypt).setVisibility(View.GONE);
            findViewById(R.id.preview_decode).setVisibility(View.VISIBLE);
            favoriteView.setVisibility(View.GONE);
            isPrivate = true;
        }
        // A slideshow launch starts playing immediately and skips both the controls and video
        // autoplay.
        if (isSlide) {
            startSlideShow();
        } else {
            boolean selector = pictureSelector != null;
            showControls();
            if (selector) {
                rotateView.setVisibility(View.GONE);
                favoriteView.setVisibility(View.GONE);
                detailsView.setVisibility(View.GONE);
                selectView.setVisibility(View.VISIBLE);
            } else {
                checkAutoPlayVideo();
            }
        }
        updateInfo();
    }

    /**
     * Returns early on an empty list, as getCurrentImage needs. Favorite is marked selected when
     * the entry is NOT collected, and onStartClick keeps the same inverted convention. Date and
     * time are blanked when dateTaken is 0. Cut is shown only for non-hidden videos and edit only
     * for images.
     */
    private void updateInfo() {
        if (imageList.size() == 0) {
            return;
        }
        ImageEntity entity = getCurrentImage();
        rotateView.setVisibility(entity.isImage() ? View.VISIBLE : View.GONE);
        favoriteView.setSelected(!entity.isCollected());
        dateView.setText(entity.getDateTaken() != 0 ? TimeFormat.formatDay(entity.getDateTaken()) : "");
        timeView.setText(entity.getDateTaken() != 0 ? TimeFormat.formatTime(entity.getDateTaken()) : "");
        if (pictureSelector != null) {
            selectView.setSelected(pictureSelector.isSelected(entity));
        }
        bottomBar.findViewById(R.id.preview_cut).setVisibility(entity.isImage() || entity.isHidden() ? View.GONE : View.VISIBLE);
        bottomBar.findViewById(R.id.preview_edit).setVisibility(entity.isImage() ? View.VISIBLE : View.GONE);
    }

    /**
     * With no group, every insert counts as the same group. Otherwise the bucket id derived from
     * the group path is compared with that of the first inserted entry, and an empty list never
     * matches.
     */
    private boolean isSameGroup(List<ImageEntity> entities) {
        if (group == null) {
            return true;
        }
        if (entities.size() > 0) {
            ImageEntity entity = entities.get(0);
            return PathUtils.getBucketId(this.group.getPath()) == entity.getBucketId();
        }
        return false;
    }

    /**
     * A negative position is clamped to 0. A position past the end adds no start entry, so
     * loadData keeps its default index. Group id 3 sets "updata_video", which makes onDataInsert
     * take every insert. The selector key is cleared so a selector from an earlier launch can't
     * carry over.
     */
    public static void startFromGroup(BaseActivity activity, List<ImageEntity> entityList, int position, GroupEntity group) {
        final Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("group_entity", group);
        if (position < 0) {
            position = 0;
        }
        if (entityList.size() > position) {
            intent.putExtra("preview_position", entityList.get(position));
        }
        if (group != null) {
            if (group.getId() == 3) {
                intent.putExtra("updata_video", true);
            }
        }
        TempDataStore.put("preview_data", new ArrayList<>(entityList));
        TempDataStore.put("picture_selector", null);
        activity.startActivity(intent);
    }

    /**
     * Sets no group extra, so group stays null in the preview, and the selector turns on selection
     * mode.
     */
    public static void startFromSelector(Context context, List<ImageEntity> entityList, ImageSelector pictureSelector, int position) {
        final Intent intent = new Intent(context, PhotoPreviewActivity.class);
        TempDataStore.put("preview_data", entityList);
        TempDataStore.put("picture_selector", pictureSelector);
        if (position < 0) {
            position = 0;
        }
        if (entityList.size() > position) {
            intent.putExtra("preview_position", entityList.get(position));
        }
        context.startActivity(intent);
    }

    /**
     * Passes no start entry, so the slideshow begins from currentPosition's default, and
     * "is_slide" makes loadData start it right away.
     */
    public static void startSlideFromList(Context activity, List<ImageEntity> entityList, GroupEntity group) {
        final Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("group_entity", group);
        intent.putExtra("is_slide", true);
        TempDataStore.put("preview_data", new ArrayList<>(entityList));
        TempDataStore.put("picture_selector", null);
        activity.startActivity(intent);
    }

    /**
     * Controls are hidden only while this window has focus; a tap while another window holds focus
     * leaves them visible.
     */
    public void toggleControls() {
        if (toolbarLayout.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                hideControls();
            }
        } else {
            showControls();
        }
    }
    /**
     * Built for the current entry each time the menu opens. Hidden entries get no copy or rename.
     * They get "move to" only when they have a private album name, paired with remove-from-folder;
     * otherwise they get move-to-folder. Collage is for visible images only, set-as and print for
     * images only, and slideshow and open-with are always offered.
     */
    @Override
    public List<MenuItem2> getMenuItems() {
        ImageEntity entity = getCurrentImage();
        List<MenuItem2> menuItems = new ArrayList<>();
        if (!entity.isHidden()) {
            MenuItem2 copyTo = MenuItem2.create(R.string.copy_to);
            menuItems.add(copyTo);
            MenuItem2 moveToAlbum = MenuItem2.create(R.string.move_to);
            menuItems.add(moveToAlbum);
        }
        MenuItem2 collageImage = MenuItem2.create(R.string.collage);
        if (entity.isImage() && !entity.isHidden()) {
            menuItems.add(collageImage);
        }
        MenuItem2 slide = MenuItem2.create(R.string.play_slide_show);
        menuItems.add(slide);
        if (!entity.isHidden()) {
            MenuItem2 menuItem3 = MenuItem2.create(R.string.main_rename);
            menuItems.add(menuItem3);
        }
        MenuItem2 setupPhoto = MenuItem2.create(R.string.set_up_photos);
        MenuItem2 print = MenuItem2.create(R.string.print);
        if (entity.isImage()) {
            menuItems.add(setupPhoto);
        }

        if (entity.isImage()) {
            menuItems.add(print);
        }
        MenuItem2 openWithOther = MenuItem2.create(R.string.open_with);
        menuItems.add(openWithOther);
        if (entity.isHidden()) {
            MenuItem2 moveToPrivacy;
            if (!TextUtils.isEmpty(entity.getPrivateAlbumName())) {
                MenuItem2 moveToAlbum = MenuItem2.create(R.string.move_to);
                menuItems.add(moveToAlbum);
                moveToPrivacy = MenuItem2.create(R.string.remove_from_folder);
            } else {
                moveToPrivacy = MenuItem2.create(R.string.move_to_folder);
            }
            menuItems.add(moveToPrivacy);
        }
        return menuItems;
    }

    /**
     * Dispatches on the title resource set in getMenuItems. "Move to" goes to the private album
     * picker for hidden entries and to the normal picker otherwise.
     */
    @Override
    public void onMenuItemClick(MenuItem2 item, View clickView) {
        ImageEntity entity = getCurrentImage();
        if (item.getTitleRes() == R.string.copy_to) {
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(entity);
            MoveToAlbumActivity.launch(this, imageEntities, true);
        } else if (item.getTitleRes() == R.string.move_to) {
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(entity);
            if (entity.isHidden()) {
                MoveToPrivacyAlbumActivity.launch(this, imageEntities);
            } else {
                MoveToAlbumActivity.launch(this, imageEntities, false);
            }
        } else if (item.getTitleRes() == R.string.collage) {
            ArrayList<ImageEntity> imageEntities = new ArrayList<>();
            imageEntities.add(entity);
            ImageActions.showCollageDialog(this, imageEntities);
        } else if (item.getTitleRes() == R.string.play_slide_show) {
            startSlideShow();
        } else if (item.getTitleRes() == R.string.main_rename) {
            showRenameDialog();
        } else if (item.getTitleRes() == R.string.set_up_photos) {
            ImageActions.setImageAs(this, entity);
        } else if (item.getTitleRes() == R.string.print) {
            ImageActions.saveBitmap(this, entity);
        } else if (item.getTitleRes() == R.string.open_with) {
            ImageActions.openWith(this, entity);
        } else if (item.getTitleRes() == R.string.remove_from_folder) {
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(entity);
            // On success, the toast shows the count (always 1 here) and MoveCompleteEvent is
            // posted, which makes onPrivacyChange drop the current page.
            if (MediaRepository.getInstance().moveImagesToFolder(imageEntities, "")) {
                ToastUtils.show(this, getString(R.string.remove_from_folder_finish, imageEntities.size()));
                EventBus.getInstance().post(new MoveCompleteEvent());
            }
        } else if (item.getTitleRes() == R.string.move_to_folder) {
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(entity);
            MoveToPrivacyAlbumActivity.launch(this, imageEntities);
        }
    }

    @Subscribe
    public void onRotateImage(RotateImageEvent event) {
        ImageActions.rotateImage(getCurrentImage(), event.degrees);
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        // Only a private preview responds to the lock event.
        if (isPrivate) {
            showLockIfNeeded();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Shows an interstitial for requests 2 and 3 only with RESULT_OK, for request 1 with any
        // result, and for request 4 only when the result code is 4. For example, request 3 with
        // RESULT_CANCELED shows nothing.
        if (((requestCode == 3 || requestCode == 2) && resultCode == Activity.RESULT_OK) || requestCode == 1 || (requestCode == 4 && resultCode == 4)) {
            AdManager.getInstance().showInterstitial();
        }
    }

    @Subscribe
    public void onPrivacyChange(MoveCompleteEvent event) {
        if (!imageList.isEmpty()) {
            imageList.remove(viewPager.getCurrentItem());
        }
        if (imageList.size() == 0) {
            AndroidUtil.end(this);
            return;
        }
        if (currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition, false);
        }
        pagerAdapter.notifyDataSetChanged();
        updateInfo();
    }

    @Subscribe
    public void onDataInsert(DataInsertEvent event) {
        boolean isMatchPrivate=group!=null&&event.getEntities().size()>0&&event.getEntities().get(0).getBucketId()==group.getBucketId();
        if ((isSameGroup(event.getEntities()) && !isPrivate)||updateVideo||isMatchPrivate) {
            if (imageList != null) {
                // New entries are prepended, so the index grows by their count to keep the same
                // entry on screen. For example, showing index 2 with 3 inserts moves to index 5.
                imageList.addAll(0, event.getEntities());
                currentPosition += event.getEntities().size();
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentPosition, false);
            }
        }
    }

    @Subscribe
    public void onSearchInsert(SearchInsertEvent event) {
        if (!event.getEntities().isEmpty() && imageList != null) {
            imageList.addAll(0, event.getEntities());
            currentPosition += event.getEntities().size();
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        if (isPrivate) {
            finish();
        }
    }

    @Subscribe
    public void onDataDelete(DataDeleteEvent event) {
        List<ImageEntity> imageEntities = event.getEntities();
        if (imageList != null) {
            imageList.removeAll(imageEntities);
            if (imageList.size() == 0) {
                AndroidUtil.end(this);
                return;
            }
            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition, false);
            }
            pagerAdapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scheduleHideControls();
        scheduleSlideShow();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (slideController != null) {
            if (slideController.isRunning()) {
                slideController.refreshLayout();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (slideController != null && !slideController.isRunning()) {
                scheduleSlideShow();
                scheduleHideControls();
            }
        } else {
            if (toolbarLayout != null) {
                toolbarLayout.removeCallbacks(hideControlsTask);
            }
            handler.removeCallbacks(slideShowTask);
        }
    }

    @Override
    protected void onDestroy() {
        toolbarLayout.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(slideShowTask);
        super.onDestroy();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        if (event.type == 3) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (event.type == 8
                || event.type == 10
                || event.type == 7
                || event.type == 6
                || (event.type == 4 && group != null)
                || (event.type == 1 && group != null && group.getId() == 2)) {
            // group is always non-null here when the type is 4. For group ids 2, 14, 6 and 3 a
            // type 4 change keeps the entry and only refreshes; an index outside the list returns
            // without refreshing.
            if (event.type != 4 || (group.getId() != 2 && group.getId() != 14 && group.getId() != 6&&group.getId()!=3)) {
                if (imageList.size() > 0 && currentPosition >= 0 && currentPosition < imageList.size()) {
                    imageList.remove(currentPosition);
                } else {
                    return;
                }
            }
            if (imageList.size() == 0) {
                // An emptied list ends the screen and posts DataEmptyEvent, except when the group
                // is a primary album.
                if (!(group != null && AlbumHelper.isPrimaryAlbum(group))) {
                    EventBus.getInstance().post(new DataEmptyEvent());
                }
                AndroidUtil.end(this);
                return;
            }
            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition, false);
            }
            pagerAdapter.notifyDataSetChanged();
            updateInfo();
        }
        ImageEntity entity = event.getEntity();
        // Only a group-less preview takes single inserts. The index is clamped to the list range
        // so the add can't throw. The new entry goes before the shown one, and the index moves up
        // by one to keep it: showing index 1 of 4 inserts at 1 and moves to 2.
        if (event.type == 5 && group == null && entity != null) {
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            if (currentPosition > imageList.size()) {
                currentPosition = imageList.size();
            }
            imageList.add(currentPosition, entity);
            currentPosition++;
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }

    }

    /**
     * Fast repeat clicks are ignored. An empty list shows a data error and closes the screen
     * before getCurrentImage could throw.
     */
    public void onStartClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (imageList.isEmpty()) {
            ToastUtils.show(this, R.string.data_error);
            finish();
            return;
        }
        ImageEntity entity = getCurrentImage();
        if (entity == null) {
            ToastUtils.show(this, R.string.data_error);
            return;
        }
        int id = view.getId();
        if (id == R.id.preview_rotate) {
            ImageActions.rotateImage(entity, 90);
        } else if (id == R.id.preview_unfavorite) {
            SpringAnimationHelper.getInstance().startAnimation(view);
            ImageEntity entity1 = getCurrentImage();
            List<ImageEntity> entityList = new ArrayList<>(1);
            entityList.add(entity1);
            // The button is first set to the old collected state, which under the inverted
            // convention is the selected state for the toggled value; the opposite value is then
            // stored.
            favoriteView.setSelected(entity1.isCollected());
            ImageActions.setCollected(this, entityList,!entity1.isCollected());
        } else if (id == R.id.preview_details) {
            if (isPrivate) {
                DetailPrivacyActivity.startPreview(this, getCurrentImage());
            } else {
                DetailPreviewActivity.startPreview(this, getCurrentImage());
            }
        } else if (id == R.id.preview_select) {
            // The view's selected state is the source of truth: it is flipped and then copied into
            // the selector.
            boolean select = !selectView.isSelected();
            if (pictureSelector != null) {
                pictureSelector.setSelected(getCurrentImage(), select);
            }
            selectView.setSelected(select);
        } else if (id == R.id.preview_share) {
            ShareActivity.startWithEntity(this, imageList, null, entity);
        } else if (id == R.id.preview_encrypt) {
            List<ImageEntity> imageEntityList = new ArrayList<>(1);
            imageEntityList.add(entity);
            // Hiding the last entry will empty the list, so operations are disabled first.
            if (imageList.size() == 1) {
                setOperationEnabled(false);
            }
            hideImages(imageEntityList);
        } else if (id == R.id.preview_decode) {
            List<ImageEntity> imageEntityList = new ArrayList<>(1);
            imageEntityList.add(entity);
            ImageActions.unhideImages(this, imageEntityList, null);
        } else if (id == R.id.preview_cut) {
            ImageActions.cutVideo(this, entity);
        } else if (id == R.id.preview_edit) {
            ImageActions.editImage(this, entity);
        } else if (id == R.id.preview_delete) {
            List<ImageEntity> imageEntityList = new ArrayList<>(1);
            imageEntityList.add(entity);
            ImageActions.showDeleteDialog(this, imageEntityList, null);
        } else if (id == R.id.preview_more) {
            new AlbumMoreMenu(this, this).show(view);
        }
    }

    @Override
    public void onBackPressed() {
        if (slideController != null && slideController.isRunning()) {
            exitSlideShow();
            return;
        }
        super.onBackPressed();
    }
}
