/*
 * Runs a two-page bottom panel: one page picks a preset filter and its intensity, the other tunes
 * a list of adjustment filters, and both send their results to a TemplateViewGroup. Results go to
 * every photo when the group has no current photo, and only to that photo otherwise. The filter
 * page swaps a category list for a per-category filter list. Tapping a filter may start a download
 * first; otherwise it applies the filter at intensity 100 and shows the intensity bar. Adjust-page
 * rows map by index onto adjuestFilter, and a finished drag wraps that list in an EditLayerList.
 * show() must run before the panel is used, because it loads currentFilter, selectedPosition and
 * the adjust list, then repaints both pages.
 */
package photoeditor.template;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.utils.PanelUtils;
import com.prisario.photoeditor.view.DoubleOriSeekBar;
import com.prisario.photoeditor.view.NumberSeekBar;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.recycler.OffsetSpaceDecoration;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.prisario.photoeditor.view.viewpager.IndicatorDrawable;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

import photoeditor.adapter.ViewPagerAdapter;

import app.filter.AdjustFilter;
import app.core.editor.model.filter.ColorEffect;
import app.model.effect.filter.DownloadableFilter;
import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;
import app.model.effect.category.CategoryItem;
import app.model.effect.provider.FilterDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom panel with a filter page (index 0) and an adjust page (index 1). The intensity bar
 * (seekBar) and the adjust bar (doubleOriSeekBar) share one listener. onProgressChanged picks its
 * branch from the SeekBar it was given, and the tracking callbacks pick theirs from the current
 * ViewPager page.
 */
public class TemplatePanel extends SlidePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Host activity: it supplies the container, the inflater and resources, and it gets the
     * onPanelShown and onPanelHidden calls.
     */
    private TemplateActivity activity;
    private FilterAdapter filterAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * Root of the inflated panel layout, added to the container inherited from SlidePanel.
     */
    private View contentView;

    private TabLayout tabLayout;
    /**
     * Scrolling is turned off on this pager, and the tab layout is linked to it by
     * setupWithViewPager.
     */
    private NoScrollViewPager viewPager;

    public TemplatePanel(TemplateActivity activity, TemplateViewGroup viewGroup) {
        // The panel height is 152dp converted to pixels, and the parent frame is looked up in the
        // activity layout.
        super(activity, (FrameLayout) activity.findViewById(ViewIds.bottomPanelContainer), DensityUtils.dp2px(activity, 152.0f));
        this.activity = activity;
        this.viewGroup = viewGroup;
        // Inflated without a parent, then added by hand to the inherited container.
        contentView = activity.getLayoutInflater().inflate(ResIdsPrimary.templateFilterPanel, null);
        container.addView(contentView);
        contentView.findViewById(ViewIds.panelBack).setOnClickListener(this);

        tabLayout = contentView.findViewById(ViewIds.tabLayout);
        viewPager = contentView.findViewById(ViewIds.viewPager);
        viewPager.setScrollEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to the adjust page hides the intensity bar. Returning to page 0 does not
                // show it again; it reappears only when a filter is tapped in
                // FilterHolder.onClick.
                if (position == 1) {
                    if (adjustPanel.getVisibility() == View.VISIBLE) {
                        adjustPanel.setVisibility(View.GONE);
                    }
                }
            }
        });
        // List order sets the page indexes, and the getCurrentItem() == 0 checks in hideIfVisible
        // and the tracking callbacks depend on it: the filter page is 0, the adjust page is 1.
        View mainView = this.activity.getLayoutInflater().inflate(ResIdsPrimary.filterPage, null);
        View adjustView = this.activity.getLayoutInflater().inflate(ResIdsPrimary.adjustPage, null);
        List<View> viewList = new ArrayList<>();
        viewList.add(mainView);
        viewList.add(adjustView);
        List<String> titles = new ArrayList<>();
        titles.add(this.activity.getString(StringIds.filterTabTitle));
        titles.add(this.activity.getString(StringIds.adjustTabTitle));

        viewPager.setAdapter(new ViewPagerAdapter(viewList, titles));

        tabLayout.setupWithViewPager(viewPager);
        // The custom tab indicator is built from two dp sizes converted to pixels.
        tabLayout.setSelectedTabIndicator(new IndicatorDrawable(this.activity, DensityUtils.dp2px(this.activity,60), DensityUtils.dp2px(this.activity, 2)));

        filterManager = new FilterDataProvider(activity);
        categoryRecycler = mainView.findViewById(ViewIds.categoryRecycler);
        // A 2dp gap, in pixels, shared by the decorations of both recyclers.
        int space = DensityUtils.dp2px(this.activity, 2.0f);
        categoryRecycler.addItemDecoration(new EdgeSpaceDecoration(space, true, false, space, space));
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));

        // Start state: category 0 with the provider's original filter, which is also the saved
        // filter that show() restores while no photo is current.
        selectedPosition = 0;
        defaultFilter = filterManager.getOriginalFilter();
        savedFilter = defaultFilter;
        categoryAdapter = new CategoryAdapter();
        categoryRecycler.setAdapter(categoryAdapter);

        // This frame holds the filter list, and PanelUtils.toggleViews switches between it and the
        // category list.
        recyclerContainer = mainView.findViewById(ViewIds.filterLayout);
        filterRecycler = mainView.findViewById(ViewIds.filterList);
        filterRecycler.addItemDecoration(new OffsetSpaceDecoration(space, true, false, space, space, DensityUtils.dp2px(this.activity, 56.0f)));
        filterRecycler.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        filterRecycler.setAdapter(filterAdapter);

        mainView.findViewById(ViewIds.filterClose).setOnClickListener(this);

        // These three views come from the activity layout, not from contentView, so the intensity
        // bar lives outside this panel's inflated views.
        adjustPanel = this.activity.findViewById(ViewIds.filterIntensityLayout);
        valueText = this.activity.findViewById(ViewIds.filterIntensityText);
        seekBar = this.activity.findViewById(ViewIds.filterIntensitySeekBar);
        seekBar.setOnSeekBarChangeListener(this);

        adjuestFilters = DoodleIcons.createAdjustFilters(this.activity);
        // Both fields point at the same list object at first. While no photo is current, edits
        // through adjuestFilter land in adjuestFilters. show() may point adjuestFilter at a
        // photo's own list instead.
        adjuestFilter = adjuestFilters;

        // Row i of this layout is paired with adjuestFilter.get(i), so the filter list must have
        // at least as many entries as there are rows.
        optionList = adjustView.findViewById(ViewIds.adjustOptionList);
        // Thirteen row ids all route to onClick, where each maps to the index 0 through 12.
        adjustView.findViewById(ViewIds.adjustItem0).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem1).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem2).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem3).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem4).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem5).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem6).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem7).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem8).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem9).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem10).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem11).setOnClickListener(this);
        adjustView.findViewById(ViewIds.adjustItem12).setOnClickListener(this);

        adjustView.findViewById(ViewIds.adjustReset).setOnClickListener(this); //重置

        textValue = adjustView.findViewById(ViewIds.adjustValue);
        doubleOriSeekBar = adjustView.findViewById(ViewIds.adjustSeekBar);
        // The same listener serves the intensity bar; onProgressChanged tells them apart by
        // identity.
        doubleOriSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Repaints every adjust row in the normal colour and writes each filter's value into child 3.
     * Filters whose default progress is 50 show the offset from 50: progress 70 gives "20" and
     * progress 30 gives "-20". Other filters show the raw progress. A value stays visible only
     * while isOriValue reports the filter off its default. Children 1, 2 and 3 are the icon, the
     * name and the value. After the loop, the current row is highlighted again.
     */
    private void refreshCategories() {
        int itemCount = optionList.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            LinearLayout item = (LinearLayout) optionList.getChildAt(i);
            AppCompatImageView imageView = (AppCompatImageView) item.getChildAt(1);
            TextView textView = (TextView) item.getChildAt(2);
            TextView valueText = (TextView) item.getChildAt(3);
            int color = activity.getResources().getColor(ColorIds.colorAdjustNormal);
            imageView.setColorFilter(color);
            textView.setTextColor(color);
            valueText.setTextColor(color);
            Filter filter = adjuestFilter.get(i);
            boolean isOriValue = true;
            // A filter of neither type keeps its old text and counts as default, so its value is
            // hidden.
            if (filter instanceof AdjustFilter){
                AdjustFilter adjustFilter = ((AdjustFilter) filter);
                int value = adjustFilter.getProgress();
                isOriValue = adjustFilter.getDefaultProgress() == 50;
                valueText.setText((isOriValue ? ""+(value - 50) : ""+value));
            } else if (filter instanceof ColorEffect){
                ColorEffect colorEffect = ((ColorEffect) filter);
                int value = colorEffect.getProgress();
                isOriValue = colorEffect.getDefaultProgress() == 50;
                valueText.setText((isOriValue ? ""+(value - 50) : ""+value));
            }
            valueText.setVisibility((isOriValue(filter) ? View.INVISIBLE : View.VISIBLE));
        }
        // Only the first call falls back to row 0. Later calls keep the row and index chosen
        // before, across show() calls.
        if (mLinearLayoutCurrent == null) {
            mLinearLayoutCurrent = (LinearLayout) optionList.getChildAt(0);
            mCurrentPosition = 0;
        }
        // With no previous row, updateSelection only highlights and resets no other row.
        mLinearLayoutBefore = null;
        updateSelection(mLinearLayoutCurrent, mLinearLayoutBefore, false);
    }

    /**
     * Reports whether a filter sits at its default. Types other than AdjustFilter and ColorEffect
     * always count as default.
     */
    private boolean isOriValue(Filter filter){
        boolean isOri = true;
        if (filter instanceof AdjustFilter){
            isOri = ((AdjustFilter) filter).isDefault();
        } else if (filter instanceof ColorEffect){
            isOri = ((ColorEffect) filter).isDefault();
        }
        return isOri;
    }

    /**
     * Highlights mLayoutCurrent and stores its value view in currentValueText, which
     * setFilterValue writes to later. It puts the adjust bar in double-origin mode when the
     * filter's default progress is 50, then moves the bar to the filter's progress. Through the
     * shared listener, that setProgress can run setFilterValue, which writes the same value back.
     * The previous row goes back to the normal colour.
     */
    private void updateSelection(LinearLayout mLayoutCurrent, LinearLayout mLayoutBefore, boolean isDissmiss) {
        boolean isOriValue = true;
        // The bar is configured from adjuestFilter.get(mCurrentPosition), so callers must set
        // mCurrentPosition to the new row's index before calling.
        if (mLayoutCurrent != null) {
            AppCompatImageView imageView = (AppCompatImageView) mLayoutCurrent.getChildAt(1);
            TextView textView = (TextView) mLayoutCurrent.getChildAt(2);
            currentValueText = (TextView) mLayoutCurrent.getChildAt(3);
            int color = ContextCompat.getColor(activity, ColorIds.colorSelected);
            imageView.setColorFilter(color);
            textView.setTextColor(color);
            currentValueText.setTextColor(color);
            currentValueText.setVisibility(View.VISIBLE);
            Filter filter = adjuestFilter.get(mCurrentPosition);
            if (filter instanceof AdjustFilter){
                AdjustFilter adjustFilter = ((AdjustFilter) filter);
                int value = adjustFilter.getProgress();
                isOriValue = adjustFilter.getDefaultProgress() == 50;
                doubleOriSeekBar.setDoubleOrigin(isOriValue);
                currentValueText.setText((isOriValue ? ""+(value - 50) : ""+value));
                doubleOriSeekBar.setProgress(value);
            } else if (filter instanceof ColorEffect){
                ColorEffect colorEffect = ((ColorEffect) filter);
                int value = colorEffect.getProgress();
                isOriValue = colorEffect.getDefaultProgress() == 50;
                doubleOriSeekBar.setDoubleOrigin(isOriValue);
                currentValueText.setText((isOriValue ? ""+(value - 50) : ""+value));
                doubleOriSeekBar.setProgress(value);
            }
        }
        if (mLayoutBefore != null) {
            AppCompatImageView imageView = (AppCompatImageView) mLayoutBefore.getChildAt(1);
            TextView textView = (TextView) mLayoutBefore.getChildAt(2);
            TextView valueText = (TextView) mLayoutBefore.getChildAt(3);
            int color = ContextCompat.getColor(activity, ColorIds.colorAdjustNormal);
            imageView.setColorFilter(color);
            textView.setTextColor(color);
            valueText.setTextColor(color);
            // onClick passes isDissmiss as "the previous filter is at its default", so a row that
            // has been left keeps showing its value only while it differs from default.
            valueText.setVisibility((isDissmiss ? View.INVISIBLE : View.VISIBLE));
        }
    }

    /**
     * Moves the highlight to the given row view and demotes the row highlighted before. The view
     * must be an option row, a LinearLayout with icon, name and value at children 1 to 3.
     */
    public void selectCategory(View view, boolean isDissmiss) {
        mLinearLayoutBefore = mLinearLayoutCurrent;
        mLinearLayoutCurrent = (LinearLayout) view;
        updateSelection(mLinearLayoutCurrent, mLinearLayoutBefore, isDissmiss);
    }

    /**
     * Writes progress into the filter at mCurrentPosition and mirrors the text into both the row's
     * value view and the adjust page's textValue. AdjustFilters with default 50 show the offset:
     * 65 becomes "15". Anything that is not an AdjustFilter is cast to ColorEffect, so the list
     * must hold only these two types. currentValueText must already be set by updateSelection.
     */
    public Filter setFilterValue(int value){
        Filter filter = adjuestFilter.get(mCurrentPosition);
        String valueStr;
        if (filter instanceof AdjustFilter){
            AdjustFilter adjustFilter = ((AdjustFilter) filter);
            adjustFilter.setProgress(value);
            valueStr = (adjustFilter.getDefaultProgress() == 50 ? ""+(value - 50) : ""+value);
        } else {
            ColorEffect colorEffect = ((ColorEffect) filter);
            colorEffect.setProgress(value);
            valueStr = ""+value;
        }
        currentValueText.setText(valueStr);
        textValue.setText(valueStr);
        return filter;
    }

    /**
     * One category cell: it binds the icon, name and colour, and its click either resets to the
     * default filter or opens that category's filters.
     */
    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView textView;

        CategoryHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            iconView = v.findViewById(ViewIds.categoryIcon);
            textView = v.findViewById(ViewIds.categoryName);
        }

        void bindData(int position) {
            CategoryItem categoryItem = (CategoryItem) categoryAdapter.categories.get(position);
            iconView.setImageResource(categoryItem.getIconRes());
            textView.setText(categoryItem.getName());
            textView.setBackgroundColor(categoryItem.getColor());
            updateForeground(position);
        }

        /**
         * selectedPosition is the category of the applied filter, so the highlight marks where the
         * active filter came from, not the category being browsed.
         */
        void updateForeground(int position) {
            ((FrameLayout) this.itemView).setForeground(selectedPosition == position ? categoryAdapter.selectedBackground : null);
        }

        @Override
        public void onClick(View view) {
            // Position 0 is the reset entry, and tapping it while it is already selected does
            // nothing. With no current photo, the saved filter and position are reset too, so a
            // later show() restores the default. With a photo, only that photo changes and the
            // saved state is kept.
            if (getAdapterPosition() == 0) {
                if (selectedPosition == 0) {
                    return;
                }
                if (viewGroup.getCurrentPhoto() == null) {
                    savedFilter = defaultFilter;
                    currentFilter = savedFilter;
                    savedPosition = 0;
                    selectedPosition = 0;
                    viewGroup.setFilterForAll(currentFilter, selectedPosition, true);
                } else {
                    currentFilter = defaultFilter;
                    selectedPosition = 0;
                    viewGroup.setFilterForCurrent(currentFilter, selectedPosition, true);
                }
                // A payload refresh, so every cell only updates its highlight.
                categoryAdapter.refreshItems();
            } else {
                // Any other position lists that category's filters. selectedCategory records what
                // is browsed, while selectedPosition stays unchanged until a filter is tapped. The
                // same toggle call in hideIfVisible switches back.
                filterAdapter.setItems(filterManager.getCategoryFilters(getAdapterPosition()));
                filterRecycler.scrollToPosition(0);
                selectedCategory = getAdapterPosition();
                PanelUtils.toggleViews(categoryRecycler, recyclerContainer);
            }
        }
    }

    /**
     * The categories are read once, in the constructor, and the selected foreground drawable is
     * shared by every cell.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
        private final Drawable selectedBackground;
        private final List<CategoryItem> categories;

        CategoryAdapter() {
            selectedBackground = ContextCompat.getDrawable(activity, DrawableIds.categorySelectedForeground);
            categories = filterManager.getCategories();
        }

        private void refreshItems() {
            // Sending a non-empty payload makes the three-argument bind update only the foreground
            // instead of rebinding the cell.
            notifyItemRangeChanged(0, getItemCount(), 1);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.categoryItem, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position, List<Object> payloads) {
            // Empty payloads fall back to super, which calls the two-argument bind for a full
            // rebind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateForeground(position);
            }
        }
    }


    /**
     * One filter cell. It also listens for its own filter's download, and because holders are
     * recycled, each callback checks the key against the filter bound last.
     */
    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView iconView;
        private ImageView checkView;
        private TextView titleView;
        private DownloadProgressView progressView;
        /**
         * Null for filters that are not downloadable, which turns every download callback into a
         * no-op.
         */
        private String downloadKey;

        FilterHolder(View v) {
            super(v);
            iconView = v.findViewById(ViewIds.filterIcon);
            checkView = v.findViewById(ViewIds.filterCheck);
            titleView = v.findViewById(ViewIds.filterName);
            progressView = v.findViewById(ViewIds.filterDownload);
            v.setOnClickListener(this);
        }

        void updateTitleColor(int position) {
            TextView textView;
            TemplateActivity editActivity;
            int i;
            // The check mark and selected colour appear only when this item equals currentFilter
            // and the browsed category is the one the filter was applied from. indexOf returns -1
            // for an absent filter, so then no cell matches. 0 and 8 are View.VISIBLE and
            // View.GONE.
            if (filterAdapter.items.indexOf(currentFilter) == position && selectedPosition == selectedCategory) {
                checkView.setVisibility(0);
                textView = titleView;
                editActivity = activity;
                i = ColorIds.colorSelected;
            } else {
                checkView.setVisibility(8);
                textView = titleView;
                editActivity = activity;
                i = ColorIds.colorFilterNameNormal;
            }
            textView.setTextColor(ContextCompat.getColor(editActivity, i));
        }

        @Override
        public void onProgress(String key, long current, long total) {
            if (downloadKey != null && downloadKey.equals(key)) {
                progressView.setState(2);
                // The fraction is computed in float, so 512 of 2048 bytes gives 0.25.
                progressView.setProgress(((float) current) / ((float) total));
            }
        }

        @Override
        public void onStart(String key) {
            if (downloadKey != null && downloadKey.equals(key)) {
                progressView.setState(2);
                progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onFinish(String key, int status) {
            // Status 2 puts the view in state 0 and shows the download error. Status 0 sets state
            // 3, the state non-downloadable filters get in bindData. Any other status falls back
            // to state 0.
            if (downloadKey != null && downloadKey.equals(key)) {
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
         * Full bind: the check mark takes the colour of the browsed category. For a downloadable
         * filter, this holder is registered as that key's listener and the view state comes from
         * DownloadTask. Others get state 3. The title is looked up by the thumbnail resource id.
         */
        void bindData(int position) {
            checkView.setBackgroundColor(((CategoryItem) categoryAdapter.categories.get(selectedCategory)).getColor());
            updateTitleColor(position);
            Filter filter = (Filter) filterAdapter.items.get(position);
            int status = 3;
            if (filter instanceof DownloadableFilter) {
                String key = ((DownloadableFilter) filter).getDownloadKey();
                downloadKey = key;
                status = DownloadTask.getState(key);
                if (downloadKey != null) {
                    DownloadManager.setListener(downloadKey, this);
                }
            } else {
                downloadKey = null;
            }
            progressView.setState(status);
            int imageRes = filter.getThumbRes();
            iconView.setImageResource(imageRes);
            titleView.setText(filterManager.getFilterName(imageRes));
        }

        /**
         * Tapping the filter already applied from this category only shows the intensity bar
         * again. Otherwise a downloadable filter is checked first. In state 0 a download starts,
         * after a network check that shows a toast when offline. States 1 and 2 ignore the tap.
         * Any other state falls through and the filter is applied at intensity 100.
         */
        @Override
        public void onClick(View view) {
            Filter filter = (Filter) filterAdapter.items.get(getAdapterPosition());
            if (currentFilter.equals(filter) && (selectedPosition == selectedCategory)) {
                adjustPanel.setVisibility(View.VISIBLE);
                return;
            }
            if (filter instanceof DownloadableFilter) {
                DownloadableFilter filterWithModel = (DownloadableFilter) filter;
                int status = DownloadTask.getState(filterWithModel.getDownloadKey());
                switch (status) {
                    case 0:
                        if (!NetworkUtils.isConnected(activity)) {
                            ToastUtils.show(activity, StringIds.networkUnavailable, 500);
                            return;
                        }
                        progressView.setState(1);
                        DownloadTask.download(filterWithModel.getDownloadKey(), this);
                        return;
                    case 1:
                    case 2:
                        return;
                    default:
                        break;
                }
            }
            // Applying from a new category moves the category highlight to it.
            if (selectedPosition != selectedCategory) {
                selectedPosition = selectedCategory;
                categoryAdapter.refreshItems();
            }
            // With no current photo, the choice also becomes the saved state that show() restores
            // later.
            if (viewGroup.getCurrentPhoto() == null) {
                savedPosition = selectedPosition;
                savedFilter = filter;
                currentFilter = filter;
                currentFilter.setIntensity(100);
                viewGroup.setFilterForAll(currentFilter, selectedPosition, true);
            } else {
                currentFilter = filter;
                currentFilter.setIntensity(100);
                viewGroup.setFilterForCurrent(currentFilter, selectedPosition, true);
            }
            adjustPanel.setVisibility(View.VISIBLE);
            // setProgress runs onProgressChanged, which sets the same intensity on currentFilter
            // again.
            seekBar.setProgress(currentFilter.getIntensity());
            valueText.setText(String.valueOf(currentFilter.getIntensity()));
            // Repaints the check marks, so the old cell loses its mark and the new one gains it.
            filterAdapter.refreshItems();
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        /**
         * Null until a category is opened; getItemCount reports 0 until then.
         */
        private List<Filter> items;

        FilterAdapter() {
        }

        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), 1);
        }

        /**
         * Replaces the whole list with a full notify, unlike refreshItems, which only repaints
         * title colours.
         */
        void setItems(List<Filter> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateTitleColor(position);
            }
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.filterItem, parent, false));
        }
    }

    /**
     * The activity is told after the inherited hide has run.
     */
    @Override
    public void hide() {
        super.hide();
        activity.onPanelHidden();
    }

    /**
     * When the filter list is open, this goes back to the category list and hides the intensity
     * bar. On page 0 that counts as handled and returns true. On page 1 the panel's own
     * hideIfVisible still runs afterwards.
     */
    @Override
    public boolean hideIfVisible() {
        if (recyclerContainer.getVisibility() == View.VISIBLE) {
            PanelUtils.toggleViews(categoryRecycler, recyclerContainer);
            adjustPanel.setVisibility(View.GONE);
            if (viewPager.getCurrentItem() == 0) {
                return true;
            }
        }
        return super.hideIfVisible();
    }

    /**
     * Loads the editing state for the current photo, or the saved state when there is none, then
     * repaints both pages. It must run before the click and seek handlers, which read
     * currentFilter and currentValueText.
     */
    @Override
    public void show() {
        ArrayList<Filter> filters = null;
        TemplatePhoto photo = viewGroup.getCurrentPhoto();
        if (photo == null) {
            currentFilter = savedFilter;
            selectedPosition = savedPosition;
            adjuestFilter = adjuestFilters;
        } else {
            // A photo without a filter shows the default filter.
            Filter filter = photo.getFilter();
            currentFilter = filter == null ? defaultFilter : filter;
            selectedPosition = photo.getFilterSetPosition();

            // The photo's adjust filter is expected to be an EditLayerList whose filter list is an
            // ArrayList. With none, a fresh list is built, and it reaches the photo only when
            // onStopTrackingTouch sends it.
            final EditLayerList adjustFilter = (EditLayerList) photo.getAdjustFilter();
            if (adjustFilter != null) {
                filters = (ArrayList<Filter>) adjustFilter.getFilters();
            } else {
                filters = DoodleIcons.createAdjustFilters(activity);
            }
            adjuestFilter = filters;
        }
        // This setProgress also runs onProgressChanged, which sets the same intensity on
        // currentFilter.
        seekBar.setProgress(currentFilter.getIntensity());
        valueText.setText(String.valueOf(currentFilter.getIntensity()));
        adjustPanel.setVisibility(View.GONE);
        categoryAdapter.refreshItems();
        filterAdapter.refreshItems();
        // Runs after adjuestFilter is reassigned, because the rows read their values from it.
        refreshCategories();

        // Showing an open panel only refreshes it; the slide-in and the activity callback happen
        // only from hidden.
        if (isHidden()) {
            super.show();
            activity.onPanelShown();
        }
    }

    /**
     * Handles back, close, the thirteen adjust rows and reset. A row that is already selected is
     * ignored. For a new row, isEmpty records whether the filter being left is at its default,
     * before mCurrentPosition moves. Example: leaving row 2 whose filter is at its default for row
     * 5 hides row 2's value and highlights row 5 with its value and bar position.
     */
    @Override
    public void onClick(View v) {
        boolean isEmpty = true;
        int id = v.getId();
        if (id == ViewIds.panelBack) {
            activity.onBackPressed();
        } else if (id == ViewIds.filterClose) {
            // The return value is not needed here.
            hideIfVisible();
        } else if (id == ViewIds.adjustItem0) {
            if (mCurrentPosition != 0){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 0;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem1) {
            if (mCurrentPosition != 1){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 1;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem2) {
            if (mCurrentPosition != 2){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 2;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem3) {
            if (mCurrentPosition != 3){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 3;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem4) {
            if (mCurrentPosition != 4){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 4;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem5) {
            if (mCurrentPosition != 5){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 5;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem6) {
            if (mCurrentPosition != 6){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 6;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem7) {
            if (mCurrentPosition != 7){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 7;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem8) {
            if (mCurrentPosition != 8){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 8;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem9) {
            if (mCurrentPosition != 9){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 9;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem10) {
            if (mCurrentPosition != 10){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 10;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem11) {
            if (mCurrentPosition != 11){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 11;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustItem12) {
            if (mCurrentPosition != 12){
                isEmpty = isOriValue(adjuestFilter.get(mCurrentPosition));
                mCurrentPosition = 12;
            } else {
                return;
            }
        } else if (id == ViewIds.adjustReset){
            Filter filter = adjuestFilter.get(mCurrentPosition);
            int progress;
            if (filter instanceof AdjustFilter){
                progress = ((AdjustFilter) filter).getDefaultProgress();
            } else {
                progress = ((ColorEffect) filter).getDefaultProgress();
            }
            doubleOriSeekBar.setProgress(progress);
            onStopTrackingTouch(doubleOriSeekBar);
            return;
        }
        else {
            return;
        }
        // For row clicks, v is the row itself and mCurrentPosition already holds its index, as
        // selectCategory needs.
        selectCategory(v, isEmpty);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // From the intensity bar the intensity changes only in memory and is sent to the view group
        // when tracking stops. From the adjust bar the filter object is updated on every step.
        if (seekBar == this.seekBar) {
            valueText.setText(String.valueOf(progress));
            currentFilter.setIntensity(progress);
        } else {
            setFilterValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Only the intensity bar has tracking mode; adjust-page drags need no start step.
        if (viewPager.getCurrentItem() == 0) {
            this.seekBar.setTracking(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The intensity bar sends currentFilter with the category it was applied from.
        if (viewPager.getCurrentItem() == 0) {
            if (viewGroup.getCurrentPhoto() == null) {
                viewGroup.setFilterForAll(currentFilter, selectedPosition, true);
            } else {
                viewGroup.setFilterForCurrent(currentFilter, selectedPosition, true);
            }
            this.seekBar.setTracking(false);
        } else {
            // Reads the final value into the filter at mCurrentPosition and stores it back at that
            // index. The whole list is then wrapped in a new EditLayerList and sent with position
            // 0 and false. While no photo is current, the list edited is the shared
            // adjuestFilters.
            Filter filter = setFilterValue(seekBar.getProgress());
            adjuestFilter.set(mCurrentPosition, filter);
            if (viewGroup.getCurrentPhoto() == null) {
                viewGroup.setFilterForAll(new EditLayerList(adjuestFilter), 0, false);
            } else {
                viewGroup.setFilterForCurrent(new EditLayerList(adjuestFilter), 0, false);
            }
        }
    }

    /**
     * Receives every result and tells whether a current photo exists, which decides between the
     * all-photos and current-photo paths.
     */
    private TemplateViewGroup viewGroup;
    /**
     * Adjust list used while no photo is current; show() switches back to it.
     */
    private ArrayList<Filter> adjuestFilters;

    //選擇分類 mLayoutCurrent：當前需要選中的item，mLayoutBefore：當前需要恢復狀態的item
    private LinearLayout mLinearLayoutCurrent, mLinearLayoutBefore;
    //當前item位置
    private int mCurrentPosition;
    /**
     * valueText is the intensity bar's number in the activity layout. textValue is the adjust
     * page's number, written by setFilterValue.
     */
    private TextView valueText, textValue;
    // value text of the currently selected adjust option
    private TextView currentValueText;
    /**
     * Supplies the categories, per-category filters, the original filter and the filter names.
     */
    private FilterDataProvider filterManager;
    private RecyclerView categoryRecycler;
    private RecyclerView filterRecycler;
    private FrameLayout recyclerContainer;
    private Filter defaultFilter;
    /**
     * Category whose filters are currently listed in filterRecycler.
     */
    private int selectedCategory;
    /**
     * Category the applied filter came from; 0 means the default filter from the reset entry.
     */
    private int selectedPosition;
    /**
     * savedFilter and savedPosition hold the no-photo state that show() restores.
     */
    private Filter savedFilter;
    /**
     * Filter being edited on page 0; show() assigns it, and the click and seek handlers expect it
     * to be set.
     */
    private Filter currentFilter;
    private int savedPosition;
    /**
     * Activity-level layout holding the intensity bar and its number, shown after a filter is
     * applied.
     */
    private LinearLayout adjustPanel;
    private NumberSeekBar seekBar;
    /**
     * Adjust-page bar whose mode updateSelection sets from the filter's default progress.
     */
    private DoubleOriSeekBar doubleOriSeekBar;
    /**
     * List the adjust page edits: either adjuestFilters or the list loaded for the current photo.
     */
    private ArrayList<Filter> adjuestFilter;
    /**
     * Parent of the thirteen adjust rows, read by child index in refreshCategories.
     */
    private LinearLayout optionList;
}
