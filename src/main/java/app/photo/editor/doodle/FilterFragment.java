/*
 * Shows the picture through one current filter at a time, and below it either the category strip
 * or the open category's filter list. Choosing a category builds new filter objects from
 * FilterDataProvider. Choosing a filter sets its starting intensity, redraws the preview and
 * re-binds the list so the selection mark moves. Rows for downloadable filters listen to
 * DownloadTask by key and update their progress view. Save renders the filtered bitmap off the UI
 * thread and hands it to the activity, or just closes when the original is chosen.
 */
package app.photo.editor.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.view.GPUImageView;
import com.prisario.photoeditor.view.NumberSeekBar;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadListener;
import app.filter.param.IntensityFilter;
import app.media.gpu.render.image.base.Filter;
import app.model.effect.category.CategoryItem;
import app.model.effect.filter.DownloadableFilter;
import app.model.effect.provider.FilterDataProvider;
import app.photo.editor.R;

/**
 * The editor's filter tool: the picture drawn through the chosen filter, the filter categories
 * below it (category 0 is the original picture; the others open their filter list), and an
 * intensity bar for the chosen filter. Save hands the filtered picture back to the editor. A
 * downloadable filter is handled as in the other editors' filter panels: its row shows the
 * download state, a tap while it is not downloaded starts the download (online only), and a tap
 * once it is downloaded applies it.
 */
public class FilterFragment extends BaseEditorFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private PhotoEditorActivity activity;
    private FilterDataProvider provider;
    private GPUImageView preview;
    private View intensityLayout;
    private NumberSeekBar intensityBar;
    private TextView intensityText;
    private RecyclerView categoryList;
    private View filterListLayout;
    private FilterAdapter filterAdapter;
    private List<CategoryItem> categories;

    /**
     * Kept from initViews and compared by identity; it stands for no filter at all, so it has no
     * intensity bar.
     */
    private Filter originalFilter;
    private Filter currentFilter;
    /** The category the current filter came from, and the category whose list is open. */
    private int appliedCategory;
    /**
     * Both stay 0 until a list opens; the category check stops a filter shown in another
     * category's list from being marked as chosen.
     */
    private int openCategory;
    /**
     * Set on save, so the back press that closes the tool is not taken as closing the filter list.
     */
    private boolean saving;

    @Override
    protected int getLayoutId() {
        return R.layout.editor_fragment_filter;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    protected void initViews(View view) {
        provider = new FilterDataProvider(activity);
        categories = provider.getCategories();
        originalFilter = provider.getOriginalFilter();
        // The tool starts on the original picture, so saving without choosing anything changes
        // nothing.
        currentFilter = originalFilter;

        Bitmap bitmap = activity.getCurrentBitmap();
        preview = view.findViewById(R.id.filterPreview);
        int background = activity.getResources().getColor(R.color.editor_effects_background);
        preview.setBackgroundColor(Color.red(background) / 255f, Color.green(background) / 255f, Color.blue(background) / 255f);
        preview.setRatio((float) bitmap.getWidth() / (float) bitmap.getHeight());
        preview.setImage(bitmap);
        preview.setFilter(currentFilter);

        intensityLayout = view.findViewById(R.id.filterIntensityLayout);
        intensityBar = view.findViewById(R.id.filterIntensitySeekBar);
        intensityText = view.findViewById(R.id.filterIntensityText);
        intensityBar.setOnSeekBarChangeListener(this);

        categoryList = view.findViewById(R.id.filterCategoryList);
        // Both strips scroll sideways; the category adapter's positions are the provider's
        // category numbers.
        categoryList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        categoryList.setAdapter(new CategoryAdapter());
        filterListLayout = view.findViewById(R.id.filterListLayout);
        RecyclerView filterList = view.findViewById(R.id.filterList);
        filterList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        filterList.setAdapter(filterAdapter);
        view.findViewById(R.id.filterListBack).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.effectTitle)).setText(R.string.editor_tool_filter);
        view.findViewById(R.id.btnClose).setOnClickListener(this);
        view.findViewById(R.id.btnSave).setOnClickListener(this);
    }

    /** Category 0 puts the original picture back; any other category opens its filter list. */
    private void selectCategory(int position) {
        // Category 0 opens no list: it applies the original at once and keeps the category strip
        // showing.
        if (position == 0) {
            applyFilter(originalFilter, 0);
            return;
        }
        // Set before the new list binds, because each row reads its colour and its selection from
        // the open category.
        openCategory = position;
        // Each opening builds new filter objects, so the rows never share an object with an
        // earlier opening.
        filterAdapter.setFilters(provider.getCategoryFilters(position));
        categoryList.setVisibility(View.GONE);
        filterListLayout.setVisibility(View.VISIBLE);
    }

    private void closeFilterList() {
        // The current filter stays applied; only the strips swap back.
        filterListLayout.setVisibility(View.GONE);
        categoryList.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the picture through a newly chosen filter: a filter whose intensity is its one shader
     * parameter starts at that parameter's default, any other at full intensity. Tapping the
     * filter already applied only shows its intensity bar again.
     */
    private void selectFilter(Filter filter) {
        // Tapping the applied filter keeps its intensity and only shows the bar again, instead of
        // resetting it to the start value.
        if (filter.equals(currentFilter) && appliedCategory == openCategory) {
            intensityLayout.setVisibility(View.VISIBLE);
            return;
        }
        // A newly chosen filter is always tagged with the open category.
        applyFilter(filter, openCategory);
    }

    private void applyFilter(Filter filter, int category) {
        currentFilter = filter;
        appliedCategory = category;
        if (filter == originalFilter) {
            // INVISIBLE rather than GONE, so the bar keeps its space and the layout below does not
            // move.
            intensityLayout.setVisibility(View.INVISIBLE);
        } else {
            // An IntensityFilter starts at its own default, for example 50 if that is its default;
            // any other filter starts at 100.
            int start = filter instanceof IntensityFilter ? ((IntensityFilter) filter).getDefaultIntensity() : 100;
            filter.setIntensity(start);
            // setProgress may call onProgressChanged, which sets the same value on the filter
            // again; the filter is set first so both agree.
            intensityBar.setProgress(start);
            intensityText.setText(String.valueOf(start));
            intensityLayout.setVisibility(View.VISIBLE);
        }
        preview.setFilter(filter);
        // Re-binds every row so the selection mark moves to the new filter.
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The original filter has no intensity, so bar changes are ignored while it is chosen.
        if (currentFilter == originalFilter) {
            return;
        }
        // Changes the filter object already in the preview, so only a redraw is needed, not
        // setFilter.
        currentFilter.setIntensity(progress);
        intensityText.setText(String.valueOf(progress));
        preview.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        intensityBar.setTracking(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        intensityBar.setTracking(false);
    }

    /** Back first closes an open filter list and leaves the tool open. */
    @Override
    public boolean hasChanges() {
        // Returning true keeps the tool open because back only closed the list; false lets back
        // close the tool, which is always the case while saving.
        if (!saving && filterListLayout != null && filterListLayout.getVisibility() == View.VISIBLE) {
            closeFilterList();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filterListBack) {
            closeFilterList();
        } else if (id == R.id.btnClose) {
            activity.onBackPressed();
        } else if (id == R.id.btnSave) {
            saving = true;
            // With the original chosen there is nothing to render, so the tool closes without
            // touching the bitmap.
            if (currentFilter == originalFilter) {
                activity.onBackPressed();
                return;
            }
            activity.showLoading(true);
            TaskRunner.execute2(new Runnable() {
                @Override
                public void run() {
                    // Rendered off the UI thread while the loading view shows; the result is
                    // handed over on the UI thread before the tool closes.
                    final Bitmap result = preview.getGPUImage().getFilteredBitmap();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.setCurrentBitmap(result);
                            activity.onBackPressed();
                        }
                    });
                }
            });
        }
    }

    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView nameView;

        CategoryHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.filterCategoryIcon);
            nameView = view.findViewById(R.id.filterCategoryName);
            view.setOnClickListener(this);
        }

        void bind(CategoryItem item) {
            iconView.setImageResource(item.getIconRes());
            nameView.setText(item.getName());
            nameView.setBackgroundColor(item.getColor());
        }

        @Override
        public void onClick(View v) {
            // The position is a category number, since the adapter lists the CATEGORIES rows in
            // order.
            selectCategory(getAdapterPosition());
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
        @NonNull
        @Override
        public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(activity).inflate(R.layout.editor_item_filter_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
            holder.bind(categories.get(position));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final ImageView thumbView;
        private final View selectedView;
        private final TextView nameView;
        private final DownloadProgressView downloadView;
        /** The download key of the filter this (recycled) holder shows; null for other filters. */
        private String downloadKey;

        FilterHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.filterItemThumb);
            selectedView = view.findViewById(R.id.filterItemSelected);
            nameView = view.findViewById(R.id.filterItemName);
            downloadView = view.findViewById(R.id.filterItemDownload);
            view.setOnClickListener(this);
        }

        void bind(Filter filter) {
            // 3 is the ready state, which rows whose filter needs no download also show.
            int state = 3;
            if (filter instanceof DownloadableFilter) {
                downloadKey = ((DownloadableFilter) filter).getDownloadKey();
                state = DownloadTask.getState(downloadKey);
                // Registered on every bind, including when a holder is recycled; events for keys
                // this holder no longer shows are ignored by the key checks below.
                DownloadTask.addListener(downloadKey, this);
            } else {
                downloadKey = null;
            }
            downloadView.setState(state);
            thumbView.setImageResource(filter.getThumbRes());
            nameView.setText(provider.getFilterName(filter.getThumbRes()));
            // Same rule as selectFilter: a row is chosen only when its filter matches and came
            // from the open category.
            boolean selected = filter.equals(currentFilter) && appliedCategory == openCategory;
            // The mark takes the open category's colour.
            selectedView.setBackgroundColor(categories.get(openCategory).getColor());
            selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            Filter filter = filterAdapter.filters.get(getAdapterPosition());
            if (filter instanceof DownloadableFilter) {
                String key = ((DownloadableFilter) filter).getDownloadKey();
                int state = DownloadTask.getState(key);
                // State 1 is set when a download is requested and state 2 once it has started, so
                // taps during either are ignored.
                if (state == 1 || state == 2) {
                    return;
                }
                if (state == 0) {
                    // A missing table is fetched only when online; offline, a short toast is shown
                    // and nothing else changes.
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastUtils.show(activity, R.string.download_no_network, 500);
                        return;
                    }
                    // Shown at once, before the engine reports a start.
                    downloadView.setState(1);
                    DownloadTask.download(key, this);
                    // Starting a download does not apply the filter; a later tap, once the state
                    // is 3, applies it.
                    return;
                }
            }
            selectFilter(filter);
        }

        @Override
        public void onStart(String key) {
            // downloadKey is null for ordinary filters, and key.equals(null) is false, so those
            // rows ignore all events.
            if (key.equals(downloadKey)) {
                downloadView.setState(2);
                downloadView.setProgress(0f);
            }
        }

        @Override
        public void onProgress(String key, long current, long total) {
            if (key.equals(downloadKey)) {
                downloadView.setState(2);
                // Fraction of the total; for example, 512 of 2048 gives 0.25.
                downloadView.setProgress((float) current / total);
            }
        }

        /** 0 downloaded; 2 refused by the download gate (the error is shown); else not downloaded. */
        @Override
        public void onFinish(String key, int result) {
            if (key.equals(downloadKey)) {
                if (result == 2) {
                    downloadView.setState(0);
                    DownloadTask.showDownloadError(activity);
                } else {
                    // Result 0 shows ready; any other result except 2 shows not downloaded, so the
                    // next tap tries again.
                    downloadView.setState(result == 0 ? 3 : 0);
                }
            }
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        /**
         * Empty until a category opens, so the list has no rows at first.
         */
        private List<Filter> filters = new ArrayList<>();

        void setFilters(List<Filter> filters) {
            // The provider's list is taken as it is, and a row tap indexes into it by adapter
            // position.
            this.filters = filters;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(activity).inflate(R.layout.editor_item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
            holder.bind(filters.get(position));
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }
}
