/*
 * Runs the bottom editing panel for one photo at a time. On first open it inflates a ViewStub,
 * wires every tool button, and slides the container in by animating its bottom margin. Clicks go
 * to one-shot tools (crop, mosaic, insert, rotate, flip) or open one of two overlays with a
 * circular reveal. The filter overlay shows a category list, then that category's filters with
 * download handling and an intensity seek bar. The adjust overlay shows tabs over a list of
 * AdjustFilter objects with one shared seek bar. Both overlays write to the shared photo and hand
 * it back through activity.updatePhoto; open must run before any other call, because onInflate
 * creates every view the other methods use.
 */
package photoeditor.picsew;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.entity.PicSewPhoto;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.CommonUtils;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.utils.PanelUtils;
import com.prisario.photoeditor.view.DoubleOriSeekBar;
import com.prisario.photoeditor.view.NumberSeekBar;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.resid.ColorIds;
import app.resid.DimenIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

import app.filter.AdjustFilter;
import app.model.effect.filter.DownloadableFilter;
import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;
import app.model.effect.category.CategoryItem;
import app.model.effect.provider.FilterDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the stub's inflate listener, the click listener for every panel button,
 * the update listener for both slide animators and the change listener for the adjust seek bar.
 */
public class FilterPanel
        implements ViewStub.OnInflateListener, View.OnClickListener,
        ValueAnimator.AnimatorUpdateListener, SeekBar.OnSeekBarChangeListener {

    private PicsewActivity activity;
    private PanelListener listener;
    private View filterPanelView;
    private View adjustPanelView;
    private FilterDataProvider dataProvider;
    private FrameLayout container;
    private LinearLayout filterButton;
    private LinearLayout adjustButton;
    private FrameLayout.LayoutParams containerParams;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private RecyclerView filterRecycler;
    private RecyclerView effectRecycler;
    private LinearLayout seekBarLayout;
    private TextView valueText;
    private TextView progressValueText;
    private NumberSeekBar seekBar;
    private DoubleOriSeekBar doubleSeekBar;
    /**
     * Category whose filters are currently listed in effectRecycler; it can differ from
     * filterSetPosition while the user browses a category other than the applied one.
     */
    private int selectedSetPosition;
    private EffectAdapter effectAdapter;
    private FilterAdapter filterListAdapter;
    private Filter originalFilter;
    private Filter currentFilter;
    private int photoPosition;
    /**
     * Category of the filter actually applied to the photo; index 0 is the entry that restores
     * originalFilter.
     */
    private int filterSetPosition;
    private PicSewPhoto photo;
    /**
     * Adjust filters indexed by tab: tab i of toolLayout edits filters.get(i), and every element
     * is cast to AdjustFilter.
     */
    private ArrayList<Filter> filters;
    private LinearLayout toolLayout;
    private TextView currentValueText;
    /**
     * Tab row currently highlighted; previousLayout is the one it replaced, or null right after
     * resetTabs.
     */
    private LinearLayout currentLayout;
    private LinearLayout previousLayout;
    /**
     * Index of the highlighted adjust tab, also used as the index into filters.
     */
    private int selectedTab;

    public FilterPanel(PicsewActivity activity, PanelListener listener) {
        this.activity = activity;
        // With no target object these animators only produce ints for onAnimationUpdate; the real
        // ranges are set just before each start.
        this.showAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        this.hideAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator.addUpdateListener(this);
        this.listener = listener;
    }

    /**
     * Highlights currentLayout and dims previousLayout. It assumes each tab row has its icon,
     * label and value text at child indexes 1, 2 and 3. It also stores the current tab's value
     * text in currentValueText, which updateFilterValue writes to later.
     */
    private void updateTabColors(LinearLayout currentLayout, LinearLayout previousLayout, boolean leftHidden) {
        if (currentLayout != null) {
            AppCompatImageView currentTabIcon = (AppCompatImageView) currentLayout.getChildAt(1);
            TextView currentTabText = (TextView) currentLayout.getChildAt(2);
            currentValueText = (TextView) currentLayout.getChildAt(3);
            int currentThemeColor = activity.getResources().getColor(ColorIds.theme_color);
            currentTabIcon.setColorFilter(currentThemeColor);
            currentTabText.setTextColor(currentThemeColor);
            currentValueText.setTextColor(currentThemeColor);
            currentValueText.setVisibility(View.VISIBLE);

            // Reads the filter at selectedTab, so callers must update selectedTab before calling.
            AdjustFilter filter = (AdjustFilter) filters.get(selectedTab);
            int progress = filter.getProgress();

            // a default of 50 means the value is shown centred around zero
            boolean sign = filter.getDefaultProgress() == 50;
            doubleSeekBar.setDoubleOrigin(sign);
            String string;
            // With a default of 50, a progress of 30 shows as "-20" and 70 as "20"; with any other
            // default, 30 shows as "30".
            if (sign) {
                string = "" + (progress - 50);
            } else {
                string = "" + progress;
            }
            currentValueText.setText(string);
            progressValueText.setText(string);

            // Setting the bar can fire onProgressChanged, which writes the same value back into
            // the selected filter.
            doubleSeekBar.setProgress(progress);
        }
        if (previousLayout != null) {
            AppCompatImageView previousTabIcon = (AppCompatImageView) previousLayout.getChildAt(1);
            TextView previousTabText = (TextView) previousLayout.getChildAt(2);
            TextView previousValueText = (TextView) previousLayout.getChildAt(3);
            int previousTabColor = activity.getResources().getColor(ColorIds.tab_normal_color);
            previousTabIcon.setColorFilter(previousTabColor);
            previousTabText.setTextColor(previousTabColor);
            previousValueText.setTextColor(previousTabColor);
            // A tab being left keeps its value visible unless the caller found its filter at its
            // default.
            previousValueText.setVisibility(leftHidden ? View.INVISIBLE : View.VISIBLE);
        }

    }

    /**
     * Loads the photo's filter state before the visibility check, so reopening an already visible
     * panel for another photo still refreshes every control without replaying the slide.
     */
    private void showPanel(int panelHeight) {
        loadFilterState();
        if (isPanelVisible()) {
            return;
        }
        if (listener != null) {
            listener.onShow();
        }
        // Moves the bottom margin from minus the panel height up to 0, which slides the container
        // up into view.
        showAnimator.setIntValues(-panelHeight, 0);
        showAnimator.start();
        activity.bottomMenu.setVisibility(View.GONE);
    }

    /**
     * Repaints every tab in the normal colour with its filter's current value, hiding the value
     * when the filter is at its default. It then selects the first tab. The tab count must not
     * exceed the size of filters.
     */
    private void resetTabs() {
        int childCount = toolLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout parent = (LinearLayout) toolLayout.getChildAt(i);
            AppCompatImageView tabIcon = (AppCompatImageView) parent.getChildAt(1);
            TextView tabText = (TextView) parent.getChildAt(2);
            TextView valueText = (TextView) parent.getChildAt(3);

            int defaultTabColor = activity.getResources().getColor(ColorIds.tab_normal_color);
            tabIcon.setColorFilter(defaultTabColor);
            tabText.setTextColor(defaultTabColor);
            valueText.setTextColor(defaultTabColor);

            AdjustFilter filter = (AdjustFilter) filters.get(i);
            int progress = filter.getProgress();
            boolean sign = filter.getDefaultProgress() == 50;
            String string;
            if (sign) {
                string = "" + (progress - 50);
            } else {
                string = "" + progress;
            }
            valueText.setText(string);
            valueText.setVisibility(filter.isDefault() ? View.INVISIBLE : View.VISIBLE);
        }
        currentLayout = (LinearLayout) toolLayout.getChildAt(0);
        previousLayout = null;
        selectedTab = 0;
    }

    /**
     * True only when the margin is 0 or more, which is reached at the end of the show animation; a
     * panel part-way through a slide counts as not visible.
     */
    public boolean isPanelVisible() {
        return containerParams.bottomMargin > -1;
    }

    /**
     * Shifts the highlight: the tab that was current becomes previous, and the clicked view
     * becomes current.
     */
    public void selectTab(View view, boolean leftHidden) {
        previousLayout = currentLayout;
        currentLayout = (LinearLayout) view;
        updateTabColors(currentLayout, previousLayout, leftHidden);
    }

    /**
     * When the filter list is showing, it switches back to the category list and hides the
     * intensity bar, then returns true so the back action is treated as handled.
     */
    public boolean hideSeekBar() {
        if (effectRecycler.getVisibility() == View.VISIBLE) {
            PanelUtils.toggleViews(filterRecycler, effectRecycler);
            seekBarLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * The first call finds the stub and inflates it; onInflate runs during inflate() and shows the
     * panel. Once inflated the stub is no longer found, so later calls show the panel using the
     * container's measured height.
     */
    public void open(int pos, PicSewPhoto photo) {
        this.photo = photo;
        ViewStub stub = activity.findViewById(ViewIds.picsew_edit_stub);
        if (stub != null) {
            stub.setOnInflateListener(this);
            stub.inflate();
        } else {
            showPanel(container.getHeight());
        }
        // Set after showing; the show path reads photo but not photoPosition.
        this.photoPosition = pos;
    }

    /**
     * filterArray is read as width then height. Rotation and size change only when exactly two
     * values are passed; otherwise only the path changes.
     */
    public void applyPath(String path, int... filterArray) {
        photo.setRealPath(path);
        if (filterArray != null && filterArray.length == 2) {
            photo.setRotationDegrees(0);
            photo.getPhoto().setWidth(filterArray[0]);
            photo.getPhoto().setHeight(filterArray[1]);
        }
        activity.updatePhoto(photo, photoPosition, false);
    }

    /**
     * Stores progress in the selected tab's filter, updates both the tab's value label and the
     * value label above the bar, and returns that filter so the caller can commit it.
     */
    public AdjustFilter updateFilterValue(int progress) {
        AdjustFilter adjustFilter = (AdjustFilter) filters.get(selectedTab);
        adjustFilter.setProgress(progress);

        String string;
        if (adjustFilter.getDefaultProgress() == 50) {
            string = "" + (progress - 50);
        } else {
            string = "" + progress;
        }
        currentValueText.setText(string);
        progressValueText.setText(string);
        return adjustFilter;
    }

    /**
     * Shared by both slide animators: each frame writes the animated value into the bottom margin
     * and reapplies the layout params.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        containerParams.bottomMargin = (int) animation.getAnimatedValue();
        container.setLayoutParams(containerParams);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Runs for every click, before the view id is checked.
        activity.setEditing(false);
        if (id == ViewIds.edit_back) {
            activity.onBackPressed();
            return;
        }
        // The reveal is centred horizontally on the filter button and vertically at half the
        // button's height above the container's bottom, growing from radius 0 to the container
        // width. For example, a button at x 200 and 100 wide gives a centre x of 250.
        if (id == ViewIds.edit_filter) {//滤镜按钮
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] location = new int[2];
                filterButton.getLocationOnScreen(location);
                Animator animator = ViewAnimationUtils.createCircularReveal(filterPanelView,
                        location[0] + filterButton.getWidth() / 2,
                        container.getHeight() - filterButton.getHeight() / 2, 0, container.getWidth());
                animator.setDuration(400);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The overlay is made visible only when the reveal starts, so it doesn't
                        // appear at full size before the animation clips it.
                        filterPanelView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                filterPanelView.setVisibility(View.VISIBLE);
            }
            return;
        } else if (id == ViewIds.edit_adjust) {//调色按钮
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Animator animator = ViewAnimationUtils.createCircularReveal(adjustPanelView,
                        location[0] + view.getWidth() / 2,
                        container.getHeight() - view.getHeight() / 2, 0, container.getWidth());
                animator.setDuration(400);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        adjustPanelView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                adjustPanelView.setVisibility(View.VISIBLE);
            }
            return;
        } else if (id == ViewIds.edit_insert) {
            PhotoSelectParams params = new PhotoSelectParams();
            params.setSelectMode(1);
            params.setRequestType(6);
            params.setSelectListener(new PhotoSelectListener());
            PhotoSelectActivity.openForResult(activity, 32, params);
            return;
        } else if (id == ViewIds.edit_mosaic) {
            // Crop and mosaic work on the photo's current real path; the activity handles their
            // results under request codes 36 and 35.
            ActivityLauncher.startMosaicActivity(activity,
                    photo.getRealPath(), 36);
            return;
        } else if (id == ViewIds.edit_crop) {
            ActivityLauncher.startCropActivity(activity,
                    photo.getRealPath(),
                    35);
            return;
        } else if (id == ViewIds.edit_rotate) {//旋转
            photo.rotate(activity);
            // Rotate passes false to updatePhoto, while both flips pass true; the flip branches
            // have no return, but no code follows the chain.
            activity.updatePhoto(photo, photoPosition, false);
            return;
        } else if (id == ViewIds.edit_vflip) {//垂直翻转
            photo.vFlip(activity);
            activity.updatePhoto(photo, photoPosition, true);
        } else if (id == ViewIds.edit_hflip) {//水平翻转
            photo.hFlip(activity);
            activity.updatePhoto(photo, photoPosition, true);
        } else if (id == ViewIds.adjust_exposure) {
            // Clicking the tab that is already selected does nothing. Otherwise leftHidden is read
            // from the tab being left before selectedTab changes, so its value label is hidden if
            // its filter is at its default.
            if (selectedTab == 0) {
                return;
            }
            boolean leftHidden = ((AdjustFilter) filters.get(selectedTab)).isDefault();
            selectedTab = 0;
            selectTab(view, leftHidden);

        } else if (id == ViewIds.adjust_brightness) {
            if (selectedTab == 1) {
                return;
            }
            boolean leftHidden = ((AdjustFilter) filters.get(selectedTab)).isDefault();
            selectedTab = 1;
            selectTab(view, leftHidden);

        } else if (id == ViewIds.adjust_contrast) {
            if (selectedTab == 2) {
                return;
            }
            boolean leftHidden = ((AdjustFilter) filters.get(selectedTab)).isDefault();
            selectedTab = 2;
            selectTab(view, leftHidden);

        } else if (id == ViewIds.adjust_saturation) {
            if (selectedTab == 3) {
                return;
            }
            boolean leftHidden = ((AdjustFilter) filters.get(selectedTab)).isDefault();
            selectedTab = 3;
            selectTab(view, leftHidden);

        } else if (id == ViewIds.adjust_warmth) {
            if (selectedTab == 4) {
                return;
            }
            boolean leftHidden = ((AdjustFilter) filters.get(selectedTab)).isDefault();
            selectedTab = 4;
            selectTab(view, leftHidden);

        } else if (id == ViewIds.adjust_highlight) {
            if (selectedTab == 5) {
                return;
            }
            boolean leftHidden = ((AdjustFilter) filters.get(selectedTab)).isDefault();
            selectedTab = 5;
            selectTab(view, leftHidden);

        } else if (id == ViewIds.adjust_shadow) {
            if (selectedTab == 6) {
                return;
            }
            boolean leftHidden = ((AdjustFilter) filters.get(selectedTab)).isDefault();
            selectedTab = 6;
            selectTab(view, leftHidden);

        } else if (id == ViewIds.adjust_reset) {//重置
            // Moves the bar to the selected filter's default, then runs the same commit path as
            // the end of a drag so the reset reaches the photo.
            int progress = ((AdjustFilter) filters.get(selectedTab)).getDefaultProgress();
            doubleSeekBar.setProgress(progress);
            onStopTrackingTouch(doubleSeekBar);
            return;
        } else if (id == ViewIds.filter_back || id == ViewIds.adjust_back) {
            activity.onBackPressed();
            return;
        }
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        container = (FrameLayout) inflated;
        containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        inflated.findViewById(ViewIds.edit_back).setOnClickListener(this);

        filterButton = inflated.findViewById(ViewIds.edit_filter);
        filterButton.setOnClickListener(this);
        CommonUtils.setImageAndText(filterButton, DrawableIds.ic_edit_filter, StringIds.filter);

        adjustButton = inflated.findViewById(ViewIds.edit_adjust);
        adjustButton.setOnClickListener(this);
        CommonUtils.setImageAndText(adjustButton, DrawableIds.ic_edit_adjust, StringIds.adjust);

        LinearLayout mosaicButton = inflated.findViewById(ViewIds.edit_mosaic);
        mosaicButton.setOnClickListener(this);
        CommonUtils.setImageAndText(mosaicButton, DrawableIds.ic_edit_mosaic, StringIds.mosaic);

        LinearLayout corpButton = inflated.findViewById(ViewIds.edit_crop);
        corpButton.setOnClickListener(this);
        CommonUtils.setImageAndText(corpButton, DrawableIds.ic_edit_crop, StringIds.crop);

        LinearLayout rotateButton = inflated.findViewById(ViewIds.edit_rotate);
        rotateButton.setOnClickListener(this);
        CommonUtils.setImageAndText(rotateButton, DrawableIds.ic_edit_rotate, StringIds.rotate);

        LinearLayout vflipBUtton = inflated.findViewById(ViewIds.edit_vflip);
        vflipBUtton.setOnClickListener(this);
        CommonUtils.setImageAndText(vflipBUtton, DrawableIds.ic_edit_vflip, StringIds.vertical_flip);

        LinearLayout hflipButton = inflated.findViewById(ViewIds.edit_hflip);
        hflipButton.setOnClickListener(this);
        CommonUtils.setImageAndText(hflipButton, DrawableIds.ic_edit_hflip, StringIds.horizontal_flip);

        LinearLayout insertButton = inflated.findViewById(ViewIds.edit_insert);
        insertButton.setOnClickListener(this);
        CommonUtils.setImageAndText(insertButton, DrawableIds.ic_edit_insert, StringIds.insert);

        inflated.findViewById(ViewIds.filter_back).setOnClickListener(this);

        filterPanelView = inflated.findViewById(ViewIds.filter_panel);
        // Consumes every touch so touches on the overlay don't reach the tool buttons beneath it.
        filterPanelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        dataProvider = new FilterDataProvider(activity);
        filterRecycler = inflated.findViewById(ViewIds.filter_recycler);
        int spacing = DensityUtils.dp2px(activity, 2);
        filterRecycler.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(spacing, true, false, spacing, spacing));
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterSetPosition = 0;
        // Until loadFilterState runs, the applied filter is the provider's original filter in
        // category 0.
        currentFilter = originalFilter = dataProvider.getOriginalFilter();
        effectAdapter = new EffectAdapter();
        // filterRecycler holds the category list (EffectAdapter) and effectRecycler holds the
        // per-category filter list (FilterAdapter); PanelUtils.toggleViews switches between them.
        filterRecycler.setAdapter(effectAdapter);
        effectRecycler = inflated.findViewById(ViewIds.effect_recycler);
        effectRecycler.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(spacing, true, false, spacing, spacing));
        effectRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterListAdapter = new FilterAdapter();
        effectRecycler.setAdapter(filterListAdapter);
        // The intensity bar layout is looked up in the activity, not in the inflated panel.
        seekBarLayout = activity.findViewById(ViewIds.filter_seek_layout);
        valueText = seekBarLayout.findViewById(ViewIds.filter_seek_value);
        seekBar = seekBarLayout.findViewById(ViewIds.filter_seek_bar);
        // Dragging only changes the current filter's intensity and label; the photo is rebuilt
        // once, when the touch ends.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                currentFilter.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FilterPanel.this.seekBar.setTracking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                photo.setFilter(activity, currentFilter, filterSetPosition);
                activity.updatePhoto(photo, photoPosition, true);
                FilterPanel.this.seekBar.setTracking(false);
            }

        });

        inflated.findViewById(ViewIds.adjust_back).setOnClickListener(this);
        adjustPanelView = inflated.findViewById(ViewIds.adjust_panel);
        adjustPanelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        toolLayout = inflated.findViewById(ViewIds.adjust_tab_layout);

        // centre the tabs when they all fit on the screen
        int length = toolLayout.getChildCount() * activity.getResources().getDimensionPixelSize(DimenIds.adjust_tab_width);
        if (length < ScreenUtils.getScreenWidth(activity)) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) toolLayout.getLayoutParams();
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        }

        inflated.findViewById(ViewIds.adjust_reset).setOnClickListener(this);
        inflated.findViewById(ViewIds.adjust_exposure).setOnClickListener(this);
        inflated.findViewById(ViewIds.adjust_brightness).setOnClickListener(this);
        inflated.findViewById(ViewIds.adjust_contrast).setOnClickListener(this);
        inflated.findViewById(ViewIds.adjust_saturation).setOnClickListener(this);
        inflated.findViewById(ViewIds.adjust_warmth).setOnClickListener(this);
        inflated.findViewById(ViewIds.adjust_highlight).setOnClickListener(this);
        inflated.findViewById(ViewIds.adjust_shadow).setOnClickListener(this);

        progressValueText = inflated.findViewById(ViewIds.adjust_value);
        doubleSeekBar = inflated.findViewById(ViewIds.adjust_seek_bar);
        doubleSeekBar.setOnSeekBarChangeListener(this);


        showPanel(activity.getResources().getDimensionPixelSize(DimenIds.edit_panel_height));
    }

    /**
     * Runs for user drags and for programmatic setProgress alike, so the selected filter's
     * progress and labels stay in step with the bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateFilterValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        doubleSeekBar.setTouching(true);
    }

    /**
     * Commits the adjust change: it wraps the whole filters list in a new EditLayerList, stores it
     * on the photo and refreshes the photo with false. The reset button calls this too.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        doubleSeekBar.setTouching(false);
        AdjustFilter adjustFilter = updateFilterValue(seekBar.getProgress());
        filters.set(selectedTab, adjustFilter);
        EditLayerList editLayerList = new EditLayerList(filters);
        photo.setAdjustFilter(activity, editLayerList);
        activity.updatePhoto(photo, photoPosition, false);
    }

    public int getPhotoPosition() {
        return photoPosition;
    }

    /**
     * Each call closes one layer at a time. A hidden panel is left alone. An open filter list
     * returns to the category list. An open overlay closes and, when isHide is false, stays the
     * only change. Closing the filter overlay also cancels every download. With isHide true, the
     * overlay and the whole panel close in one call.
     */
    public void hidePanel(boolean isHide) {
        if (isHidden()) {
            return;
        }
        if (hideSeekBar()) {
            return;
        }
        if (filterPanelView.isShown()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] location = new int[2];
                filterButton.getLocationOnScreen(location);
                Animator animator =
                        ViewAnimationUtils.createCircularReveal(filterPanelView,
                                location[0] + filterButton.getWidth() / 2,
                                container.getHeight() - filterButton.getHeight() / 2,
                                container.getWidth(), 0);
                animator.setDuration(400);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        filterPanelView.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                filterPanelView.setVisibility(View.GONE);
            }
            DownloadManager.cancelAll();
            if (!isHide) {
                return;
            }
        }

        if (adjustPanelView.isShown()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] location = new int[2];
                adjustButton.getLocationOnScreen(location);
                Animator animator =
                        ViewAnimationUtils.createCircularReveal(adjustPanelView,
                                location[0] + adjustButton.getWidth() / 2,
                                container.getHeight() - adjustButton.getHeight() / 2,
                                container.getWidth(), 0);
                animator.setDuration(400);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        adjustPanelView.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                adjustPanelView.setVisibility(View.GONE);
            }
            if (!isHide) {
                return;
            }
        }

        if (listener != null) {
            listener.onHide();
        }
        // Slides the bottom margin from 0 down to minus the container height, then shows the
        // activity's bottom menu again.
        hideAnimator.setIntValues(0, -container.getHeight());
        hideAnimator.start();
        activity.bottomMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the photo's state into the controls. photo must already be set, which open does
     * before any show path runs. A photo with no filter uses originalFilter. A photo with no
     * adjust layers gets the list from DoodleIcons.getStitchAdjustFilters. The tabs are then reset
     * and the first tab highlighted.
     */
    public void loadFilterState() {
        Filter filter = photo.getFilter();
        currentFilter = filter == null ? originalFilter : filter;
        filterSetPosition = photo.getFilterSetPosition();
        seekBar.setProgress(currentFilter.getIntensity());
        valueText.setText(String.valueOf(currentFilter.getIntensity()));
        seekBarLayout.setVisibility(View.GONE);
        // Payload-only refreshes of both lists, so only foregrounds and check marks are redrawn
        // for the new state.
        effectAdapter.notifySetSelectionChanged();
        filterListAdapter.notifySelectionChanged();


        EditLayerList layerList = (EditLayerList) photo.getAdjustFilter();
        this.filters = layerList != null ? (ArrayList<Filter>) layerList.getFilters() :
                DoodleIcons.getStitchAdjustFilters();
        resetTabs();
        updateTabColors(currentLayout, previousLayout, false);
    }

    /**
     * Counts a started but not yet running animator (such as one in its start delay) as animating.
     */
    public boolean isAnimating() {
        return showAnimator.isRunning() || showAnimator.isStarted()
                || hideAnimator.isRunning() || hideAnimator.isStarted();
    }

    public boolean isHidden() {
        // Hidden means the margin lies within 5 px of minus the height. For example, with a height
        // of 300, a margin of -298 gives 2, which counts as hidden.
        return Math.abs(containerParams.bottomMargin + container.getHeight()) < 5;
    }

    /**
     * onShow fires just before the show slide starts, and onHide just before the hide slide
     * starts.
     */
    public interface PanelListener {
        void onShow();

        void onHide();
    }

    /**
     * One category row. Clicking it either restores the original filter or opens that category's
     * filter list.
     */
    private class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameLabel;

        public EffectHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            iconView = view.findViewById(ViewIds.effect_item_icon);
            nameLabel = view.findViewById(ViewIds.effect_item_name);
        }

        public void bind(int pos) {
            CategoryItem item = effectAdapter.items.get(pos);
            iconView.setImageResource(item.getIconRes());
            nameLabel.setText(item.getName());
            nameLabel.setBackgroundColor(item.getColor());
            updateForeground(pos);
        }

        /**
         * Only the row of the applied category (filterSetPosition) gets the selected foreground;
         * every other row's foreground is cleared.
         */
        public void updateForeground(int pos) {
            ((FrameLayout) itemView)
                    .setForeground(filterSetPosition == pos ? effectAdapter.selectedForeground : null);
        }


        @Override
        public void onClick(View v) {
            // Row 0 restores the original filter: it repaints the old and new category rows with a
            // payload, then applies originalFilter to the photo. Clicking row 0 when it is already
            // applied does nothing.
            if (getAdapterPosition() == 0) {
                if (filterSetPosition == 0) {
                    return;
                }
                effectAdapter.notifyItemChanged(filterSetPosition, 1);
                filterSetPosition = 0;
                effectAdapter.notifyItemChanged(0, 1);
                currentFilter = originalFilter;
                photo.setFilter(activity, currentFilter, filterSetPosition);
                activity.updatePhoto(photo, photoPosition, true);
            } else {
                // Any other row loads its category's filters, scrolls the list to the start and
                // swaps the category list for the filter list without applying anything.
                filterListAdapter.setFilters(dataProvider.getCategoryFilters(getAdapterPosition()));
                effectRecycler.scrollToPosition(0);
                selectedSetPosition = getAdapterPosition();
                PanelUtils.toggleViews(filterRecycler, effectRecycler);
            }
        }
    }

    /**
     * Payload 1 in notifications means only the selection foreground needs redrawing, so
     * onBindViewHolder with payloads skips the full bind.
     */
    private class EffectAdapter extends RecyclerView.Adapter<EffectHolder> {
        private final List<CategoryItem> items;
        private final Drawable selectedForeground;

        EffectAdapter() {
            items = dataProvider.getCategories();
            selectedForeground = ContextCompat.getDrawable(activity, DrawableIds.effect_item_selected);
        }

        private void notifySetSelectionChanged() {
            notifyItemRangeChanged(0, getItemCount(), 1);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(EffectHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(EffectHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateForeground(position);
            }
        }

        @Override
        public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EffectHolder(LayoutInflater.from(activity)
                    .inflate(ResIdsPrimary.item_effect, parent, false));
        }
    }

    /**
     * One filter row. downloadPath ties download callbacks to the filter currently bound, because
     * a recycled holder may receive callbacks for a filter it no longer shows.
     */
    private class FilterItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView iconView;
        private TextView nameText;
        private ImageView selectedIcon;
        private DownloadProgressView downloadView;
        private String downloadPath;

        FilterItemHolder(View view) {
            super(view);
            iconView = view.findViewById(ViewIds.filter_item_icon);
            selectedIcon = view.findViewById(ViewIds.filter_item_selected);
            nameText = view.findViewById(ViewIds.filter_item_name);
            downloadView = view.findViewById(ViewIds.filter_item_download);
            view.setOnClickListener(this);
        }

        private void updateSelection(int pos) {
            // The check mark shows only when this row holds currentFilter (matched by equals via
            // indexOf) and the listed category is the applied one.
            if (filterListAdapter.filters.indexOf(currentFilter) == pos
                    && filterSetPosition == selectedSetPosition) {
                selectedIcon.setVisibility(View.VISIBLE);
                nameText.setTextColor(ContextCompat.getColor(activity, ColorIds.theme_color));
            } else {
                selectedIcon.setVisibility(View.GONE);
                nameText.setTextColor(ContextCompat.getColor(activity, ColorIds.filter_name_normal));
            }
        }

        @Override
        public void onProgress(String path, long received, long total) {
            if (downloadPath != null && downloadPath.equals(path)) {
                downloadView.setState(2);
                // Progress is a fraction; for example, 512 of 2048 bytes gives 0.25.
                downloadView.setProgress((float) received / (float) total);
            }
        }

        @Override
        public void onStart(String path) {
            if (downloadPath != null && downloadPath.equals(path)) {
                downloadView.setState(2);
                downloadView.setProgress(0.0f);
            }
        }

        @Override
        public void onFinish(String path, int state) {
            if (downloadPath != null && downloadPath.equals(path)) {
                // Finish state 2 resets the view to 0 and shows the download error; state 0 sets
                // the view to 3; any other state resets it to 0.
                if (state == 2) {
                    downloadView.setState(0);
                    DownloadTask.showDownloadError(activity);
                } else if (state == 0) {
                    downloadView.setState(3);
                } else {
                    downloadView.setState(0);
                }
            }
        }

        public void bindData(int pos) {
            // The check mark's background takes the colour of the category being listed.
            selectedIcon.setBackgroundColor(effectAdapter.items.get(selectedSetPosition).getColor());
            updateSelection(pos);

            Filter filter = filterListAdapter.filters.get(pos);
            int downloadState;
            if (filter instanceof DownloadableFilter) {
                downloadPath = ((DownloadableFilter) filter).getDownloadKey();
                // The state is read before the key is checked; the listener is registered only
                // when a key exists.
                downloadState = DownloadTask.getState(downloadPath);
                if (downloadPath != null) {
                    DownloadTask.addListener(downloadPath, this);
                }
            } else {
                downloadPath = null;
                // Filters that aren't downloadable get state 3 on the view, the same state a
                // successful finish produces.
                downloadState = 3;
            }
            downloadView.setState(downloadState);

            int displayIconId = filter.getThumbRes();
            iconView.setImageResource(displayIconId);
            nameText.setText(dataProvider.getFilterName(displayIconId));

        }

        @Override
        public void onClick(View v) {
            Filter filter = filterListAdapter.filters.get(getAdapterPosition());
            // Clicking the filter that is already applied from this category only reopens the
            // intensity bar.
            if (currentFilter.equals(filter) && filterSetPosition == selectedSetPosition) {
                seekBarLayout.setVisibility(View.VISIBLE);
                return;
            }
            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadable = (DownloadableFilter) filter;
                int downloadState = DownloadTask.getState(downloadable.getDownloadKey());
                // Download states 2 and 1 ignore the click. State 0 needs a network connection: it
                // then starts the download and returns without applying. Any other state applies
                // the filter.
                if (downloadState == 2 || downloadState == 1) {
                    return;
                }
                if (downloadState == 0) {
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastUtils.show(activity, StringIds.network_error, 500);
                        return;
                    } else {
                        downloadView.setState(1);
                        DownloadTask.download(downloadable.getDownloadKey(), this);
                        return;
                    }

                }
            }
            // When the filter comes from another category, both category rows are repainted so the
            // selected foreground moves.
            if (filterSetPosition != selectedSetPosition) {
                int lastFilterSetPosition = filterSetPosition;
                filterSetPosition = selectedSetPosition;
                effectAdapter.notifyItemChanged(lastFilterSetPosition, 1);
                effectAdapter.notifyItemChanged(filterSetPosition, 1);
            }
            // The old selection's row is repainted before currentFilter changes, because
            // updateSelection finds that row through currentFilter.
            filterListAdapter.notifyItemChanged(filterListAdapter.filters.indexOf(currentFilter), 1);
            currentFilter = filter;
            // Every newly chosen filter starts at intensity 100, whatever value it held before.
            currentFilter.setIntensity(100);
            photo.setFilter(activity, currentFilter, filterSetPosition);
            activity.updatePhoto(photo, photoPosition, true);
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress(currentFilter.getIntensity());
            valueText.setText(String.valueOf(currentFilter.getIntensity()));
            filterListAdapter.notifyItemChanged(getAdapterPosition(), 1);
        }
    }

    /**
     * Holds the filters of one category at a time. filters stays null, and the count 0, until a
     * category is first opened.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterItemHolder> {
        private List<Filter> filters;

        public FilterAdapter() {
        }

        private void notifySelectionChanged() {
            notifyItemRangeChanged(0, getItemCount(), 1);
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterItemHolder(LayoutInflater.from(activity)
                    .inflate(ResIdsPrimary.item_filter, parent, false));
        }

        public void setFilters(List<Filter> filters) {
            // A full refresh is needed because the whole list is replaced when another category
            // opens.
            this.filters = filters;
            notifyDataSetChanged();
        }
    }
}
