/*
 * Builds a two-page editing panel: a filter page, where a horizontal category strip opens a list
 * of that category's filters, and an adjust page, where thirteen tool buttons share one
 * double-origin seek bar. Both seek bars report to this object, which picks its behaviour by the
 * visible page rather than by which bar fired. On the filter page, the intensity bar edits
 * currentLayer and, on release, hands it to the FitController together with selectedIndex. On the
 * adjust page, the bar edits the layer at selectedTab in the layers list and, on release, hands
 * the whole list over as an EditLayerList. Each hand-off to the controller is followed by
 * activity.refreshPreview().
 */
package app.solnoro.panel;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.prisario.photoeditor.activity.SolnoRoActivity;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.utils.PanelUtils;
import com.prisario.photoeditor.view.DoubleOriSeekBar;
import com.prisario.photoeditor.view.NumberSeekBar;
import com.prisario.photoeditor.view.solnoro.FitController;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.recycler.OffsetSpaceDecoration;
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
import photoeditor.callback.Action;
import app.filter.AdjustFilter;
import app.core.editor.model.filter.ColorEffect;
import app.model.effect.category.CategoryItem;
import app.model.effect.filter.DownloadableFilter;
import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;
import app.model.effect.provider.FilterDataProvider;

import java.util.ArrayList;
import java.util.List;

public class SolnoRoPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Action {
    private SolnoRoActivity activity;

    private View rootView;
    private FilterDataProvider toolRepository;
    private ArrayList<Filter> layers;

    private RecyclerView filterList;
    private ToolAdapter toolAdapter;
    private FrameLayout filterPanel;
    private RecyclerView filterRecycler;
    /**
     * Strip position of the category whose filter is currently applied; 0 is the entry that
     * restores originalLayer.
     */
    private int selectedIndex;
    /**
     * Index into layers of the adjust tool being edited; adjustItemN sets it to N, so layers needs
     * an entry at every index from 0 to 12.
     */
    private int selectedTab;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    private FilterAdapter filterAdapter;
    private LinearLayout adjustPanel;
    private TextView valueText;
    private NumberSeekBar intensitySeekBar;
    /**
     * Strip position of the category whose filters are listed in filterAdapter; while the user
     * browses it can differ from selectedIndex, and the check mark is shown only when the two
     * match.
     */
    private int categoryIndex;
    private Filter originalLayer;
    private Filter currentLayer;
    /**
     * The adjust tool row highlighted now; previousToolView is the one highlighted before it,
     * which refreshToolViews restores to normal colours.
     */
    private LinearLayout currentToolView;

    private LinearLayout previousToolView;

    private DoubleOriSeekBar doubleSeekBar;
    private TextView valueLabel;
    private TextView titleText;
    private FitController panelCallback;

    public SolnoRoPanel(SolnoRoActivity photoEditActivity, FitController controller) {
        this.activity = photoEditActivity;
        this.panelCallback = controller;
        // Inflated without a parent; dispatchTo hands this root view to the overlay controller,
        // which places it.
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.solnoRoPanel, null);
        // Consume touches so they don't reach the views beneath the panel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.back).setOnClickListener(this);
        tabLayout = rootView.findViewById(ViewIds.tabLayout);
        viewPager = rootView.findViewById(ViewIds.viewPager);
        viewPager.setScrollEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Switching to the adjust page hides the filter intensity bar, which belongs to
                // the activity's layout and would otherwise stay over the adjust controls.
                if (i != 0 && i == 1 && SolnoRoPanel.this.adjustPanel.getVisibility() == 0) {
                    SolnoRoPanel.this.adjustPanel.setVisibility(View.GONE);
                }
            }
        });
        View inflate = activity.getLayoutInflater().inflate(ResIdsPrimary.filterPage, null);
        View inflate2 = activity.getLayoutInflater().inflate(ResIdsPrimary.adjustPage, null);
        List<View> arrayList = new ArrayList<>();
        arrayList.add(inflate);
        arrayList.add(inflate2);
        List<String> arrayList2 = new ArrayList<>();
        arrayList2.add(activity.getString(StringIds.filter));
        arrayList2.add(activity.getString(StringIds.adjust));
        // The page order here fixes the index that onProgressChanged and onStopTrackingTouch test:
        // page 0 is filters and page 1 is adjust.
        viewPager.setAdapter(new ViewPagerAdapter(arrayList, arrayList2));
        tabLayout.setupWithViewPager(viewPager);
        // The indicator drawable is built from 60dp and 2dp converted to pixels for this device.
        tabLayout.setSelectedTabIndicator(new IndicatorDrawable(activity, DensityUtils.dp2px(activity, 60.0f), DensityUtils.dp2px(activity, 2.0f)));

        toolRepository = new FilterDataProvider(activity);
        filterRecycler = inflate.findViewById(ViewIds.categoryRecycler);
        int dp2px = DensityUtils.dp2px(activity, 2.0f);
        // The 2dp pixel value computed above serves as the spacing for both the category strip and
        // the filter list.
        filterRecycler.addItemDecoration(new EdgeSpaceDecoration(dp2px, true, false, dp2px, dp2px));
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        selectedIndex = 0;
        originalLayer = toolRepository.getOriginalFilter();
        currentLayer = originalLayer;
        // ToolAdapter reads toolRepository in its field initialisers, so the repository must
        // already be assigned at this point.
        toolAdapter = new ToolAdapter();
        filterRecycler.setAdapter(toolAdapter);
        filterPanel = inflate.findViewById(ViewIds.filterLayout);
        filterList = inflate.findViewById(ViewIds.filterList);
        // Uses the same 2dp spacing as the category strip, plus an extra 56dp value converted to
        // pixels.
        filterList.addItemDecoration(new OffsetSpaceDecoration(dp2px, true, false, dp2px, dp2px, DensityUtils.dp2px(activity, 56.0f)));
        filterList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        filterList.setAdapter(filterAdapter);
        inflate.findViewById(ViewIds.filterClose).setOnClickListener(this);
        // These three views are looked up in the activity's layout, not in this panel's pages, so
        // the activity must already contain them.
        adjustPanel = activity.findViewById(ViewIds.intensityLayout);
        valueText = activity.findViewById(ViewIds.intensityValue);
        intensitySeekBar = activity.findViewById(ViewIds.intensitySeekBar);
        intensitySeekBar.setOnSeekBarChangeListener(this);
        // Holds one Filter per adjust tool; applyProgress edits these objects in place and
        // onStopTrackingTouch sends the list on.
        layers = DoodleIcons.getLayers(activity);
        LinearLayout currentView = (LinearLayout) inflate2.findViewById(ViewIds.adjustItem0);
        currentView.setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem1).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem2).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem3).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem4).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem5).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem6).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem7).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem8).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem9).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem10).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem11).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustItem12).setOnClickListener(this);
        inflate2.findViewById(ViewIds.adjustReset).setOnClickListener(this);
        valueLabel = (TextView) inflate2.findViewById(ViewIds.adjustValue);
        doubleSeekBar = (DoubleOriSeekBar) inflate2.findViewById(ViewIds.adjustSeekBar);
        doubleSeekBar.setOnSeekBarChangeListener(this);
        currentToolView = currentView;
        previousToolView = null;
        // Highlights tool 0 on open; with no previous tool, only the current row is restyled.
        refreshToolViews(currentToolView, previousToolView, true);
    }

    /**
     * Returns isDefault() for AdjustFilter and ColorEffect and true for any other type; the result
     * decides whether the tool being left keeps its value label visible.
     */
    private boolean canReset(Filter filter) {
        return filter instanceof AdjustFilter ? ((AdjustFilter) filter).isDefault() : filter instanceof ColorEffect ? ((ColorEffect) filter).isDefault() : true;
    }

    /**
     * Expects each tool row to hold the icon at child 1, the name at child 2 and the value label
     * at child 3. The current row is tinted, and its value label becomes titleText, which
     * applyProgress later writes into. The previous row is tinted back to normal, and its label is
     * made INVISIBLE (4) when z is true or VISIBLE (0) when z is false. As a result, a tool left
     * at a non-default value keeps showing that value.
     */
    private void refreshToolViews(LinearLayout currentTool, LinearLayout previousTool, boolean z) {
        int i = 0;
        if (currentTool != null) {
            AppCompatImageView imageView = (AppCompatImageView) currentTool.getChildAt(0x1);
            TextView textView = (TextView) currentTool.getChildAt(0x2);
            titleText = (TextView) currentTool.getChildAt(0x3);
            int c = ContextCompat.getColor(activity, ColorIds.colorSelected);
            imageView.setColorFilter(c);
            textView.setTextColor(c);
            titleText.setTextColor(c);
            titleText.setVisibility(View.VISIBLE);
            // Reads the layer at selectedTab, so callers must update selectedTab before calling
            // this.
            Filter filter = (Filter) layers.get(selectedTab);
            int baseValue;
            String str;
            StringBuilder stringBuilder;
            // A default of 50 marks a centered bar; its value is shown relative to the center.
            if (filter instanceof AdjustFilter) {
                AdjustFilter adjustFilter = (AdjustFilter) filter;
                baseValue = adjustFilter.getProgress();
                // Example: a progress of 30 with a default of 50 shows "-20"; with any other
                // default it shows "30". The bar is switched to a double origin only in the
                // centred case.
                boolean centered = adjustFilter.getDefaultProgress() == 50;
                DoubleOriSeekBar doubleOriSeekBar = doubleSeekBar;
                doubleOriSeekBar.setDoubleOrigin(centered);
                if (centered) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(baseValue - 50);
                    str = stringBuilder.toString();
                } else {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(baseValue);
                    str = stringBuilder.toString();
                }
                titleText.setText(str);
                doubleSeekBar.setProgress(baseValue);
            } else if (filter instanceof ColorEffect) {
                ColorEffect colorEffect = (ColorEffect) filter;
                baseValue = colorEffect.getProgress();
                boolean centered = colorEffect.getDefaultProgress() == 50;
                DoubleOriSeekBar doubleOriSeekBar = doubleSeekBar;
                doubleOriSeekBar.setDoubleOrigin(centered);
                if (centered) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(baseValue - 50);
                    str = stringBuilder.toString();
                } else {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(baseValue);
                    str = stringBuilder.toString();
                }
                titleText.setText(str);
                doubleSeekBar.setProgress(baseValue);
            }
        }
        if (previousTool != null) {
            AppCompatImageView imageView2 = (AppCompatImageView) previousTool.getChildAt(0x1);
            TextView textView2 = (TextView) previousTool.getChildAt(0x2);
            TextView textView3 = (TextView) previousTool.getChildAt(0x3);
            int c2 = ContextCompat.getColor(activity, ColorIds.colorToolNormal);
            imageView2.setColorFilter(c2);
            textView2.setTextColor(c2);
            textView3.setTextColor(c2);
            if (z) {
                i = 4;
            }
            textView3.setVisibility(i);
        }
    }

    /**
     * Does nothing unless the filter list is showing; in that case it swaps back to the category
     * strip and hides the intensity bar.
     */
    @Override
    public void execute() {
        if (filterPanel.getVisibility() == View.VISIBLE) {
            PanelUtils.toggleViews(filterRecycler, filterPanel);
            adjustPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        boolean z = true;
        if (id == ViewIds.back) {
            activity.onBackPressed();
        } else if (id == ViewIds.filterClose) {
            execute();
        } else {
            int i;
            // Any layer that is not an AdjustFilter is cast to ColorEffect, so every entry of
            // layers must be one of those two types.
            if (id == ViewIds.adjustReset) {
                Filter filter = (Filter) layers.get(selectedTab);
                if (filter instanceof AdjustFilter) {
                    i = ((AdjustFilter) filter).getDefaultProgress();
                } else {
                    i = ((ColorEffect) filter).getDefaultProgress();
                }
                // Moves the bar to the tool's default, then reuses the release handler so the
                // reset is stored in layers and sent to the controller just like a drag.
                doubleSeekBar.setProgress(i);
                onStopTrackingTouch(doubleSeekBar);
            } else if (id == ViewIds.adjustItem0) {
                if (selectedTab != 0) {
                    // canReset is evaluated on the tool being left, before selectedTab changes.
                    // Tapping the tool that is already selected does nothing. The remaining item
                    // branches follow the same pattern.
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 0;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem1) {
                if (selectedTab != 1) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 1;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem2) {
                if (selectedTab != 2) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 2;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem3) {
                if (selectedTab != 3) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 3;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem4) {
                if (selectedTab != 4) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 4;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem5) {
                if (selectedTab != 5) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 5;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem6) {
                if (selectedTab != 6) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 6;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem7) {
                if (selectedTab != 7) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 7;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem8) {
                if (selectedTab != 8) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 8;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem9) {
                if (selectedTab != 9) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 9;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem10) {
                if (selectedTab != 10) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 10;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem11) {
                if (selectedTab != 11) {
                    z = canReset((Filter) layers.get(selectedTab));
                    selectedTab = 11;
                    selectTool(view, z);
                }
            } else if (id == ViewIds.adjustItem12 && selectedTab != 12) {
                z = canReset((Filter) layers.get(selectedTab));
                selectedTab = 12;
                selectTool(view, z);
            }
        }
    }

    /**
     * Both seek bars share this listener. On the filter page the value goes to the current
     * filter's intensity and the on-screen number; on the adjust page it goes through
     * applyProgress.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (viewPager.getCurrentItem() == 0) {
            valueText.setText(String.valueOf(i));
            currentLayer.setIntensity(i);
            return;
        }
        applyProgress(i);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (viewPager.getCurrentItem() == 0) {
            // The intensity bar's tracking flag is set only on the filter page and is cleared on
            // release in onStopTrackingTouch.
            intensitySeekBar.setTracking(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.viewPager.getCurrentItem() == 0) {
            // Commits the filter with selectedIndex, which is the strip position of the category
            // it was chosen from.
            panelCallback.applyFilter(currentLayer, selectedIndex);
            activity.refreshPreview();
            intensitySeekBar.setTracking(false);
            return;
        }
        // Applies the final bar position again, stores the same filter object back at selectedTab,
        // and sends a fresh EditLayerList built from the whole list.
        Filter applyProgress = applyProgress(seekBar.getProgress());
        layers.set(selectedTab, applyProgress);
        panelCallback.setLayers(new EditLayerList(layers));
        activity.refreshPreview();
    }

    public void dispatchTo(FitOverlayController fitOverlayController, View view) {
        // Passes this panel, as the Action, together with its root view and the given view to the
        // overlay controller.
        fitOverlayController.show(this, rootView, view);
    }

    public void selectTool(View view, boolean z) {
        // Shifts the current row into previousToolView so that refreshToolViews can restore its
        // colours.
        previousToolView = currentToolView;
        currentToolView = (LinearLayout) view;
        refreshToolViews(currentToolView, previousToolView, z);
    }

    /**
     * Sets the layer's progress and writes the resulting text to both the selected row's label and
     * the adjust value label. An AdjustFilter with a default of 50 shows i-50 (for example, 70
     * shows "20"); a ColorEffect shows the raw value.
     */
    public Filter applyProgress(int i) {
        Filter filter = layers.get(selectedTab);
        String str;
        StringBuilder stringBuilder;
        if (filter instanceof AdjustFilter) {
            AdjustFilter adjustFilter = (AdjustFilter) filter;
            adjustFilter.setProgress(i);
            if (adjustFilter.getDefaultProgress() == 50) {
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(i - 50);
                str = stringBuilder.toString();
            } else {
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(i);
                str = stringBuilder.toString();
            }
        } else {
            ((ColorEffect) filter).setProgress(i);
            stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(i);
            str = stringBuilder.toString();
        }
        titleText.setText(str);
        valueLabel.setText(str);
        return filter;
    }

    /**
     * Lists the filters of the category at categoryIndex; items stays null until the first
     * setItems call, and getItemCount treats null as empty.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        private List<Filter> items;

        public FilterAdapter() {
        }

        @Override
        public int getItemCount() {
            List<Filter> list = items;
            return list == null ? 0 : list.size();
        }

        @Override
        public void onBindViewHolder(FilterHolder filterHolder, int i) {
            filterHolder.bind(i);
        }

        @Override
        public void onBindViewHolder(FilterHolder filterHolder, int i, List<Object> list) {
            // A non-empty payload (this panel posts Integer 1) only refreshes the check mark and
            // name colour; an empty payload triggers a full bind.
            if (list.isEmpty()) {
                super.onBindViewHolder(filterHolder, i, list);
            } else {
                filterHolder.updateSelection(i);
            }
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FilterHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.filterItem, viewGroup, false));
        }

        public void setItems(List<Filter> list) {
            items = list;
            notifyDataSetChanged();
        }
    }

    /**
     * One filter cell, which also listens for that filter's download. It reacts only to callbacks
     * whose key equals downloadPath, so a recycled cell ignores events for the filter it showed
     * before.
     */
    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView checkView;
        private String downloadPath;
        private ImageView iconView;
        private TextView nameView;
        private DownloadProgressView progressView;

        FilterHolder(View view) {
            super(view);
            iconView = view.findViewById(ViewIds.filterIcon);
            checkView = view.findViewById(ViewIds.filterCheck);
            nameView = view.findViewById(ViewIds.filterName);
            progressView = view.findViewById(ViewIds.filterDownload);
            view.setOnClickListener(this);
        }

        private void updateSelection(int i) {
            TextView textView;
            SolnoRoActivity solnoRoActivity;
            int i2;
            // indexOf compares with equals(). The cell is checked only when it holds currentLayer
            // and the listed category is the one whose filter is applied.
            if (filterAdapter.items.indexOf(currentLayer) == i && selectedIndex == categoryIndex) {
                checkView.setVisibility(View.VISIBLE);
                textView = nameView;
                solnoRoActivity = activity;
                i2 = ColorIds.colorSelected;
            } else {
                checkView.setVisibility(View.GONE);
                textView = nameView;
                solnoRoActivity = activity;
                i2 = ColorIds.colorTextNormal;
            }
            textView.setTextColor(ContextCompat.getColor(solnoRoActivity, i2));
        }

        @Override
        public void onFinish(String str, int i) {
            if (downloadPath != null && downloadPath.equals(str)) {
                // Traces the result code: 2 sets state 0 and shows the download error, 0 sets
                // state 3, and any other value sets state 0.
                if (i == 2) {
                    progressView.setState(0);
                    DownloadTask.showDownloadError(activity);
                    return;
                }
                DownloadProgressView downloadProgressView = progressView;
                if (i == 0) {
                    i = 3;
                } else {
                    i = 0;
                }
                downloadProgressView.setState(i);
            }
        }

        @Override
        public void onProgress(String str, long j, long j2) {
            if (downloadPath != null && downloadPath.equals(str)) {
                progressView.setState(2);
                // Progress is j divided by j2 in float arithmetic, so a j2 of 0 yields NaN or
                // infinity instead of throwing.
                progressView.setProgress(((float) j) / ((float) j2));
            }
        }

        @Override
        public void onStart(String str) {
            if (downloadPath != null && downloadPath.equals(str)) {
                progressView.setState(2);
                progressView.setProgress(0.0f);
            }
        }

        public void bind(int i) {
            int i2;
            // The check overlay takes its colour from the category whose list is showing, not from
            // the strip's selected entry.
            checkView.setBackgroundColor(((CategoryItem) toolAdapter.items.get(categoryIndex)).getColor());
            updateSelection(i);
            Filter filter = (Filter) filterAdapter.items.get(i);
            if (filter instanceof DownloadableFilter) {
                downloadPath = ((DownloadableFilter) filter).getDownloadKey();
                // A downloadable filter takes its state from DownloadTask and registers this cell
                // as the listener for its key. Any other filter clears downloadPath and uses state
                // 3.
                i2 = DownloadTask.getState(downloadPath);
                if (downloadPath != null) {
                    DownloadManager.setListener(downloadPath, this);
                }
            } else {
                downloadPath = null;
                i2 = 3;
            }
            progressView.setState(i2);
            // i2 is reused to hold the thumbnail resource, which also serves as the key for the
            // filter name.
            i2 = filter.getThumbRes();
            iconView.setImageResource(i2);
            nameView.setText(toolRepository.getFilterName(i2));
        }

        @Override
        public void onClick(View view) {
            int status;
            Filter filter = (Filter) filterAdapter.items.get(getAdapterPosition());
            // Tapping the filter that is already applied from this category only reopens the
            // intensity bar, keeping its current intensity.
            if (currentLayer.equals(filter) && selectedIndex == categoryIndex) {
                adjustPanel.setVisibility(View.VISIBLE);
                return;
            }
            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                String downloadKey = downloadableFilter.getDownloadKey();
                status = DownloadTask.getState(downloadKey);
                // For downloadable filters, states 2 and 1 ignore the tap, and state 0 starts a
                // download or shows a short no-network toast. Only other states go on to apply the
                // filter.
                if (status == 2 || status == 1) {
                    return;
                }
                if (status == 0) {
                    if (NetworkUtils.isConnected(activity)) {
                        progressView.setState(1);
                        DownloadTask.download(downloadKey, this);
                        return;
                    }
                    ToastUtils.show(activity, StringIds.noNetwork, 500);
                    return;
                }
            }
            // When the filter comes from a different category, the old and new strip entries are
            // both rebound with the payload so that the highlight moves.
            if (selectedIndex != categoryIndex) {
                status = selectedIndex;
                selectedIndex = categoryIndex;
                toolAdapter.notifyItemChanged(status, Integer.valueOf(1));
                toolAdapter.notifyItemChanged(selectedIndex, Integer.valueOf(1));
            }
            // The old selection is refreshed before currentLayer is reassigned, because its
            // position is looked up by the old value.
            filterAdapter.notifyItemChanged(filterAdapter.items.indexOf(currentLayer), Integer.valueOf(1));
            currentLayer = filter;
            // Every newly chosen filter starts at intensity 100, and the bar and number are synced
            // to it before the preview refreshes.
            currentLayer.setIntensity(100);
            panelCallback.applyFilter(currentLayer, selectedIndex);
            adjustPanel.setVisibility(View.VISIBLE);
            intensitySeekBar.setProgress(currentLayer.getIntensity());
            valueText.setText(String.valueOf(currentLayer.getIntensity()));
            filterAdapter.notifyItemChanged(getAdapterPosition(), Integer.valueOf(1));
            activity.refreshPreview();
        }
    }

    /**
     * The drawable and the category list are read once, when the adapter is constructed.
     */
    private class ToolAdapter extends RecyclerView.Adapter<ToolHolder> {
        private final Drawable selectedForeground = ContextCompat.getDrawable(activity, DrawableIds.categorySelected);
        private final List<CategoryItem> items = toolRepository.getCategories();

        ToolAdapter() {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ToolHolder toolHolder, int i) {
            toolHolder.bind(i);
        }

        @Override
        public void onBindViewHolder(ToolHolder toolHolder, int i, List<Object> list) {
            if (list.isEmpty()) {
                super.onBindViewHolder(toolHolder, i, list);
            } else {
                toolHolder.updateSelection(i);
            }
        }

        @Override
        public ToolHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The item root must be a FrameLayout, because updateSelection casts itemView to set
            // its foreground.
            return new ToolHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.categoryItem, viewGroup, false));
        }
    }

    private class ToolHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView labelView;

        public ToolHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            iconView = view.findViewById(ViewIds.categoryIcon);
            labelView = view.findViewById(ViewIds.categoryName);
        }

        public void bind(int i) {
            CategoryItem categoryItem = (CategoryItem) toolAdapter.items.get(i);
            iconView.setImageResource(categoryItem.getIconRes());
            labelView.setText(categoryItem.getName());
            labelView.setBackgroundColor(categoryItem.getColor());
            updateSelection(i);
        }

        public void updateSelection(int i) {
            FrameLayout itemView;
            Drawable drawable;
            // The selected entry gets the shared foreground drawable; the others clear theirs to
            // null.
            if (selectedIndex == i) {
                itemView = (FrameLayout) this.itemView;
                drawable = toolAdapter.selectedForeground;
            } else {
                itemView = (FrameLayout) this.itemView;
                drawable = null;
            }
            itemView.setForeground(drawable);
        }

        @Override
        public void onClick(View view) {
            // Position 0 is not a category: it restores originalLayer and commits it with index 0.
            // Tapping it while it is already selected does nothing.
            if (getAdapterPosition() == 0) {
                if (selectedIndex != 0) {
                    toolAdapter.notifyItemChanged(selectedIndex, Integer.valueOf(1));
                    selectedIndex = 0;
                    toolAdapter.notifyItemChanged(selectedIndex, Integer.valueOf(1));
                    currentLayer = originalLayer;
                    panelCallback.applyFilter(currentLayer, selectedIndex);
                    activity.refreshPreview();
                    return;
                }
                return;
            }
            // Loads that category's filters and swaps the strip for the filter panel. The new
            // items are bound on the next layout pass, after categoryIndex has been updated.
            filterAdapter.setItems(toolRepository.getCategoryFilters(getAdapterPosition()));
            filterList.scrollToPosition(0);
            categoryIndex = getAdapterPosition();
            PanelUtils.toggleViews(filterRecycler, filterPanel);
        }
    }
}
