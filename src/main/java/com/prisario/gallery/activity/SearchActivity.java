/*
 * Runs the gallery search screen, which has two panels. The default panel shows time groups, place
 * groups and search history; prepareBackgroundData gathers them into a SearchData and
 * applyBackgroundData shows them. The result panel is filled by searchTask, which runs on
 * BackgroundExecutor, matches images and groups against the search view's entries, builds keyword
 * recommendations and posts the result back to the main thread. Selection goes through the result
 * adapter's image selector and group selector; their listeners drive the count text, the
 * select-all state and the bottom bars through switchEditMode. Data-change events reload the
 * default panel and, while any entry exists, rerun the search.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchItem;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.search.SearchView;
import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.main.adapter.GroupAdapter;
import app.gallery.core.adapter.PanelHost;
import app.gallery.core.adapter.RecommendAdapter;
import app.gallery.main.module.event.AlbumChangeEvent;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.EventBus;
import app.gallery.core.data.event.ImageHideEvent;
import app.gallery.event.SdLogoChangeEvent;
import app.gallery.core.data.event.SearchTextEvent;
import app.gallery.main.module.data.DataManager;
import app.dialog.ConfirmDialog;
import app.dialog.EditNameDialog;
import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelector;
import app.gallery.core.helper.select.AlbumListListener;
import app.gallery.menu.MenuItem2;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.ClickGuard;
import app.gallery.imageops.ImageActions;
import app.common.gallery.util.task.BackgroundExecutor;
import photo.view.hd.gallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives recommendation clicks through RecommendAdapter.RecommendListener and the submit, start
 * and close callbacks of the toolbar search view through SearchView.SearchListener.
 */
public class SearchActivity extends BaseImageActivity implements RecommendAdapter.RecommendListener, SearchView.SearchListener {

    /**
     * Each place in this class that changes one of these two panels also sets the other to the
     * opposite visibility, so the default panel and the result panel are never shown together.
     */
    private View defaultLayout, searchLayout;
    private ConstraintLayout defaultRootView;
    /**
     * ConstraintLayout groups, so one visibility call hides or shows a section's title and its
     * list together.
     */
    private Group timeGroup, placeGroup, historyGroup;
    private GalleryRecyclerView timeRecyclerView, placeRecyclerView, recommendRecyclerView, resultRecyclerView;
    private GroupAdapter timeAdapter, placeAdapter;
    private RecommendAdapter recommendAdapter;
    private PanelHost resultAdapter;
    private FlexboxLayout historyFlexBox;
    private SearchView searchView;
    private ViewGroup imageBottomOperation;
    private ViewGroup albumBottomOperation;
    private SlidingSelectLayout slidingSelectLayout;

    /**
     * One Runnable instance is reused for every search. The queries run on the executor thread,
     * and only the view updates are posted to the main thread.
     */
    private final Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            final List<SearchItem> entries = searchView.getEntries();
            final List<ImageEntity> images = DataManager.getInstance().getImagesMatching(entries);
            // Recommendations are drawn from the matched images only, not from the matched groups.
            final List<GroupEntity> groups = DataManager.getInstance().getGroupsMatching(entries);

            // 推荐关键字：从匹配图片中提取，排除已选中的
            final List<SearchItem> recommends = AlbumHelper.getSearchSuggestions(images);
            // Keywords already chosen in the search view are dropped, so a chosen entry is never
            // offered again as a recommendation. This depends on SearchItem equality.
            recommends.removeAll(entries);

            // 在后台执行EventBus调用
            postHideEvent(images);

            // UI更新回到主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, replacing whatever the result panel showed before.
                    showSearchResult(images, groups, recommends);
                }
            });
        }
    };

    /**
     * Set as the only listener of the result adapter's image selector in initRecyclerViews.
     */
    private final ImageSelector.SelectionListener albumSelectionListener = new ImageSelector.SelectionListener() {
        @Override
        public void onRefreshRequested() {
            resultAdapter.refreshItems();
        }

        @Override
        public void onSelectedCountChanged(int selectedCount) {
            selectCountView.setText(getString(R.string.selected_count, selectedCount));
            // Select-all lights up only when something is selected and every image is selected: 5
            // of 5 lights it, 4 of 5 does not, and 0 of 0 does not.
            selectAllView.setSelected(selectedCount > 0 && selectedCount == resultAdapter.getImageCount());
            // Copies the selection's collected state into the inherited field, so it follows each
            // change in the count.
            collected = resultAdapter.getImageSelector().isAllCollected();
        }

        @Override
        public void onSelectModeChanged(boolean opened) {
            switchEditMode(opened);
        }
    };

    /**
     * Added to the result adapter's group selector in initRecyclerViews. It enables rename and
     * details only when they can apply to a single album.
     */
    private final AlbumListListener imageSelectionListener = new AlbumListListener() {
        @Override
        public void onSelectCountChanged(int selectedCount) {
            selectCountView.setText(getString(R.string.selected_count, selectedCount));
            boolean allSelected = selectedCount > 0 && selectedCount == resultAdapter.getGroupCount();
            selectAllView.setSelected(allSelected);
            // With more than one album selected, rename and details need one target, so both are
            // disabled and dimmed to 0.3 alpha. With exactly one selected, only rename depends on
            // whether that album is a fixed bucket. With none selected, both return to full alpha.
            if (selectedCount > 1) {
                albumBottomOperation.findViewById(R.id.bottom_album_rename).setEnabled(false);
                albumBottomOperation.findViewById(R.id.bottom_album_rename).setAlpha(0.3f);
                albumBottomOperation.findViewById(R.id.bottom_album_details).setEnabled(false);
                albumBottomOperation.findViewById(R.id.bottom_album_details).setAlpha(0.3f);
            } else if (selectedCount == 1) {
                // A count of one means the single selected group sits at index 0.
                GroupEntity group = (GroupEntity) resultAdapter.getGroupSelector().getSelectedGroups().get(0);
                if (AlbumHelper.isFixedBucket(group)) {
                    albumBottomOperation.findViewById(R.id.bottom_album_rename).setEnabled(false);
                    albumBottomOperation.findViewById(R.id.bottom_album_rename).setAlpha(0.3f);
                } else {
                    albumBottomOperation.findViewById(R.id.bottom_album_rename).setEnabled(true);
                    albumBottomOperation.findViewById(R.id.bottom_album_rename).setAlpha(1.0f);
                }
                albumBottomOperation.findViewById(R.id.bottom_album_details).setEnabled(true);
                albumBottomOperation.findViewById(R.id.bottom_album_details).setAlpha(1.0f);
            } else {
                albumBottomOperation.findViewById(R.id.bottom_album_rename).setEnabled(true);
                albumBottomOperation.findViewById(R.id.bottom_album_rename).setAlpha(1.0f);
                albumBottomOperation.findViewById(R.id.bottom_album_details).setEnabled(true);
                albumBottomOperation.findViewById(R.id.bottom_album_details).setAlpha(1.0f);
            }
        }

        @Override
        public void onSelectModeChanged(boolean opened) {
            switchEditMode(opened);
        }
    };

    /**
     * Carries the results of prepareBackgroundData to applyBackgroundData, which casts it back
     * from Object.
     */
    static class SearchData {

        List<GroupEntity> timeGroups;
        List<GroupEntity> placeGroups;
        List<String> historyTexts;
    }

    /**
     * Starts true and is set by applyBackgroundData to whether any time or place group exists;
     * history does not count. onBackPressed reads it to decide whether back returns to the default
     * panel.
     */
    private boolean hasResults = true;

    @Override
    public View getMainContainer() {
        return findViewById(R.id.sliding_select_layout);
    }

    /**
     * Needs the views found by initViews, so it must run after them.
     */
    private void initRecyclerViews() {
        executeInBackground();
        searchView.setListener(this);

        // 时间分类
        timeAdapter = new GroupAdapter(this);
        timeAdapter.setHasStableIds(false);
        timeRecyclerView.setHasFixedSize(false);
        // Two density-independent pixels, converted to pixels (6 px at density 3.0), used for the
        // spacing of both horizontal category rows.
        int spacing = DensityUtils.dp2px(this, 2.0f);
        timeRecyclerView.addItemDecoration(new SpacingDecoration(spacing));
        timeRecyclerView.setAdapter(timeAdapter);

        // 地点分类
        placeAdapter = new GroupAdapter(this);
        placeAdapter.setHasStableIds(false);
        placeRecyclerView.setHasFixedSize(false);
        placeRecyclerView.addItemDecoration(new SpacingDecoration(spacing));
        placeRecyclerView.setAdapter(placeAdapter);

        // 推荐关键字
        recommendAdapter = new RecommendAdapter(this, this);
        recommendRecyclerView.setAdapter(recommendAdapter);

        // 照片列表
        resultAdapter = new PanelHost(this, new GroupEntity(9, null));
        resultAdapter.bindSlidingLayout(slidingSelectLayout);
        resultRecyclerView.setAdapter(resultAdapter);
        // The image selector takes a single listener through setListener, while the group selector
        // takes listeners through addListener.
        resultAdapter.getImageSelector().setListener(albumSelectionListener);
        resultAdapter.getGroupSelector().addListener(imageSelectionListener);

        // Runs after resultAdapter is assigned, because the span lookup set up there asks the
        // adapter for the kind of each position.
        setupLayoutManagers();
    }

    private void initViews() {
        searchView = new SearchView(this);
        // The height comes from a dimension resource and is truncated to whole pixels; the 16 dp
        // right margin keeps the search view off the toolbar's end edge.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.search_view_height));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtils.dp2px(this, 16.0f);
        toolbarLayout.addCustomView(searchView, params);

        // 默认布局
        defaultLayout = findViewById(R.id.default_layout);
        // 搜索结果布局
        searchLayout = findViewById(R.id.search_layout);

        defaultRootView = findViewById(R.id.default_root_view);
        timeGroup = findViewById(R.id.search_time_group);
        placeGroup = findViewById(R.id.search_place_group);
        historyGroup = findViewById(R.id.search_history_group);
        // Routed to onClick, which asks for confirmation before clearing the history.
        findViewById(R.id.history_delete).setOnClickListener(this);

        timeRecyclerView = findViewById(R.id.time_recyclerview);
        placeRecyclerView = findViewById(R.id.place_recyclerview);
        historyFlexBox = findViewById(R.id.history_flex_box);
        recommendRecyclerView = findViewById(R.id.recommend_recyclerview);

        slidingSelectLayout = findViewById(R.id.sliding_select_layout);
        resultRecyclerView = findViewById(R.id.recyclerview);
        View resultEmptyView = findViewById(R.id.empty_view);
        // Builds the empty view's group with the same first argument, 9, as the result adapter's
        // group, along with a search title.
        ClickGuard.bindEmptyView(resultEmptyView, new GroupEntity(9, getString(R.string.search_photo)));
        resultRecyclerView.setEmptyView(resultEmptyView);
        resultRecyclerView.addItemDecoration(new SpacingDecoration(2));
    }

    /**
     * Switches to the result panel and hides the recommendation row when keywords is null or
     * empty; otherwise it replaces the row's data.
     */
    private void showSearchResult(List<ImageEntity> images, List<GroupEntity> groups, List<SearchItem> keywords) {
        defaultLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);

        if (keywords == null || keywords.isEmpty()) {
            recommendRecyclerView.setVisibility(View.GONE);
        } else {
            recommendRecyclerView.setVisibility(View.VISIBLE);
            recommendAdapter.setData(keywords);
        }

        resultAdapter.setSearchResult(images, groups);
    }

    /**
     * Rebuilds every history chip from scratch, so calling it with an empty list leaves the box
     * empty. Each chip's listener holds its own text. With a null parent, the item's root layout
     * attributes are not applied, and addView gives it the FlexboxLayout's default params.
     */
    private void showHistory(List<String> history) {
        historyFlexBox.removeAllViews();
        for (int i = 0; i < history.size(); i++) {
            String text = history.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_search_history, null);
            TextView historyText = view.findViewById(R.id.history_text);
            historyText.setText(text);
            view.setOnClickListener(new HistoryClickListener(history.get(i)));
            historyFlexBox.addView(view);
        }
    }

    /**
     * Called on every mode switch, so the bar always opens showing a count of 0.
     */
    private void resetSelectionText() {
        selectCountView.setText(getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
    }

    /**
     * Called at setup and on every configuration change, so the column counts in AppConfig are
     * read again each time. The span count is the product of the two column counts, so both divide
     * it evenly. Example: imageColumn 4 and albumColumn 3 give 12 spans. A header takes 12, an
     * album takes 4 (three per row) and an image takes 3 (four per row).
     */
    private void setupLayoutManagers() {
        LinearLayoutManager timeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        timeRecyclerView.setLayoutManager(timeLayoutManager);

        LinearLayoutManager placeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        placeRecyclerView.setLayoutManager(placeLayoutManager);

        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        final GridLayoutManager resultLayoutManager = new GridLayoutManager(this, AppConfig.imageColumn * AppConfig.albumColumn);
        resultRecyclerView.setLayoutManager(resultLayoutManager);
        resultLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (resultAdapter.isHeader(position)) {
                    return resultLayoutManager.getSpanCount();
                }
                if (resultAdapter.isGroupItem(position)) {
                    return resultLayoutManager.getSpanCount() / AppConfig.albumColumn;
                }
                return resultLayoutManager.getSpanCount() / AppConfig.imageColumn;
            }
        });
    }

    /**
     * Opening shows title child 1, picks the image bar when the image selector is in select mode
     * and the album bar otherwise, then animates the container in. Closing only starts the out
     * animation. Recommendations cannot be changed while a selection is open, and ClickGuard is
     * reset only when opening.
     */
    private void switchEditMode(boolean hasSelected) {
        if (recommendAdapter != null) {
            recommendAdapter.setEditable(!hasSelected);
        }
        if (hasSelected) {
            titleSwitcher.setDisplayedChild(1);
            bottomOperationContainer.clearAnimation();
            // The image selector is checked first; any other open selection is treated as an album
            // selection.
            if (resultAdapter.getImageSelector().isSelectMode()) {
                imageBottomOperation.setVisibility(View.VISIBLE);
                albumBottomOperation.setVisibility(View.GONE);
            } else {
                albumBottomOperation.setVisibility(View.VISIBLE);
                imageBottomOperation.setVisibility(View.GONE);
            }
            bottomOperationContainer.setVisibility(View.VISIBLE);
            bottomOperationContainer.startAnimation(popupInAnimation);
        } else {
            titleSwitcher.setDisplayedChild(0);
            bottomOperationContainer.clearAnimation();
            bottomOperationContainer.startAnimation(popupOutAnimation);
        }
        resetSelectionText();
        if (hasSelected) {
            ClickGuard.reset(this);
        }
    }

    /**
     * Collects the images from the new matches that the adapter does not currently hold, then
     * posts them in an ImageHideEvent, even when the list is empty. searchTask calls this before
     * it posts showSearchResult, so getAllImages still returns the previous results. Example: the
     * adapter holds {A} and the new matches are {A, B, C}, so the event carries B and C.
     */
    private void postHideEvent(List<ImageEntity> images) {
        List<ImageEntity> hideImages = new ArrayList<>();
        List<ImageEntity> unselected = resultAdapter.getAllImages();
        for (ImageEntity image : images) {
            if (!unselected.contains(image)) {
                hideImages.add(image);
            }
        }
        EventBus.getDefault().post(ImageHideEvent.create(hideImages));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onContentReady(View contentView, Bundle savedInstanceState) {
        super.onContentReady(contentView, savedInstanceState);
        // initViews creates searchView and finds the recycler views that initRecyclerViews then
        // configures, so the two calls must stay in this order.
        initViews();
        initRecyclerViews();
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Override
    protected void setAllSelected(boolean allSelected) {
        resultAdapter.selectAll(allSelected);
    }

    @Override
    protected List<ImageEntity> getSelectedImages() {
        // Returns a new ArrayList, so a caller that changes it does not change the list returned
        // by the selector.
        return new ArrayList<>(resultAdapter.getImageSelector().getSelected());
    }

    /**
     * The image bar here has no unhide or set-as buttons. The album bar always shows details and
     * has no more button.
     */
    @Override
    protected void bindViews() {
        imageBottomOperation = findViewById(R.id.image_bottom_operation);
        imageBottomOperation.findViewById(R.id.bottom_menu_hide).setOnClickListener(this);
        imageBottomOperation.findViewById(R.id.bottom_menu_unhide).setVisibility(View.GONE);
        imageBottomOperation.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        imageBottomOperation.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        imageBottomOperation.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        imageBottomOperation.findViewById(R.id.bottom_menu_more).setOnClickListener(this);

        albumBottomOperation = findViewById(R.id.album_bottom_operation);
        albumBottomOperation.findViewById(R.id.bottom_album_hide).setOnClickListener(this);
        albumBottomOperation.findViewById(R.id.bottom_album_delete).setOnClickListener(this);
        albumBottomOperation.findViewById(R.id.bottom_album_rename).setOnClickListener(this);
        albumBottomOperation.findViewById(R.id.bottom_album_details).setOnClickListener(this);
        albumBottomOperation.findViewById(R.id.bottom_album_details).setVisibility(View.VISIBLE);
        albumBottomOperation.findViewById(R.id.bottom_album_more).setVisibility(View.GONE);
    }

    /**
     * Gathers time groups, place groups and saved history into one SearchData, which
     * applyBackgroundData casts back.
     */
    @Override
    protected Object prepareBackgroundData() {
        SearchData data = new SearchData();
        data.timeGroups = DataManager.getInstance().getTimeGroups(this);
        data.placeGroups = DataManager.getInstance().getPlaceGroups();
        data.historyTexts = AlbumHelper.getSearchHistory();
        return data;
    }

    @Override
    protected void applyBackgroundData(Object data) {
        SearchData searchData = (SearchData) data;
        // Example: no time groups but two place groups gives true; history alone never makes this
        // true.
        hasResults = !searchData.timeGroups.isEmpty() || !searchData.placeGroups.isEmpty();

        if (searchData.timeGroups.isEmpty()) {
            timeGroup.setVisibility(View.GONE);
        } else {
            timeGroup.setVisibility(View.VISIBLE);
            timeAdapter.setData(searchData.timeGroups);
        }

        if (searchData.placeGroups.isEmpty()) {
            placeGroup.setVisibility(View.GONE);
        } else {
            placeGroup.setVisibility(View.VISIBLE);
            placeAdapter.setData(searchData.placeGroups);
        }

        if (searchData.historyTexts.isEmpty()) {
            historyGroup.setVisibility(View.GONE);
        } else {
            historyGroup.setVisibility(View.VISIBLE);
            showHistory(searchData.historyTexts);
        }

        // The result panel is shown when there is nothing to browse, or when entries exist so that
        // a data refresh does not hide an active search. With an empty library, the result panel
        // appears even before anything is typed.
        if (!hasResults || !searchView.getEntries().isEmpty()) {
            defaultLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            defaultLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onShare() {
        // Passes every result image along with the selector, so the share screen can tell which of
        // them are selected.
        ShareActivity.start(this, resultAdapter.getAllImages(), resultAdapter.getImageSelector());
    }

    /**
     * Leaves whichever selection mode is open; the base class decides when this runs.
     */
    @Override
    protected void refreshData() {
        if (resultAdapter.getImageSelector().isSelectMode()) {
            resultAdapter.exitImageSelection();
        }
        if (resultAdapter.getGroupSelector().isSelecting()) {
            resultAdapter.exitGroupSelection();
        }
    }

    /**
     * Back steps out in this order: image selection, then group selection, then results back to
     * the default panel, then leaving the screen. When hasResults is false, the default panel has
     * nothing to show, so back leaves the screen directly from the results.
     */
    @Override
    public void onBackPressed() {
        if (resultAdapter.getImageSelector().isSelectMode()) {
            resultAdapter.exitImageSelection();
            return;
        } else if (resultAdapter.getGroupSelector().isSelecting()) {
            resultAdapter.exitGroupSelection();
            return;
        }
        if (hasResults && defaultLayout.getVisibility() != View.VISIBLE) {
            // Clears the query and the results before revealing the default panel, so returning
            // does not keep stale matches.
            searchView.setQuery("");
            resultAdapter.clearResult();
            defaultLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A fast click returns before super.onClick, so the base class's handlers are skipped as
        // well.
        if (ClickGuard.isFastClick()) {
            return;
        }
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.history_delete) {
            // When confirmed, saves an empty history, rebuilds the chips from that empty list and
            // hides the history section.
            new ConfirmDialog(this, getString(R.string.delete), getString(R.string.msg_clear_search_history), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> blankList = new ArrayList<>();
                    AlbumHelper.saveSearchHistory(blankList);
                    showHistory(blankList);
                    historyGroup.setVisibility(View.GONE);
                }
            }).show();
        } else if (id == R.id.bottom_album_hide) {
            // Hides every image of the selected albums along with the albums themselves, and
            // leaves album selection once deleteImagesAndGroups reports completion.
            List<GroupEntity> groups = resultAdapter.getGroupSelector().getSelectedGroups();
            if (groups.isEmpty()) {
                ToastUtils.show(this, R.string.selected_bucket);
                return;
            }
            List<ImageEntity> items = DataManager.getInstance().getImages(groups);
            deleteImagesAndGroups(groups, items, new BaseActivity.CompleteCallback() {
                @Override
                public void onComplete() {
                    resultAdapter.exitGroupSelection();
                }
            });
        } else if (id == R.id.bottom_album_delete) {
            List<GroupEntity> groups = resultAdapter.getGroupSelector().getSelectedGroups();
            if (groups.isEmpty()) {
                ToastUtils.show(this, R.string.selected_bucket);
                return;
            }
            List<ImageEntity> items = DataManager.getInstance().getImages(groups);
            // Album selection is left only when deletion reports success; on failure or cancel the
            // selection stays open.
            ImageActions.showDeleteDialog(this, items, new ImageActions.OnFinishListener() {
                @Override
                public void onFinished(boolean success) {
                    if (success) {
                        resultAdapter.exitGroupSelection();
                    }
                }
            });
        } else if (id == R.id.bottom_album_rename) {
            if (resultAdapter.getGroupSelector().getSelectedGroups().isEmpty()) {
                ToastUtils.show(this, R.string.selected_bucket);
                return;
            }
            // Uses the first selected album; the group listener disables rename whenever more than
            // one is selected.
            showRenameDialog((GroupEntity) resultAdapter.getGroupSelector().getSelectedGroups().get(0));
        } else if (id == R.id.bottom_album_details) {
            if (resultAdapter.getGroupSelector().getSelectedGroups().isEmpty()) {
                ToastUtils.show(this, R.string.selected_bucket);
                return;
            }
            DetailAlbumActivity.startAlbumDetail(this, (GroupEntity) resultAdapter.getGroupSelector().getSelectedGroups().get(0), true);
        }
    }

    /**
     * The text field starts with the current bucket name, fully selected, and the keyboard opens.
     * A blank name shows a toast and keeps the dialog open. A successful rename leaves album
     * selection and reruns searchTask so the results show the new name. Any exception thrown by
     * show is printed and swallowed.
     */
    public void showRenameDialog(final GroupEntity groupCard) {
        Dialog dialog = new EditNameDialog(this, 1, new EditNameDialog.FolderNameListener() {
            @Override
            public void onEditTextReady(EditText editText) {
                editText.setText(groupCard.getBucketName());
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtils.showKeyboard(editText, SearchActivity.this);
            }

            @Override
            public void onNameConfirmed(Dialog dialog, String newName) {
                // Trimming makes an input of only spaces count as empty: "   " shows the toast and
                // the dialog stays open.
                if (TextUtils.isEmpty(newName.trim())) {
                    ToastUtils.show(SearchActivity.this, R.string.new_album_name);
                    return;
                }
                if (ImageActions.renameAlbum(groupCard, newName)) {
                    resultAdapter.exitGroupSelection();
                    BackgroundExecutor.getInstance().execute(searchTask);
                }
                // Reached after the rename is tried, so the dialog closes whether or not
                // renameAlbum returned true.
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventBus和搜索回调
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Rebuilds the layout managers so the span counts follow the current AppConfig column
        // values.
        setupLayoutManagers();
    }

    /**
     * These three handlers are the same. Each reloads the default panel, and reruns the search
     * only while entries exist, so an empty search never fills the results.
     */
    @Subscribe
    public void onDataChange(DataChangeEvent change) {
        executeInBackground();
        if (!searchView.getEntries().isEmpty()) {
            BackgroundExecutor.getInstance().execute(searchTask);
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 change) {
        executeInBackground();
        if (!searchView.getEntries().isEmpty()) {
            BackgroundExecutor.getInstance().execute(searchTask);
        }
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent change) {
        executeInBackground();
        if (!searchView.getEntries().isEmpty()) {
            BackgroundExecutor.getInstance().execute(searchTask);
        }
    }

    @Subscribe
    public void onSDLogoChange(SdLogoChangeEvent change) {
        // Does nothing until initRecyclerViews has created the adapter; otherwise it only redraws
        // the existing items.
        if (resultAdapter != null) {
            resultAdapter.refreshItems();
        }
    }

    @Subscribe
    public void onSaveSearchText(SearchTextEvent event) {
        if (searchView == null) {
            return;
        }
        // Saves the search view's current query to history through the same path as a submit.
        onSearchSubmit(searchView.getQuery());
    }

    /**
     * Keeps history ordered newest first, with no repeats. A null or empty query is ignored.
     * Example: [b, a] becomes [a, b] after submitting a, and [c, a, b] after then submitting c. A
     * query not yet in history also reveals the history section.
     */
    @Override
    public void onSearchSubmit(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        List<String> texts = AlbumHelper.getSearchHistory();
        if (!texts.contains(query)) {
            historyGroup.setVisibility(View.VISIBLE);
            historyGroup.updatePreLayout(defaultRootView);
        } else if (texts.contains(query)) {
            texts.remove(query);
        } else {
            return;
        }
        texts.add(0, query);
        AlbumHelper.saveSearchHistory(texts);
        showHistory(texts);
    }

    @Override
    public void onSearchStarted() {
        // Each start queues the same searchTask on the background executor.
        BackgroundExecutor.getInstance().execute(searchTask);
    }

    /**
     * Exits at most one selection mode, image first. Unlike back, it always returns to the default
     * panel, whatever hasResults holds.
     */
    @Override
    public void onSearchClosed() {
        if (resultAdapter.getImageSelector().isSelectMode()) {
            resultAdapter.exitImageSelection();
        } else if (resultAdapter.getGroupSelector().isSelecting()) {
            resultAdapter.exitGroupSelection();
        }
        resultAdapter.clearResult();
        defaultLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * An entry already in the search view is ignored. Otherwise the typed query is saved to
     * history before the recommendation is added as an entry.
     */
    @Override
    public void onRecommendClick(SearchItem entry) {
        ClickGuard.reset(this);
        if (searchView.getEntries().contains(entry)) {
            return;
        }
        onSearchSubmit(searchView.getQuery());
        searchView.addEntry(entry);
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        // Collection is offered or removed depending on whether every selected image is already
        // collected. Set-up-photos is offered only for exactly one item for which containsVideoOrGif is
        // false.
        List<ImageEntity> items = resultAdapter.getImageSelector().getSelected();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.copy_to));
        menuItems.add(MenuItem2.create(R.string.move_to));
        // Collage is left out when containsOnlyVideos is true, so an all-video selection is
        // offered copy, move, collection and exif.
        if (!AlbumHelper.containsOnlyVideos(items)) {
            menuItems.add(MenuItem2.create(R.string.collage));
        }
        menuItems.add(MenuItem2.create(resultAdapter.getImageSelector().isAllCollected() ? R.string.remove_collection : R.string.collection));
        if (items.size() == 1 && !AlbumHelper.containsVideoOrGif(items)) {
            menuItems.add(MenuItem2.create(R.string.set_up_photos));
        }
        menuItems.add(MenuItem2.create(R.string.main_exif));
        return menuItems;
    }

    /**
     * Attached to each history chip in showHistory; it keeps the chip's text for the click.
     */
    class HistoryClickListener implements View.OnClickListener {

        String text;

        HistoryClickListener(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            // Adds the text as an entry and then moves it to the front of history. onSearchSubmit
            // rebuilds the chips, replacing the one that was clicked.
            searchView.addEntry(new SearchItem(0, text));
            onSearchSubmit(text);
        }
    }
}
