package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.image.ImageLoadHelper;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.ImageSelector;
import app.gallery.main.module.data.DataManager;
import photo.view.hd.gallery.R;

/**
 * A grid of image groups: each titled group is a header row spanning the grid followed by its
 * images. The selection lives in an {@link ImageSelector}. Outside select mode a tap opens the
 * preview of the images (of the given album, if any) and a long press enters select mode with
 * that image picked; in select mode a tap, or a drag over the sliding select layout, toggles
 * images.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_IMAGE = 2;
    private static final String PAYLOAD_SELECTION = "selection";

    protected final BaseActivity activity;
    private final GroupEntity group;
    private final ImageSelector selector = new ImageSelector();
    /** One entry per row: a group title (String) or an image (ImageEntity). */
    private final List<Object> rows = new ArrayList<>();
    private final List<ImageEntity> images = new ArrayList<>();

    /**
     * @param group the album whose images are shown, handed to the preview; null when the images
     *              are not one album
     */
    public ImageGridAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
    }

    /**
     * Lets a drag over the layout select or clear the images it passes, in select mode.
     */
    public void setSlidingSelectLayout(SlidingSelectLayout layout) {
        layout.setSelectListener(new SlidingSelectLayout.SelectListener() {
            @Override
            public boolean isSelectable(int position) {
                return selector.isSelectMode() && !isHeader(position) && position < rows.size();
            }

            @Override
            public boolean isSelected(int position) {
                return selector.isSelected((ImageEntity) rows.get(position));
            }

            @Override
            public void setSelected(int position, boolean selected) {
                selector.setSelected((ImageEntity) rows.get(position), selected);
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
        rows.clear();
        images.clear();
        if (groups != null) {
            for (ImageGroupEntity imageGroup : groups) {
                if (imageGroup.getTitle() != null) {
                    rows.add(imageGroup.getTitle());
                }
                rows.addAll(imageGroup.getImages());
                images.addAll(imageGroup.getImages());
            }
        }
        selector.setImages(images);
        notifyDataSetChanged();
    }

    /**
     * Shows the images under a header per day or month taken.
     */
    public void setImages(List<ImageEntity> list) {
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
        return images;
    }

    public boolean isHeader(int position) {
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
        selector.setSelected(images, selected);
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    /**
     * Drops the data and stops reporting to the selection listener; for a screen being closed.
     */
    public void release() {
        selector.setListener(null);
        rows.clear();
        images.clear();
        notifyDataSetChanged();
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
        return row instanceof ImageEntity ? ((ImageEntity) row).getPath().hashCode() : -1 - position;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_gallery_header, parent, false));
        }
        View view = inflater.inflate(R.layout.item_gallery_image, parent, false);
        RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
        if (manager instanceof GridLayoutManager && parent.getWidth() > 0) {
            // Square cells: as tall as one column is wide.
            view.getLayoutParams().height = parent.getWidth() / ((GridLayoutManager) manager).getSpanCount();
        }
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).titleView.setText((String) rows.get(position));
        } else {
            ((ImageHolder) holder).bind((ImageEntity) rows.get(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty() && holder instanceof ImageHolder) {
            ((ImageHolder) holder).updateCheck();
        } else {
            onBindViewHolder(holder, position);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {

        final TextView titleView;

        HeaderHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.gallery_header_title);
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final ImageView imageView;
        private final ImageView videoIcon;
        private final CheckBox checkView;
        private ImageEntity image;

        ImageHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.gallery_image);
            videoIcon = view.findViewById(R.id.gallery_image_video);
            checkView = view.findViewById(R.id.gallery_image_check);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoadHelper.loadImage(activity, image, imageView);
            videoIcon.setVisibility(image.isImage() ? View.GONE : View.VISIBLE);
            updateCheck();
        }

        void updateCheck() {
            checkView.setVisibility(selector.isSelectMode() ? View.VISIBLE : View.GONE);
            checkView.setChecked(selector.isSelected(image));
        }

        @Override
        public void onClick(View v) {
            if (selector.isSelectMode()) {
                selector.setSelected(image, !selector.isSelected(image));
                updateCheck();
            } else {
                openPreview(images, images.indexOf(image));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!selector.isSelectMode()) {
                enterSelectMode();
                selector.setSelected(image, true);
                updateCheck();
            }
            return true;
        }
    }
}
