/*
 * Runs the bottom editing panel for the current photo sticker in the free-style editor. The panel
 * slides in and out by animating the container's bottom margin. showPanel inflates a ViewStub on
 * first use, onInflate wires every view, and slideIn then calls loadFromView to copy the sticker's
 * filter and adjust state into the UI. Two sub-panels open with a circular reveal: a filter panel
 * that moves from a category list to a filter list with an intensity seek bar (some filters must
 * download first), and an adjust panel with a tool row that shares one seek bar. Choices go back
 * to the sticker through freeStyleView.applyFilter. hidePanels closes the innermost open layer
 * first.
 */
package app.freestyle.panel;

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

import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.CommonUtils;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.utils.PanelUtils;
import com.prisario.photoeditor.view.DoubleOriSeekBar;
import com.prisario.photoeditor.view.NumberSeekBar;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.PhotoSticker;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import app.resid.ColorIds;
import app.resid.DimenIds;
import app.resid.DrawableIds;
import app.editor.core.LayoutIds;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.download.DownloadListener;
import app.filter.AdjustFilter;
import app.model.effect.category.CategoryItem;
import app.model.effect.filter.DownloadableFilter;
import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;
import app.model.effect.provider.FilterDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the stub's inflate listener, the update listener for both slide
 * animators, the click handler for the buttons wired in onInflate, and the listener of the adjust
 * seek bar. The intensity seek bar has its own anonymous listener.
 */
public class FreeStylePanel
        implements ViewStub.OnInflateListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Both animators report to onAnimationUpdate, which writes the animated value into the
     * container's bottom margin. Their start and end values are set just before each start call.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * Stays null until onInflate runs, so any method that reads it needs the stub to have been
     * inflated first.
     */
    private FrameLayout container;
    private FreeStyleActivity activity;
    private FreeStyleView freeStyleView;
    private LinearLayout firstButton;
    private LinearLayout secondButton;
    /**
     * These hold the tool-row entries for the current and the previously chosen adjust tool, so
     * updateToolColors can highlight one and dim the other.
     */
    private LinearLayout selectedLayout;
    private LinearLayout previousLayout;
    private View firstPanel;
    private View secondPanel;

    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;
    /**
     * The category whose filters effectList is showing now. It is set only when a category other
     * than 0 is tapped.
     */
    private int currentCategory;
    /**
     * The category that holds the applied filter, with 0 meaning the default filter. It is passed
     * to applyFilter and read back from the sticker's getAdjustIndex. Together with
     * currentCategory it decides which category and which row get highlighted.
     */
    private int selectedOptionIndex;
    private Filter selectedOption;
    /**
     * The filter used when the sticker has no secondary adjust, and when category 0 is tapped.
     */
    private Filter defaultOption;

    private RecyclerView effectList;
    private LinearLayout effectPanel;
    private OptionAdapter effectAdapter;
    private NumberSeekBar intensitySeekBar;
    private TextView valueText;
    private FilterDataProvider optionProvider;

    /**
     * Adjust filters indexed the same way as the tool-row children. Every element is cast to
     * AdjustFilter, so the list must hold only those.
     */
    private ArrayList<Filter> items;
    /**
     * The value label inside the selected tool entry. updateToolColors assigns it and applyValue
     * writes to it, so applyValue needs updateToolColors to have run first.
     */
    private TextView selectedValueText;
    private TextView valueLabel;
    /**
     * The cached layout params whose bottomMargin is the slide position. While it is null,
     * isHidden reports true and isVisible reports false.
     */
    private FrameLayout.LayoutParams containerParams;
    private PanelListener listener;
    private LinearLayout toolRow;
    private DoubleOriSeekBar doubleSeekBar;
    /**
     * Index into items and into the tool-row children for the adjust tool being edited.
     */
    private int selectedToolIndex;

    /**
     * Only references are stored here. Nothing in the view tree is touched until onInflate.
     */
    public FreeStylePanel(FreeStyleActivity activity, FreeStyleView freeStyleView, PanelListener listener) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.listener = listener;
        // ofInt(0, 0) is only a placeholder range. slideIn and hidePanels replace the values with
        // setIntValues before each start.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator.addUpdateListener(this);
    }

    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView labelText;

        public CategoryHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            iconView = view.findViewById(ViewIds.categoryItemImage);
            labelText = view.findViewById(ViewIds.categoryItemName);
        }

        /**
         * Does a full bind with icon, name and colour, then applies the selection highlight.
         */
        public void bindCategory(int position) {
            CategoryItem category = categoryAdapter.categories.get(position);
            iconView.setImageResource(category.getIconRes());
            labelText.setText(category.getName());
            labelText.setBackgroundColor(category.getColor());
            updateSelection(position);
        }

        /**
         * Sets the foreground drawable on the category that holds the applied filter and clears it
         * on the others. Payload rebinds call only this, so icons are not reloaded.
         */
        public void updateSelection(int position) {
            ((FrameLayout) itemView).setForeground(selectedOptionIndex == position ? categoryAdapter.selectedForeground : null);
        }

        @Override
        public void onClick(View view) {
            // Category 0 works as a direct reset. It applies defaultOption at once and does not
            // open a filter list.
            if (getAdapterPosition() == 0) {
                // Tapping the default when it is already selected does nothing, so the filter is
                // not applied twice.
                if (selectedOptionIndex == 0) {
                    return;
                }
                // The old category is notified before the index changes so that its highlight
                // clears. Payload 1 sends both rebinds to updateSelection.
                categoryAdapter.notifyItemChanged(selectedOptionIndex, 1);
                selectedOptionIndex = 0;
                categoryAdapter.notifyItemChanged(0, 1);
                selectedOption = defaultOption;
                freeStyleView.applyFilter(freeStyleView.getCurrentSticker(), selectedOption, selectedOptionIndex, true);
            } else {
                // Loads this category's filters, scrolls back to the first item, and records
                // currentCategory so that OptionHolder can tell whether the selection lives in the
                // list being shown. It then swaps the category list for the filter list.
                effectAdapter.setOptions(optionProvider.getCategoryFilters(getAdapterPosition()));
                effectList.scrollToPosition(0);
                currentCategory = getAdapterPosition();
                PanelUtils.toggleViews(categoryList, effectList);
            }
        }
    }

    /**
     * The categories and the highlight drawable are fetched once, in the constructor.
     * optionProvider must therefore exist before this adapter is built, which onInflate ensures.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
        private final List<CategoryItem> categories;
        private final Drawable selectedForeground;

        CategoryAdapter() {
            categories = optionProvider.getCategories();
            selectedForeground = ContextCompat.getDrawable(activity, DrawableIds.categorySelectedForeground);
        }

        /**
         * Rebinds every row with a payload, so only the highlights refresh. loadFromView uses this
         * after it changes the selection.
         */
        private void refreshAll() {
            notifyItemRangeChanged(0, getItemCount(), 1);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            holder.bindCategory(position);
        }

        /**
         * A non-empty payload refreshes only the highlight. An empty one goes to the superclass
         * method, which in RecyclerView calls the two-argument onBindViewHolder and so runs a full
         * bindCategory.
         */
        @Override
        public void onBindViewHolder(CategoryHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(activity).inflate(LayoutIds.freestyleCategoryItem, parent, false));
        }
    }

    /**
     * Each row is also a download listener. Holders are recycled, so the stored downloadKey
     * decides which callbacks belong to the filter this row shows now.
     */
    private class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView iconView;
        private ImageView selectedMark;
        private TextView nameText;
        private DownloadProgressView progressView;
        private String downloadKey;

        OptionHolder(View view) {
            super(view);
            iconView = view.findViewById(ViewIds.filterItemImage);
            selectedMark = view.findViewById(ViewIds.filterItemSelected);
            nameText = view.findViewById(ViewIds.filterItemName);
            progressView = view.findViewById(ViewIds.filterItemProgress);
            view.setOnClickListener(this);
        }

        /**
         * A row is marked only when its filter is selectedOption and the list shows the category
         * the selection came from. For example, with selectedOptionIndex 2 and currentCategory 3,
         * a matching filter stays unmarked.
         */
        private void updateSelection(int position) {
            if (effectAdapter.options.indexOf(selectedOption) == position && selectedOptionIndex == currentCategory) {
                selectedMark.setVisibility(View.VISIBLE);
                nameText.setTextColor(ContextCompat.getColor(activity, ColorIds.selected));
            } else {
                selectedMark.setVisibility(View.GONE);
                nameText.setTextColor(ContextCompat.getColor(activity, ColorIds.textNormal));
            }
        }

        /**
         * Callbacks for any other key are ignored, since a recycled holder may still be registered
         * for an old key. The fraction is cur/total, so 30 of 120 gives 0.25.
         */
        @Override
        public void onProgress(String downloadKey, long cur, long total) {
            if (this.downloadKey != null && this.downloadKey.equals(downloadKey)) {
                progressView.setState(2);
                progressView.setProgress((float) cur / total);
            }
        }

        @Override
        public void onStart(String downloadKey) {
            if (this.downloadKey != null && this.downloadKey.equals(downloadKey)) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        /**
         * Status 2 resets the progress view to state 0 and shows the download error. Status 0 sets
         * state 3, the same value bindItem uses for filters that need no download. Any other
         * status resets to state 0.
         */
        @Override
        public void onFinish(String downloadKey, int status) {
            if (this.downloadKey != null && this.downloadKey.equals(downloadKey)) {
                if (status == 2) {
                    progressView.setState(0);
                    DownloadTask.showDownloadError(activity);
                } else if (status == 0) {
                    progressView.setState(3);
                } else {
                    progressView.setState(0);
                }
            }
        }

        /**
         * Filters that are not downloadable start at state 3. Downloadable ones take their state
         * from DownloadTask and register this holder for progress, but only when the key is
         * non-null.
         */
        public void bindItem(int position) {
            // The selection mark takes the colour of the category being shown.
            selectedMark.setBackgroundColor(categoryAdapter.categories.get(currentCategory).getColor());
            updateSelection(position);
            Filter option = effectAdapter.options.get(position);
            int downloadState = 3;
            if (option instanceof DownloadableFilter) {
                downloadKey = ((DownloadableFilter) option).getDownloadKey();
                downloadState = DownloadTask.getState(downloadKey);
                if (downloadKey != null) {
                    DownloadTask.addListener(downloadKey, this);
                }
            } else {
                downloadKey = null;
            }
            progressView.setState(downloadState);
            // The thumbnail resource id also serves as the key for looking up the display name.
            int id = option.getThumbRes();
            iconView.setImageResource(id);
            nameText.setText(optionProvider.getFilterName(id));
        }

        /**
         * A click on a downloadable filter that is mid-download or missing does not select it. A
         * missing one starts its download instead, and only when the network is connected.
         * Otherwise the filter becomes the selection and is applied to the sticker.
         */
        @Override
        public void onClick(View view) {
            Filter option = effectAdapter.options.get(getAdapterPosition());
            // Tapping the filter that is already selected only shows the intensity bar again.
            // Nothing is re-applied.
            if (selectedOption.equals(option) && selectedOptionIndex == currentCategory) {
                effectPanel.setVisibility(View.VISIBLE);
                return;
            }
            if (option instanceof DownloadableFilter) {
                DownloadableFilter filterOption = (DownloadableFilter) option;
                int state = DownloadTask.getState(filterOption.getDownloadKey());
                // download already in progress
                if (state == 2 || state == 1) {
                    return;
                }
                // not downloaded yet: start the download
                if (state == 0) {
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastUtils.show(activity, StringIds.networkUnavailable, 500);
                        return;
                    }
                    progressView.setState(1);
                    DownloadTask.download(filterOption.getDownloadKey(), this);
                    return;
                }
            }
            // When the new filter comes from another category, both the old and the new category
            // rows are rebound so the highlight moves.
            if (selectedOptionIndex != currentCategory) {
                int oldIndex = selectedOptionIndex;
                selectedOptionIndex = currentCategory;
                categoryAdapter.notifyItemChanged(oldIndex, 1);
                categoryAdapter.notifyItemChanged(selectedOptionIndex, 1);
            }
            // The old row is unmarked before selectedOption is replaced. Its index is looked up in
            // the list shown now.
            effectAdapter.notifyItemChanged(effectAdapter.options.indexOf(selectedOption), 1);
            selectedOption = option;
            // Each newly chosen filter starts at intensity 100, whatever it was set to before.
            selectedOption.setIntensity(100);
            freeStyleView.applyFilter(freeStyleView.getCurrentSticker(), selectedOption, selectedOptionIndex, true);
            effectPanel.setVisibility(View.VISIBLE);
            // setProgress fires the intensity listener, which writes the same value back into
            // selectedOption and updates the label.
            intensitySeekBar.setProgress(selectedOption.getIntensity());
            valueText.setText(String.valueOf(selectedOption.getIntensity()));
            effectAdapter.notifyItemChanged(getAdapterPosition(), 1);
        }
    }

    /**
     * options stays null until the first category is opened, and getItemCount returns 0 in that
     * case.
     */
    private class OptionAdapter extends RecyclerView.Adapter<OptionHolder> {
        private List<Filter> options;

        public OptionAdapter() {
        }

        private void refreshAll() {
            notifyItemRangeChanged(0, getItemCount(), 1);
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }

        @Override
        public void onBindViewHolder(OptionHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public void onBindViewHolder(OptionHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionHolder(LayoutInflater.from(activity).inflate(LayoutIds.freestyleFilterItem, parent, false));
        }

        /**
         * The whole list is replaced, so a full data-set change is sent instead of per-item
         * payloads.
         */
        public void setOptions(List<Filter> options) {
            this.options = options;
            notifyDataSetChanged();
        }
    }

    /**
     * Order matters here. optionProvider must exist before CategoryAdapter, and defaultOption must
     * be set before any bind. slideIn comes last because loadFromView uses the adapters, both seek
     * bars and the tool row.
     */
    @Override
    public void onInflate(ViewStub stub, View inflated) {
        container = (FrameLayout) inflated;
        containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        inflated.findViewById(ViewIds.freestyleClose).setOnClickListener(this);
        firstButton = inflated.findViewById(ViewIds.freestyleFilter);
        firstButton.setOnClickListener(this);
        CommonUtils.setImageAndText(firstButton, DrawableIds.freestyleFilter, StringIds.filter);
        secondButton = inflated.findViewById(ViewIds.freestyleAdjust);
        secondButton.setOnClickListener(this);
        CommonUtils.setImageAndText(secondButton, DrawableIds.freestyleAdjust, StringIds.adjust);
        LinearLayout resizeButton = inflated.findViewById(ViewIds.freestyleResize);
        resizeButton.setOnClickListener(this);
        CommonUtils.setImageAndText(resizeButton, DrawableIds.freestyleResize, StringIds.resize);
        LinearLayout cropButton = inflated.findViewById(ViewIds.freestyleCrop);
        cropButton.setOnClickListener(this);
        CommonUtils.setImageAndText(cropButton, DrawableIds.freestyleCrop, StringIds.crop);
        LinearLayout resetButton = inflated.findViewById(ViewIds.freestyleReset);
        resetButton.setOnClickListener(this);
        CommonUtils.setImageAndText(resetButton, DrawableIds.freestyleReset, StringIds.reset);
        LinearLayout flipVertButton = inflated.findViewById(ViewIds.freestyleFlipVertical);
        flipVertButton.setOnClickListener(this);
        CommonUtils.setImageAndText(flipVertButton, DrawableIds.freestyleFlipVertical, StringIds.flipVertical);
        LinearLayout flipHorzButton = inflated.findViewById(ViewIds.freestyleFlipHorizontal);
        flipHorzButton.setOnClickListener(this);
        CommonUtils.setImageAndText(flipHorzButton, DrawableIds.freestyleFlipHorizontal, StringIds.flipHorizontal);
        LinearLayout adaptButton = inflated.findViewById(ViewIds.freestyleAdapt);
        adaptButton.setOnClickListener(this);
        CommonUtils.setImageAndText(adaptButton, DrawableIds.freestyleAdapt, StringIds.adapt);
        inflated.findViewById(ViewIds.filterBack).setOnClickListener(this);
        firstPanel = inflated.findViewById(ViewIds.filterPanel);
        // Consuming every touch keeps it from reaching the views beneath the open sub-panel.
        firstPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        optionProvider = new FilterDataProvider(activity);

        categoryList = inflated.findViewById(ViewIds.filterCategoryList);
        // Items in both lists get 2dp of spacing.
        int sep = DensityUtils.dp2px(activity, 2);
        categoryList.addItemDecoration(new EdgeSpaceDecoration(sep, true, false, sep, sep));
        categoryList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The default filter in category 0 is only a starting state. loadFromView replaces it with
        // the sticker's own state.
        selectedOptionIndex = 0;
        defaultOption = optionProvider.getOriginalFilter();
        selectedOption = defaultOption;
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        effectList = inflated.findViewById(ViewIds.filterList);
        effectList.addItemDecoration(new EdgeSpaceDecoration(sep, true, false, sep, sep));
        effectList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        effectAdapter = new OptionAdapter();
        effectList.setAdapter(effectAdapter);

        // This panel is looked up in the activity, not in the inflated layout, so it sits outside
        // the container.
        effectPanel = activity.findViewById(ViewIds.filterIntensityLayout);
        valueText = effectPanel.findViewById(ViewIds.filterIntensityText);
        intensitySeekBar = effectPanel.findViewById(ViewIds.filterIntensitySeekBar);
        // While dragging, only the filter's intensity and the label change. The sticker is
        // re-filtered once, when the drag ends.
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                selectedOption.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                intensitySeekBar.setTracking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                freeStyleView.applyFilter(freeStyleView.getCurrentSticker(), selectedOption, selectedOptionIndex, true);
                intensitySeekBar.setTracking(false);
            }
        });
        inflated.findViewById(ViewIds.adjustBack).setOnClickListener(this);

        secondPanel = inflated.findViewById(ViewIds.adjustPanel);
        secondPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        toolRow = inflated.findViewById(ViewIds.adjustToolRow);
        // If the tools fit on screen, the row is centred. For example, 7 children of 60px each
        // give 420px, which is less than a 1080px screen. Otherwise the layout's own gravity is
        // kept.
        int width = toolRow.getChildCount() * activity.getResources().getDimensionPixelSize(DimenIds.adjustToolWidth);
        if (width < ScreenUtils.getScreenWidth(activity)) {
            ((FrameLayout.LayoutParams) toolRow.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
        // The reset button and the entries of the adjust tool row all go to onClick.
        inflated.findViewById(ViewIds.adjustReset).setOnClickListener(this);
        ((LinearLayout) inflated.findViewById(ViewIds.adjustToolFirst)).setOnClickListener(this);
        ((LinearLayout) inflated.findViewById(ViewIds.adjustToolSecond)).setOnClickListener(this);
        ((LinearLayout) inflated.findViewById(ViewIds.adjustToolThird)).setOnClickListener(this);
        ((LinearLayout) inflated.findViewById(ViewIds.adjustToolFourth)).setOnClickListener(this);
        ((LinearLayout) inflated.findViewById(ViewIds.adjustToolFifth)).setOnClickListener(this);
        ((LinearLayout) inflated.findViewById(ViewIds.adjustToolSixth)).setOnClickListener(this);
        ((LinearLayout) inflated.findViewById(ViewIds.adjustToolSeventh)).setOnClickListener(this);
        valueLabel = inflated.findViewById(ViewIds.adjustValueText);
        doubleSeekBar = inflated.findViewById(ViewIds.adjustSeekBar);
        doubleSeekBar.setOnSeekBarChangeListener(this);
        // The first slide-in starts 160dp below its resting place.
        slideIn(DensityUtils.dp2px(activity, 160));

    }

    /**
     * A negative bottom margin pushes the container below its parent's bottom edge, and 0 is fully
     * shown. Assigning the params again makes the container lay out with each animated value.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        containerParams.bottomMargin = (Integer) animation.getAnimatedValue();
        container.setLayoutParams(containerParams);
    }

    /**
     * Sends each click to an action based on the view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.freestyleClose) {
            activity.onBackPressed();
        } else if (id == ViewIds.freestyleFilter) {
            // Circular reveal is only available from API 21. Older devices just show the panel.
            if (Build.VERSION.SDK_INT >= 21) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The reveal grows from radius 0 to the container width. It is centred under the
                // tapped button, half a button height above the container's bottom.
                Animator animator = ViewAnimationUtils.createCircularReveal(firstPanel, location[0] + view.getWidth() / 2,
                        container.getHeight() - view.getHeight() / 2, 0, container.getWidth());
                // The panel becomes visible only when the animation starts, and the listener
                // removes itself when it ends.
                animator.setDuration(400).addListener(new SimpleAnimatorListener() {
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                    }

                    public void onAnimationStart(Animator animation) {
                        firstPanel.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            } else {
                firstPanel.setVisibility(View.VISIBLE);
            }
        } else if (id == ViewIds.freestyleAdjust) {
            if (Build.VERSION.SDK_INT >= 21) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Animator animator = ViewAnimationUtils.createCircularReveal(secondPanel, location[0] + view.getWidth() / 2,
                        container.getHeight() - view.getHeight() / 2, 0, container.getWidth());
                animator.setDuration(400).addListener(new SimpleAnimatorListener() {
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                    }

                    public void onAnimationStart(Animator animation) {
                        secondPanel.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            } else {
                secondPanel.setVisibility(View.VISIBLE);
            }
        } else if (id == ViewIds.freestyleResize) {
            // Resize and crop each open another activity with the sticker's file path and the
            // request code given here.
            ActivityLauncher.startMosaicActivity(activity, freeStyleView.getCurrentSticker().getPath(), 36);
        } else if (id == ViewIds.freestyleCrop) {
            ActivityLauncher.startCropActivity(activity, freeStyleView.getCurrentSticker().getPath(), 35);
        } else if (id == ViewIds.freestyleReset) {
            freeStyleView.resetSticker(freeStyleView.getCurrentSticker());
        } else if (id == ViewIds.freestyleFlipHorizontal) {
            freeStyleView.flipSticker(freeStyleView.getCurrentSticker(), true);
        } else if (id == ViewIds.freestyleFlipVertical) {
            freeStyleView.flipSticker(freeStyleView.getCurrentSticker(), false);
        } else if (id == ViewIds.freestyleAdapt) {
            activity.switchMode(1);
        } else if (id == ViewIds.adjustReset) {
            // Moves the seek bar to the tool's default, then reuses the release path to store the
            // value and re-apply the adjustments.
            doubleSeekBar.setProgress(((AdjustFilter) items.get(selectedToolIndex)).getDefaultProgress());
            onStopTrackingTouch(doubleSeekBar);
        } else if (id == ViewIds.adjustToolFirst) {
            // Before the index switches, the code records whether the outgoing tool is still at
            // its default, so its value label can be hidden. Tapping the tool that is already
            // selected does nothing.
            if (selectedToolIndex != 0) {
                boolean unchanged = ((AdjustFilter) items.get(selectedToolIndex)).isDefault();
                selectedToolIndex = 0;
                selectTool(view, unchanged);
            }
        } else if (id == ViewIds.adjustToolSecond) {
            if (selectedToolIndex != 1) {
                boolean unchanged = ((AdjustFilter) items.get(selectedToolIndex)).isDefault();
                selectedToolIndex = 1;
                selectTool(view, unchanged);
            }
        } else if (id == ViewIds.adjustToolThird) {
            if (selectedToolIndex != 2) {
                boolean unchanged = ((AdjustFilter) items.get(selectedToolIndex)).isDefault();
                selectedToolIndex = 2;
                selectTool(view, unchanged);
            }
        } else if (id == ViewIds.adjustToolFourth) {
            if (selectedToolIndex != 3) {
                boolean unchanged = ((AdjustFilter) items.get(selectedToolIndex)).isDefault();
                selectedToolIndex = 3;
                selectTool(view, unchanged);
            }
        } else if (id == ViewIds.adjustToolFifth) {
            if (selectedToolIndex != 4) {
                boolean unchanged = ((AdjustFilter) items.get(selectedToolIndex)).isDefault();
                selectedToolIndex = 4;
                selectTool(view, unchanged);
            }
        } else if (id == ViewIds.adjustToolSixth) {
            if (selectedToolIndex != 5) {
                boolean unchanged = ((AdjustFilter) items.get(selectedToolIndex)).isDefault();
                selectedToolIndex = 5;
                selectTool(view, unchanged);
            }
        } else if (id == ViewIds.adjustToolSeventh) {
            if (selectedToolIndex != 6) {
                boolean unchanged = ((AdjustFilter) items.get(selectedToolIndex)).isDefault();
                selectedToolIndex = 6;
                selectTool(view, unchanged);
            }
        } else if (id == ViewIds.filterBack || id == ViewIds.adjustBack) {
            activity.onBackPressed();
        }
    }

    /**
     * Children 1, 2 and 3 of each tool entry are its icon, label and value text. A tool whose
     * default progress is 50 is shown relative to 50, so a progress of 70 reads "20" and 30 reads
     * "-20".
     */
    private void updateToolColors(LinearLayout selected, LinearLayout previous, boolean hidePreviousValue) {
        if (selected != null) {
            AppCompatImageView iconView = (AppCompatImageView) selected.getChildAt(1);
            TextView labelView = (TextView) selected.getChildAt(2);
            // This is assigned before setProgress below, because setProgress fires
            // onProgressChanged, and applyValue writes to selectedValueText.
            selectedValueText = (TextView) selected.getChildAt(3);
            int selectedColor = activity.getResources().getColor(ColorIds.selected);
            iconView.setColorFilter(selectedColor);
            labelView.setTextColor(selectedColor);
            selectedValueText.setTextColor(selectedColor);
            selectedValueText.setVisibility(View.VISIBLE);
            AdjustFilter adjustFilter = (AdjustFilter) items.get(selectedToolIndex);
            int value = adjustFilter.getProgress();
            boolean isSymmetric = adjustFilter.getDefaultProgress() == 50;
            // The origin mode is set before the progress, so the bar draws the new value in the
            // right mode.
            doubleSeekBar.setDoubleOrigin(isSymmetric);
            String valueString = !isSymmetric ? (value + "") : (value - 50) + "";
            selectedValueText.setText(valueString);
            valueLabel.setText(valueString);
            doubleSeekBar.setProgress(value);
        }
        if (previous != null) {
            AppCompatImageView iconView2 = (AppCompatImageView) previous.getChildAt(1);
            TextView labelView2 = (TextView) previous.getChildAt(2);
            TextView valueView2 = (TextView) previous.getChildAt(3);
            int normalColor3 = activity.getResources().getColor(ColorIds.toolNormal);
            iconView2.setColorFilter(normalColor3);
            labelView2.setTextColor(normalColor3);
            valueView2.setTextColor(normalColor3);
            // The outgoing tool's value is hidden only when the caller reports that the tool was
            // at its default.
            valueView2.setVisibility(hidePreviousValue ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * The state is reloaded from the sticker even when the panel is already visible. The listener
     * call and the animation from -from up to 0 happen only when the panel is not visible.
     */
    private void slideIn(int from) {
        loadFromView();
        if (isVisible()) {
            return;
        }
        if (listener != null) {
            listener.onPanelOpening();
        }
        showAnimator.setIntValues(-from, 0);
        showAnimator.start();
    }

    /**
     * Puts every entry back to normal colours and shows its current value, hiding the value when
     * the filter is at its default. The selection then goes back to the first tool. items needs at
     * least as many elements as the row has children.
     */
    private void refreshToolRow() {
        int childCount = toolRow.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout layout = (LinearLayout) toolRow.getChildAt(i);
            AppCompatImageView iconView = (AppCompatImageView) layout.getChildAt(1);
            TextView labelView = (TextView) layout.getChildAt(2);
            TextView valueView = (TextView) layout.getChildAt(3);
            int normalColor = activity.getResources().getColor(ColorIds.toolNormal);
            iconView.setColorFilter(normalColor);
            labelView.setTextColor(normalColor);
            valueView.setTextColor(normalColor);
            AdjustFilter adjustFilter = (AdjustFilter) items.get(i);
            int value = adjustFilter.getProgress();
            boolean isSymmetric = adjustFilter.getDefaultProgress() == 50;
            String valueString = !isSymmetric ? (value + "") : (value - 50) + "";
            valueView.setText(valueString);
            valueView.setVisibility(adjustFilter.isDefault() ? View.INVISIBLE : View.VISIBLE);
        }
        selectedLayout = (LinearLayout) toolRow.getChildAt(0);
        previousLayout = null;
        selectedToolIndex = 0;
    }

    /**
     * Returns true when it closed the filter list, so a back press stops there and shows the
     * categories again.
     */
    public boolean hideEffectList() {
        if (effectList.getVisibility() == View.VISIBLE) {
            PanelUtils.toggleViews(categoryList, effectList);
            effectPanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * The first call finds the stub and inflates it, and onInflate does the setup and slide-in. An
     * inflated ViewStub leaves the hierarchy, so later calls find null and slide in from the
     * container's height.
     */
    public void showPanel() {
        ViewStub panelStub = activity.findViewById(ViewIds.freestyleStub);
        if (panelStub != null) {
            panelStub.setOnInflateListener(this);
            panelStub.inflate();
        } else {
            slideIn(container.getHeight());
        }
    }

    /**
     * Stores the progress in the selected tool and updates both labels with the same text as
     * updateToolColors. It returns the filter so the release handler can store it back.
     */
    public AdjustFilter applyValue(int value) {
        AdjustFilter adjustFilter = (AdjustFilter) items.get(selectedToolIndex);
        adjustFilter.setProgress(value);
        String valueString = adjustFilter.getDefaultProgress() == 50 ? (value - 50) + "" : value + "";
        selectedValueText.setText(valueString);
        valueLabel.setText(valueString);
        return adjustFilter;
    }

    /**
     * Runs both while dragging and on programmatic setProgress calls. It only updates the filter
     * and the labels and does not re-render the sticker.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        applyValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        doubleSeekBar.setTouching(true);
    }

    /**
     * Commits the value, then wraps the whole adjust list in a new EditLayerList and applies it to
     * the sticker.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        doubleSeekBar.setTouching(false);
        AdjustFilter adjustFilter = applyValue(seekBar.getProgress());
        items.set(selectedToolIndex, adjustFilter);
        freeStyleView.applyFilter(freeStyleView.getCurrentSticker(), new EditLayerList(items), 0, false);
    }

    /**
     * Closes one layer per step: the filter list, then the filter panel, then the adjust panel,
     * then the whole container. It returns false only when the panel is already hidden.
     */
    public boolean hidePanels(boolean suppressMainPanel) {
        if (isHidden()) {
            return false;
        }
        if (hideEffectList()) {
            return true;
        }
        if (firstPanel.isShown()) {
            if (Build.VERSION.SDK_INT >= 21) {
                int[] location = new int[2];
                firstButton.getLocationOnScreen(location);
                Animator animator = ViewAnimationUtils.createCircularReveal(firstPanel, location[0] + firstButton.getWidth() / 2,
                        container.getHeight() - firstButton.getHeight() / 2, container.getWidth(), 0);
                animator.setDuration(400).addListener(new SimpleAnimatorListener() {
                    public void onAnimationEnd(Animator animation) {
                        firstPanel.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                firstPanel.setVisibility(View.GONE);
            }
            // With suppressMainPanel, closing a sub-panel counts as the whole action. Without it,
            // the code goes on to slide the container away too.
            if (suppressMainPanel) {
                return true;
            }
        }
        if (secondPanel.isShown()) {
            if (Build.VERSION.SDK_INT >= 21) {
                int[] location = new int[2];
                secondButton.getLocationOnScreen(location);
                Animator animator = ViewAnimationUtils.createCircularReveal(secondPanel, location[0] + secondButton.getWidth() / 2,
                        container.getHeight() - secondButton.getHeight() / 2, container.getWidth(), 0);
                animator.setDuration(400).addListener(new SimpleAnimatorListener() {
                    public void onAnimationEnd(Animator animation) {
                        secondPanel.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                secondPanel.setVisibility(View.GONE);
            }
            if (suppressMainPanel) {
                return true;
            }
        }
        if (listener != null) {
            listener.onPanelClosing();
        }
        // Sliding down by the full height leaves the margin at -height, which isHidden recognises.
        hideAnimator.setIntValues(0, -container.getHeight());
        hideAnimator.start();
        return true;
    }

    /**
     * Does the same work as hidePanels with no animation, and it leaves the filter list untouched.
     */
    public boolean hidePanelsNow() {
        if (isHidden()) {
            return false;
        }
        if (firstPanel.isShown()) {
            firstPanel.setVisibility(View.GONE);
        }
        if (secondPanel.isShown()) {
            secondPanel.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onPanelClosing();
        }
        // Setting exactly -height makes isHidden true at once.
        containerParams.bottomMargin = -container.getHeight();
        container.setLayoutParams(containerParams);
        return true;
    }

    /**
     * Needs onInflate to have run and a current sticker to exist, because every field read here is
     * set up in onInflate.
     */
    public void loadFromView() {
        PhotoSticker photoSticker = freeStyleView.getCurrentSticker();
        Filter adjustOption = photoSticker.getSecondaryAdjust();
        selectedOption = adjustOption == null ? defaultOption : adjustOption;
        // Puts back the category of the sticker's filter so the highlights match the sticker.
        selectedOptionIndex = photoSticker.getAdjustIndex();
        intensitySeekBar.setProgress(selectedOption.getIntensity());
        valueText.setText(String.valueOf(selectedOption.getIntensity()));
        effectPanel.setVisibility(View.GONE);
        // Payload refreshes update only the highlights for the restored selection.
        categoryAdapter.refreshAll();
        effectAdapter.refreshAll();
        EditLayerList layerList = (EditLayerList) photoSticker.getPrimaryAdjust();
        // When the sticker has no primary adjust, a list from DoodleIcons is used. The result is
        // cast to ArrayList because items is declared that way.
        items = layerList != null ? (ArrayList<Filter>) layerList.getFilters() : DoodleIcons.getStitchAdjustFilters();
        refreshToolRow();
        // refreshToolRow has just made the first entry the selection with no previous entry, so
        // this highlights only the first tool.
        updateToolColors(selectedLayout, previousLayout, false);
    }

    /**
     * Allows up to 5px of slack. With a height of 400, a margin of -398 gives |2| < 5, so the
     * panel counts as hidden.
     */
    public boolean isHidden() {
        return containerParams == null || Math.abs(containerParams.bottomMargin + container.getHeight()) < 5;
    }

    /**
     * The panel counts as visible only when the margin is 0 or more. Partway through a slide it is
     * neither hidden nor visible, so slideIn animates again.
     */
    public boolean isVisible() {
        return containerParams != null && containerParams.bottomMargin > -1;
    }

    /**
     * Shifts the current entry to previous before recolouring both of them.
     */
    public void selectTool(View layout, boolean hidePreviousValue) {
        previousLayout = selectedLayout;
        selectedLayout = (LinearLayout) layout;
        updateToolColors(selectedLayout, previousLayout, hidePreviousValue);
    }

    /**
     * slideIn calls onPanelOpening before the show animation. Both hide methods call
     * onPanelClosing before the container moves away.
     */
    public interface PanelListener {
        void onPanelOpening();

        void onPanelClosing();
    }
}
