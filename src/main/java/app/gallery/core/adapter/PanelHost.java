/*
 * Builds a flat row list from a search result, with a header row before each non-empty section,
 * and binds each row by its kind. Albums and images each keep their own selection state:
 * GroupSelector for albums and an ImageSelector for images. The holders keep only one of the two
 * active at a time. A change of mode, or of many checks at once, is drawn through a selection
 * payload, so rows redraw their checks without a full rebind. Listeners added to GroupSelector
 * hear of mode and count changes.
 */
package app.gallery.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gallery.adapter.GridCells;
import app.gallery.album.ImageSelector;
import app.gallery.core.data.event.SearchTextEvent;
import app.gallery.core.helper.select.AlbumListListener;
import app.gallery.event.EventBus;
import app.gallery.imageops.AppConfig;
import app.gallery.main.module.data.DataManager;
import photo.view.hd.gallery.R;

/**
 * The search results: the matching albums under an "albums" header, then the matching pictures
 * and videos under a "photos" header. Albums and images are selected apart: a long press starts
 * selecting that kind ({@link #getGroupSelector()} or {@link #getImageSelector()}), after which a
 * tap toggles an item of the same kind. Outside select mode a tap opens the album's pictures or
 * the picture in the preview, and the search keeps its query in the history.
 */
public class PanelHost extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_IMAGE = 2;
    /**
     * Payload for redraws that touch only the check marks.
     */
    private static final String PAYLOAD_SELECTION = "selection";

    private final BaseActivity activity;
    /**
     * The album entry handed to the preview when an image is opened.
     */
    private final GroupEntity searchGroup;
    private final ImageSelector imageSelector = new ImageSelector();
    private final GroupSelector groupSelector = new GroupSelector();
    /** One entry per row: a header (Integer, its title), a GroupEntity or an ImageEntity. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Both lists start empty, so counts and copies work before the first result.
     */
    private List<ImageEntity> images = Collections.emptyList();
    private List<GroupEntity> groups = Collections.emptyList();

    public PanelHost(BaseActivity activity, GroupEntity searchGroup) {
        this.activity = activity;
        this.searchGroup = searchGroup;
    }

    /**
     * Lets a drag over the grid select images while images are being selected.
     */
    public void bindSlidingLayout(SlidingSelectLayout layout) {
        layout.setSelectListener(new SlidingSelectLayout.SelectListener() {
            @Override
            public boolean isSelectable(int position) {
                return imageSelector.isSelectMode() && getItemViewType(position) == TYPE_IMAGE;
            }

            @Override
            public boolean isSelected(int position) {
                return imageSelector.isSelected((ImageEntity) rows.get(position));
            }

            @Override
            public void setSelected(int position, boolean selected) {
                imageSelector.setSelected((ImageEntity) rows.get(position), selected);
                notifyItemChanged(position, PAYLOAD_SELECTION);
            }
        });
    }

    public ImageSelector getImageSelector() {
        return imageSelector;
    }

    public GroupSelector getGroupSelector() {
        return groupSelector;
    }

    /**
     * Shows a new result. Selected items that are no longer in it stop being selected.
     */
    public void setSearchResult(List<ImageEntity> images, List<GroupEntity> groups) {
        // Copies the lists, so later changes by the caller do not alter the rows; null becomes an
        // empty list.
        this.images = images == null ? new ArrayList<ImageEntity>() : new ArrayList<>(images);
        this.groups = groups == null ? new ArrayList<GroupEntity>() : new ArrayList<>(groups);
        rows.clear();
        // A header goes in only for a non-empty section. For example, 2 albums and 3 images give 7
        // rows (header, 2 albums, header, 3 images), with the headers at positions 0 and 3.
        if (!this.groups.isEmpty()) {
            // Headers are stored as string resource ids and bound with setText(int).
            rows.add(R.string.albums);
            rows.addAll(this.groups);
        }
        if (!this.images.isEmpty()) {
            rows.add(R.string.search_photo);
            rows.addAll(this.images);
        }
        // The selectors are trimmed to the new result, and album picks no longer found are dropped
        // by equals.
        imageSelector.setImages(this.images);
        groupSelector.retain(this.groups);
        notifyDataSetChanged();
    }

    public void clearResult() {
        setSearchResult(null, null);
    }

    /** The images of the result (a copy). */
    public List<ImageEntity> getAllImages() {
        return new ArrayList<>(images);
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public int getImageCount() {
        return images.size();
    }

    public int getGroupCount() {
        return groups.size();
    }

    public boolean isHeader(int position) {
        return getItemViewType(position) == TYPE_HEADER;
    }

    public boolean isGroupItem(int position) {
        return getItemViewType(position) == TYPE_GROUP;
    }

    /**
     * Selects or clears every item of the kind being selected.
     */
    public void selectAll(boolean select) {
        // Only the kind in select mode changes. With neither selecting, the checks are only
        // redrawn.
        if (imageSelector.isSelectMode()) {
            imageSelector.setSelected(images, select);
        } else if (groupSelector.isSelecting()) {
            groupSelector.setSelected(select ? groups : new ArrayList<GroupEntity>());
        }
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    public void exitImageSelection() {
        imageSelector.setSelectMode(false);
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    public void exitGroupSelection() {
        groupSelector.setSelecting(false);
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions count as headers, so a drag past the last row is never
        // selectable.
        Object row = position >= 0 && position < rows.size() ? rows.get(position) : null;
        if (row instanceof GroupEntity) {
            return TYPE_GROUP;
        }
        return row instanceof ImageEntity ? TYPE_IMAGE : TYPE_HEADER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new GridCells.Header(activity, parent);
        }
        if (viewType == TYPE_GROUP) {
            return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_group_card, parent, false));
        }
        return new ImageHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof GridCells.Header) {
            ((GridCells.Header) holder).titleView.setText((Integer) row);
        } else if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).bind((GroupEntity) row);
        } else {
            ((ImageHolder) holder).bind((ImageEntity) row);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Headers are always rebound in full, since they have no check to update. Other rows with
        // a payload update only their check.
        if (payloads.isEmpty() || holder instanceof GridCells.Header) {
            onBindViewHolder(holder, position);
        } else if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).updateCheck();
        } else {
            ((ImageHolder) holder).updateCheck();
        }
    }

    /**
     * The album selection of the results.
     */
    public class GroupSelector {

        private final List<GroupEntity> selected = new ArrayList<>();
        private final List<AlbumListListener> listeners = new ArrayList<>();
        /**
         * Whether albums are being selected; kept apart from the image selector's mode.
         */
        private boolean selecting;

        public void addListener(AlbumListListener listener) {
            listeners.add(listener);
        }

        /** The selected albums in the order they were picked. */
        public List<GroupEntity> getSelectedGroups() {
            // A copy, so callers cannot change the selection through it.
            return new ArrayList<>(selected);
        }

        public boolean isSelecting() {
            return selecting;
        }

        boolean isSelected(GroupEntity group) {
            // Compares with equals, as retain and toggle do.
            return selected.contains(group);
        }

        void setSelecting(boolean selecting) {
            // Setting the same mode again is ignored. A real change clears the picks and tells
            // every listener the new mode, without a count event.
            if (this.selecting == selecting) {
                return;
            }
            this.selecting = selecting;
            selected.clear();
            for (AlbumListListener listener : listeners) {
                listener.onSelectModeChanged(selecting);
            }
        }

        void toggle(GroupEntity group) {
            // remove reports whether the album was picked, so one call decides: a picked album is
            // removed and any other is appended.
            if (!selected.remove(group)) {
                selected.add(group);
            }
            notifyCount();
        }

        void setSelected(List<GroupEntity> list) {
            selected.clear();
            selected.addAll(list);
            notifyCount();
        }

        void retain(List<GroupEntity> list) {
            // Listeners hear a count only when some pick was removed.
            if (selected.retainAll(list)) {
                notifyCount();
            }
        }

        private void notifyCount() {
            for (AlbumListListener listener : listeners) {
                listener.onSelectCountChanged(selected.size());
            }
        }
    }

    class GroupHolder extends GridCells.Album implements View.OnClickListener, View.OnLongClickListener {

        private final CheckBox checkView;

        GroupHolder(View view) {
            super(activity, view, R.id.collage_group_cover, R.id.collage_group_name, R.id.collage_group_count);
            checkView = view.findViewById(R.id.group_card_check);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void bind(GroupEntity group) {
            super.bind(group);
            updateCheck();
        }

        void updateCheck() {
            // The check shows only while albums are being selected, so it stays hidden during
            // image selection.
            checkView.setVisibility(groupSelector.isSelecting() ? View.VISIBLE : View.GONE);
            checkView.setChecked(groupSelector.isSelected(group));
        }

        @Override
        public void onClick(View v) {
            // In album select mode a tap toggles the album; during image selection a tap on an
            // album does nothing.
            if (groupSelector.isSelecting()) {
                groupSelector.toggle(group);
                updateCheck();
            } else if (!imageSelector.isSelectMode()) {
                EventBus.getInstance().post(SearchTextEvent.create());
                List<GroupEntity> list = new ArrayList<>();
                list.add(group);
                // Opens the preview on this album's images, starting from the first, with the
                // album passed along.
                PhotoPreviewActivity.startFromGroup(activity, DataManager.getInstance().getImages(list), 0, group);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Starts album selection only when no selection is running. The mode is set first,
            // which clears the picks and redraws the checks; then the toggle adds this album, so
            // listeners see a count of 1.
            if (!groupSelector.isSelecting() && !imageSelector.isSelectMode()) {
                groupSelector.setSelecting(true);
                notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
                groupSelector.toggle(group);
            }
            return true;
        }
    }

    class ImageHolder extends GridCells.Image {

        ImageHolder(ViewGroup parent) {
            // The column count comes from the config at creation, not from a layout manager.
            super(activity, parent, AppConfig.imageColumn, imageSelector, true);
        }

        @Override
        protected void open(ImageEntity image) {
            // While albums are being selected, a tap on an image is ignored.
            if (!groupSelector.isSelecting()) {
                EventBus.getInstance().post(SearchTextEvent.create());
                // The index is into the images list, not the rows: with 2 albums, the first image
                // sits at row 4 and opens at index 0.
                PhotoPreviewActivity.startFromGroup(activity, images, images.indexOf(image), searchGroup);
            }
        }

        @Override
        protected boolean startPicking() {
            // Refused during album selection, so the two kinds are never selected at once.
            if (groupSelector.isSelecting()) {
                return false;
            }
            // Turns on image select mode and redraws every row's check; returning true reports
            // that picking started.
            imageSelector.setSelectMode(true);
            notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
            return true;
        }
    }
}
