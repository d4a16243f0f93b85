/*
 * Flattens groups of images into one row list for a RecyclerView, putting a title row before each
 * titled group. A second list holds only the images, for selection and preview. setData rebuilds
 * both lists, gives the images to the selector when the grid owns it, and redraws everything.
 * Selection changes reach rows as a payload, so only checks are redrawn. Picture cells come from
 * the inner ImageHolder, which reads the picking state and opens previews through the adapter's
 * overridable hooks.
 */
package app.gallery.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.ImageSelector;
import app.gallery.main.module.data.DataManager;

/**
 * A grid of image groups: each titled group is a header row spanning the grid followed by its
 * images. The selection lives in an {@link ImageSelector}. Outside select mode a tap opens the
 * preview of the images (of the given album, if any) and a long press enters select mode with
 * that image picked; in select mode a tap, or a drag over the sliding select layout, toggles
 * images.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType chooses between these two view types by isHeader.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_IMAGE = 2;
    /**
     * Any non-empty payload makes onBindViewHolder refresh only a picture cell's check.
     */
    protected static final String PAYLOAD_SELECTION = "selection";

    protected final BaseActivity activity;
    private final GroupEntity group;
    private final ImageSelector selector;
    /** Whether the selector is shared with other grids and spans more than this grid's images. */
    private final boolean sharedSelector;
    /** One entry per row: a group title (String) or an image (ImageEntity). */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Holds the images in row order, so once a header comes before an image, its index here
     * differs from its row position.
     */
    private final List<ImageEntity> images = new ArrayList<>();

    /**
     * @param group the album whose images are shown, handed to the preview; null when the images
     *              are not one album
     */
    public ImageGridAdapter(BaseActivity activity, GroupEntity group) {
        this(activity, group, null);
    }

    /**
     * @param selector a selector shared with other grids (the grid then leaves the images it spans
     *                 to its owner); null for one of the grid's own
     */
    protected ImageGridAdapter(BaseActivity activity, GroupEntity group, ImageSelector selector) {
        this.activity = activity;
        this.group = group;
        // Ownership is fixed here: with a shared selector, setData never calls setImages and
        // leaves the selector's image list to its owner.
        this.sharedSelector = selector != null;
        this.selector = selector != null ? selector : new ImageSelector();
    }

    /**
     * Lets a drag over the layout select or clear the images it passes, in select mode.
     */
    public void setSlidingSelectLayout(SlidingSelectLayout layout) {
        layout.setSelectListener(new SlidingSelectLayout.SelectListener() {
            @Override
            public boolean isSelectable(int position) {
                // Headers can't be selected, and the bound keeps a drag past the last row from
                // reading outside the list.
                return selector.isSelectMode() && !isHeader(position) && position < rows.size();
            }

            @Override
            public boolean isSelected(int position) {
                return selector.isSelected((ImageEntity) rows.get(position));
            }

            @Override
            public void setSelected(int position, boolean selected) {
                selector.setSelected((ImageEntity) rows.get(position), selected);
                // Through the payload path, only this row's check is redrawn.
                notifyItemChanged(position, PAYLOAD_SELECTION);
            }
        });
    }

    public ImageSelector getSelector() {
        return selector;
    }

    /**
     * Shows the groups; a group without a title gets no header row.
     */
    public void setData(List<ImageGroupEntity> groups) {
        // Both lists are cleared even when groups is null, so null shows an empty grid.
        rows.clear();
        images.clear();
        if (groups != null) {
            for (ImageGroupEntity imageGroup : groups) {
                // A group with a null title gets no header, so its images follow the previous
                // group's directly.
                if (imageGroup.getTitle() != null) {
                    rows.add(imageGroup.getTitle());
                }
                rows.addAll(imageGroup.getImages());
                images.addAll(imageGroup.getImages());
            }
        }
        if (!sharedSelector) {
            // ImageSelector.setImages also drops any selected image that is no longer shown.
            selector.setImages(images);
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the images under a header per day or month taken.
     */
    public void setImages(List<ImageEntity> list) {
        // A null list is grouped as an empty one, so the grid ends empty instead of failing.
        setData(DataManager.groupByDate(list == null ? new ArrayList<ImageEntity>() : list));
    }

    /**
     * The number of images shown (header rows not counted).
     */
    public int getImageCount() {
        return images.size();
    }

    /**
     * All images shown, in grid order.
     */
    public List<ImageEntity> getImages() {
        // This is the live list, not a copy, and it changes on the next setData or release.
        return images;
    }

    public boolean isHeader(int position) {
        // Out-of-range positions are not headers; any row that is not an ImageEntity is a title
        // row.
        return position >= 0 && position < rows.size() && !(rows.get(position) instanceof ImageEntity);
    }

    /**
     * Redraws every row from the data already held.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        selector.setSelectMode(true);
        // Every row is notified; header rows have no check, so they fall through to a full bind.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    public void exitSelectMode() {
        selector.setSelectMode(false);
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    /**
     * Selects or clears every image, staying in select mode.
     */
    public void setAllSelected(boolean selected) {
        // Only this grid's images are affected, even when the selector is shared, and at most one
        // count report follows.
        selector.setSelected(images, selected);
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    /**
     * Drops the data and stops reporting to the selection listener; for a screen being closed.
     */
    public void release() {
        // The listener is dropped first so that clearing the data reports nothing more.
        selector.setListener(null);
        rows.clear();
        images.clear();
        notifyDataSetChanged();
    }

    /**
     * Whether a tap picks images and their checks show: in select mode.
     */
    protected boolean isPicking() {
        return selector.isSelectMode();
    }

    /**
     * Whether a long press enters select mode.
     */
    protected boolean selectsOnLongPress() {
        return true;
    }

    /**
     * Opens the preview of the images at position, with the album the grid shows.
     */
    protected void openPreview(List<ImageEntity> images, int position) {
        PhotoPreviewActivity.startFromGroup(activity, images, position, group);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        Object row = rows.get(position);
        // Images use the hash of their path, and headers get negative ids from their position: row
        // 0 gets -1 and row 3 gets -4, so no two headers share an id.
        return row instanceof ImageEntity ? ((ImageEntity) row).getPath().hashCode() : -1 - position;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new GridCells.Header(activity, parent);
        }
        return new ImageHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridCells.Header) {
            ((GridCells.Header) holder).titleView.setText((String) rows.get(position));
        } else {
            ((ImageHolder) holder).bind((ImageEntity) rows.get(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A payload bind of a picture cell updates only the check and skips the thumbnail load;
        // header rows and binds without a payload get the full bind.
        if (!payloads.isEmpty() && holder instanceof ImageHolder) {
            ((ImageHolder) holder).updateCheck();
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /** A picture cell that picks through the grid's selector and opens through {@link #openPreview}. */
    class ImageHolder extends GridCells.Image {

        ImageHolder(ViewGroup parent) {
            // selectsOnLongPress is read once, when the cell is created, to decide whether it
            // listens for long presses.
            super(activity, parent, gridColumns(parent), selector, selectsOnLongPress());
        }

        @Override
        protected boolean isPicking() {
            return ImageGridAdapter.this.isPicking();
        }

        @Override
        protected void open(ImageEntity image) {
            // The index is taken in the image list, not in the rows: with rows [title, a, b,
            // title, c], tapping c opens the preview at 2, not at row 4.
            openPreview(images, images.indexOf(image));
        }

        @Override
        protected boolean startPicking() {
            // Entering select mode clears the selection and redraws all checks; the cell then
            // picks its own image.
            enterSelectMode();
            return true;
        }
    }
}
