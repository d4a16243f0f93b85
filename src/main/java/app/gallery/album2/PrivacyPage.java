/*
 * Keeps three views of one load in step: the folder list, the flat list of pictures in the order
 * shown, and the adapter's rows built from both. loadData reads folders and pictures in the
 * background and sorts or groups them by the view mode saved at that moment. onDataLoaded stores
 * the lists on the page and only then passes the load to the adapter, whose picture selector is
 * given the page's list. Selection is split between a folder selection and a picture selector,
 * which enter and leave select mode together. The page hears app events only while attached, and
 * reloads on each sort, view-mode, move or data change.
 */
package app.gallery.album2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.GridCells;
import app.gallery.album.AlbumHelper;
import app.gallery.album.AlbumSelection;
import app.gallery.album.ImageSelector;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.data.MediaRepository;
import app.gallery.event.ColumnsChangeEvent2;
import app.gallery.event.EventBus;
import app.gallery.event.MoveCompleteEvent;
import app.gallery.event.PrivacyViewAsEvent;
import app.gallery.event.SortChangeEvent;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import photo.view.hd.gallery.R;

/**
 * The unlocked privacy tab of the main screen: the privacy folders (in their folder order), then
 * the hidden pictures in no folder (in the privacy sort order). Viewed as a grid, the folders are
 * cells and the pictures one plain grid; viewed as a list, the folders are rows and the pictures
 * sit under a header per date or per album they came from. A tap opens a folder or the picture's
 * preview; a long press starts selecting, where folders and pictures are picked together.
 */
public class PrivacyPage extends PrivacyBasePage {

    /*
     * No initializers: initSubclassViews runs from the super constructor, before field
     * initializers of this class would run, and they would overwrite what it set.
     */
    private PrivacyAdapter adapter;
    /**
     * The folders as last loaded; select-all picks all of them.
     */
    private List<GroupEntity> groups;
    /**
     * The pictures in display order, with headers left out. Preview indexes and select-all both
     * refer to this list.
     */
    private List<ImageEntity> images;

    public PrivacyPage(BaseGalleryActivity activity) {
        super(activity);
    }

    @Override
    protected void initSubclassViews() {
        // The lists start empty, so the getters and select-all work before the first load ends.
        groups = new ArrayList<>();
        images = new ArrayList<>();
        adapter = new PrivacyAdapter();
        // Starts with the configured column count; onColumnsChange updates it later.
        layoutManager = new GridLayoutManager(activity, AppConfig.imageColumn);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Folder rows and headers span every column, while folder cells and pictures take
                // one. For example, with 4 columns a header takes 4 spans and a picture 1.
                return adapter.isFullRow(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setSlidingSelectLayout(selectLayout);
        adapter.imageSelector.setListener(selectionListener);
        adapter.groupSelection.addListener(mediaListener);
    }

    @Override
    public void onViewAttached(ViewGroup container) {
        super.onViewAttached(container);
        // Registered only while attached, so a detached page gets no events and never reloads from
        // them; onViewDetached undoes this.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetached() {
        EventBus.getDefault().unregister(this);
        super.onViewDetached();
    }

    /** The folders and the loose pictures, read in the background. */
    @Override
    protected Object loadData() {
        PrivacyData data = new PrivacyData();
        data.groups = AlbumHelper.getBucketAlbums();
        data.images = MediaRepository.getInstance().getImages(true);
        // The view mode is read here, together with the data, so the rows and layout built later
        // always match the way the pictures were grouped or sorted.
        data.listView = AppPrefs.getInstance().getPrivacyViewAs() == AppConfig.VIEW_AS_LIST;
        if (data.listView) {
            // List view groups the pictures under headers as the setting asks; grid view only
            // sorts them, in place.
            data.imageGroups = AlbumHelper.groupImagesBySetting(data.images);
        } else {
            AlbumHelper.sortImages(data.images);
        }
        return data;
    }

    @Override
    protected void onDataLoaded(Object result) {
        PrivacyData data = (PrivacyData) result;
        groups = data.groups;
        // the folders the hide flow offers follow the vault
        AlbumHelper.groups = new ArrayList<>(data.groups);
        // The flat list is rebuilt in the same order as the rows. In list view it takes the
        // pictures of each header in turn: headers with 2 and 3 pictures give a list of 5, and
        // index 3 is the second picture of the second header.
        images = new ArrayList<>();
        if (data.listView) {
            for (ImageGroupEntity group : data.imageGroups) {
                images.addAll(group.getImages());
            }
        } else {
            images.addAll(data.images);
        }
        // Must come after the rebuild of images, since setData hands that list to the picture
        // selector.
        adapter.setData(data);
        // Set after the data, so the empty view reflects the new rows.
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    protected void setAllSelected(boolean selectAll) {
        // Clearing passes a new empty list rather than the folder list.
        adapter.groupSelection.setSelectedGroups(selectAll ? groups : new ArrayList<GroupEntity>());
        adapter.imageSelector.setSelected(images, selectAll);
        // One pass with a payload redraws only the check marks of every row.
        adapter.refreshChecks();
    }

    @Override
    protected List<GroupEntity> getGroups() {
        return groups;
    }

    @Override
    protected List<ImageEntity> getImages() {
        return images;
    }

    @Override
    protected AlbumSelection getGroupAdapter() {
        return adapter.groupSelection;
    }

    @Override
    protected ImageSelector getImageAdapter() {
        return adapter.imageSelector;
    }

    /**
     * The pictures picked one by one (not those of the picked folders).
     */
    @Override
    protected List<ImageEntity> getAllImages() {
        return adapter.imageSelector.getSelected();
    }

    /**
     * Everything the selection stands for: the pictures of each picked folder, then the pictures
     * picked one by one.
     */
    @Override
    protected List<ImageEntity> getSelectedImages() {
        List<ImageEntity> list = new ArrayList<>();
        // Each picked folder's pictures are queried by bucket name at the time of the call, one
        // query per folder, so the result follows the storage at that moment rather than the last
        // load.
        for (GroupEntity group : adapter.groupSelection.getSelectedGroups()) {
            list.addAll(MediaRepository.getInstance().queryImagesByBucket(group.getBucketName()));
        }
        list.addAll(adapter.imageSelector.getSelected());
        return list;
    }

    @Override
    protected void enterSelectMode() {
        // Both halves switch together. isSelecting reads only the picture selector, so the two
        // modes must not drift apart.
        adapter.groupSelection.setSelectMode(true);
        adapter.imageSelector.setSelectMode(true);
        adapter.refreshChecks();
    }

    @Override
    protected void exitSelectMode() {
        adapter.groupSelection.setSelectMode(false);
        adapter.imageSelector.setSelectMode(false);
        adapter.refreshChecks();
    }

    @Override
    public void onExitSelection() {
        exitSelectMode();
    }

    @Override
    public boolean isSelecting() {
        // Reads the picture selector alone; here the folder selection always changes mode together
        // with it.
        return adapter.imageSelector.isSelectMode();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to leave select mode; otherwise the host handles it.
        if (!isSelecting()) {
            return false;
        }
        exitSelectMode();
        return true;
    }

    @Subscribe
    public void onSortChange(SortChangeEvent event) {
        reloadData();
    }

    @Subscribe
    public void onViewAsChange(PrivacyViewAsEvent event) {
        reloadData();
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 event) {
        // Only the span count changes; no reload is needed because the rows do not depend on
        // columns. Picture holders made earlier keep the count they received at creation.
        layoutManager.setSpanCount(AppConfig.imageColumn);
    }

    @Subscribe
    public void onMoveComplete(MoveCompleteEvent event) {
        reloadData();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        reloadData();
    }

    /** What one load found. */
    private static class PrivacyData {
        /**
         * The folders, the pictures, their grouped form (filled only in list view, otherwise null)
         * and the mode they were built for.
         */
        List<GroupEntity> groups;
        List<ImageEntity> images;
        List<ImageGroupEntity> imageGroups;
        boolean listView;
    }

    /**
     * The folders, then the loose pictures (under headers when viewed as a list). The folders'
     * selection and the pictures' selection are kept apart and counted together by the page.
     */
    private class PrivacyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Folders have two layouts: cells in grid view and full-width rows in list view.
         */
        private static final int TYPE_FOLDER_CELL = 1;
        private static final int TYPE_FOLDER_ROW = 2;
        private static final int TYPE_HEADER = 3;
        private static final int TYPE_IMAGE = 4;

        /**
         * Folder picks and picture picks live in separate objects; enterSelectMode and
         * exitSelectMode switch both.
         */
        final AlbumSelection groupSelection = new AlbumSelection();
        final ImageSelector imageSelector = new ImageSelector();
        /** One entry per position: a folder, a header title or a picture. */
        private final List<Object> rows = new ArrayList<>();
        /**
         * Copied from the last load, so getItemViewType picks folder cells or folder rows to
         * match.
         */
        private boolean listView;

        void setData(PrivacyData data) {
            listView = data.listView;
            rows.clear();
            // Rows come in this order: folders first, then in list view each header's title
            // followed by its pictures, otherwise just the pictures. For example, 2 folders and
            // one header with 3 pictures give 6 rows, positions 0 to 5.
            rows.addAll(data.groups);
            if (data.listView) {
                for (ImageGroupEntity group : data.imageGroups) {
                    rows.add(group.getTitle());
                    rows.addAll(group.getImages());
                }
            } else {
                rows.addAll(data.images);
            }
            // Uses the page's flat pictures list, which onDataLoaded has already rebuilt for this
            // load.
            imageSelector.setImages(images);
            List<GroupEntity> kept = new ArrayList<>();
            // Folder picks are matched by bucket name, since a reload brings new folder objects,
            // and picks whose folder is gone are dropped. For example, picks A and B with only A
            // left become [A]; the selection is replaced only because the sizes 1 and 2 differ.
            for (GroupEntity group : groupSelection.getSelectedGroups()) {
                if (AlbumHelper.hasBucketName(group.getBucketName(), data.groups)) {
                    kept.add(group);
                }
            }
            if (kept.size() != groupSelection.getSelectedGroups().size()) {
                groupSelection.setSelectedGroups(kept);
            }
            notifyDataSetChanged();
        }

        /** Folder rows and headers fill a whole row of the grid. */
        boolean isFullRow(int position) {
            int type = getItemViewType(position);
            return type == TYPE_FOLDER_ROW || type == TYPE_HEADER;
        }

        void refreshChecks() {
            // The Boolean payload makes onBindViewHolder update only the checks instead of
            // rebinding every row.
            notifyItemRangeChanged(0, getItemCount(), Boolean.TRUE);
        }

        /** A drag over the layout picks or drops the pictures it passes, while selecting. */
        void setSlidingSelectLayout(SlidingSelectLayout layout) {
            layout.setSelectListener(new SlidingSelectLayout.SelectListener() {
                @Override
                public boolean isSelectable(int position) {
                    // Only picture positions inside the rows are selectable, and only while
                    // selecting. Folders, headers and positions past the end are refused, and the
                    // casts below expect a picture position.
                    return imageSelector.isSelectMode() && position < rows.size() && rows.get(position) instanceof ImageEntity;
                }

                @Override
                public boolean isSelected(int position) {
                    return imageSelector.isSelected((ImageEntity) rows.get(position));
                }

                @Override
                public void setSelected(int position, boolean selected) {
                    imageSelector.setSelected((ImageEntity) rows.get(position), selected);
                    // The payload redraws just this cell's check.
                    notifyItemChanged(position, Boolean.TRUE);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object row = rows.get(position);
            if (row instanceof GroupEntity) {
                return listView ? TYPE_FOLDER_ROW : TYPE_FOLDER_CELL;
            }
            // A row that is neither a folder nor a picture is a header title string.
            return row instanceof ImageEntity ? TYPE_IMAGE : TYPE_HEADER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            switch (viewType) {
                case TYPE_FOLDER_CELL:
                    return new FolderHolder(inflater.inflate(R.layout.item_album, parent, false));
                case TYPE_FOLDER_ROW:
                    return new FolderHolder(inflater.inflate(R.layout.item_privacy_folder, parent, false));
                case TYPE_HEADER:
                    return new GridCells.Header(activity, parent);
                default:
                    return new ImageHolder(parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            // The holder type, chosen by getItemViewType, decides the cast, so rows and holders
            // must stay in step.
            if (holder instanceof FolderHolder) {
                ((FolderHolder) holder).bind((GroupEntity) row);
            } else if (holder instanceof ImageHolder) {
                ((ImageHolder) holder).bind((ImageEntity) row);
            } else {
                ((GridCells.Header) holder).titleView.setText((String) row);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind. A payload only updates checks, and
            // headers have none to update.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else if (holder instanceof FolderHolder) {
                ((FolderHolder) holder).updateCheck();
            } else if (holder instanceof ImageHolder) {
                ((ImageHolder) holder).updateCheck();
            }
        }

        class FolderHolder extends GridCells.Album implements View.OnClickListener, View.OnLongClickListener {

            private final ImageView checkView;

            FolderHolder(View view) {
                super(activity, view);
                checkView = view.findViewById(R.id.album_check);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }

            @Override
            public void bind(GroupEntity group) {
                super.bind(group);
                updateCheck();
            }

            void updateCheck() {
                checkView.setVisibility(groupSelection.isSelectMode() ? View.VISIBLE : View.GONE);
                // The picked state is found by bucket name, so it survives reloads that replace
                // the folder objects.
                checkView.setSelected(isPicked());
            }

            private boolean isPicked() {
                return AlbumHelper.hasBucketName(group.getBucketName(), groupSelection.getSelectedGroups());
            }

            @Override
            public void onClick(View v) {
                if (groupSelection.isSelectMode()) {
                    // After the change the list is written back with setSelectedGroups, so the
                    // change goes through the selection whether or not this list is its own.
                    List<GroupEntity> picked = groupSelection.getSelectedGroups();
                    if (isPicked()) {
                        // Walks from the end so that removing an entry does not skip the next one.
                        // Every entry with this bucket name goes: picks [A, B, A'], where A and A'
                        // share a name, leave [B].
                        for (int i = picked.size() - 1; i >= 0; i--) {
                            if (picked.get(i).getBucketName().equals(group.getBucketName())) {
                                picked.remove(i);
                            }
                        }
                    } else {
                        picked.add(group);
                    }
                    groupSelection.setSelectedGroups(picked);
                    updateCheck();
                } else {
                    // Outside select mode a tap opens the folder by its bucket name.
                    AlbumPrivacyActivity.start(activity, group.getBucketName());
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // In select mode a long press is consumed and does nothing. Otherwise it enters
                // select mode for folders and pictures and picks this folder. Returning true keeps
                // the tap from firing as well.
                if (!groupSelection.isSelectMode()) {
                    enterSelectMode();
                    groupSelection.setSelected(group, true);
                    updateCheck();
                }
                return true;
            }
        }

        class ImageHolder extends GridCells.Image {

            ImageHolder(ViewGroup parent) {
                // Takes the span count that is current when the holder is made.
                super(activity, parent, layoutManager.getSpanCount(), imageSelector, true);
            }

            @Override
            protected void open(ImageEntity image) {
                // The index is into the flat pictures list, which leaves out folders and headers,
                // so it differs from the adapter position. With 2 folders and one header, the
                // picture at row 3 is index 0.
                PhotoPreviewActivity.startFromGroup(activity, images, images.indexOf(image), null);
            }

            @Override
            protected boolean startPicking() {
                // A long press on a picture starts select mode for both halves; returning true
                // reports that picking started.
                enterSelectMode();
                return true;
            }
        }
    }
}
