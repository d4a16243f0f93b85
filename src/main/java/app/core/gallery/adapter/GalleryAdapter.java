package app.core.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.image.ImageLoadHelper;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.ImageSelector;
import photo.view.hd.gallery.R;

/**
 * A grid of image groups: each group is a title row spanning the grid followed by its images.
 * The selection lives in an {@link ImageSelector}; in select mode a tap toggles an image, outside
 * it a tap or a long press enters select mode with that image picked.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_IMAGE = 2;
    private static final String PAYLOAD_SELECTION = "selection";

    private final BaseActivity activity;
    private final ImageSelector selector = new ImageSelector();
    /**
     * One entry per row: a group title (String) or an image (ImageEntity).
     */
    private final List<Object> rows = new ArrayList<>();
    private final List<ImageEntity> allImages = new ArrayList<>();

    public GalleryAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setSlidingSelectLayout(SlidingSelectLayout layout) {
        layout.setSelectListener(new SlidingSelectLayout.SelectListener() {
            @Override
            public boolean isSelectable(int position) {
                return selector.isSelectMode() && !isHeader(position);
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

    public void setGroups(List<ImageGroupEntity> groups) {
        rows.clear();
        allImages.clear();
        for (ImageGroupEntity group : groups) {
            rows.add(group.getTitle());
            rows.addAll(group.getImages());
            allImages.addAll(group.getImages());
        }
        selector.setImages(allImages);
        notifyDataSetChanged();
    }

    public List<ImageEntity> getAllImages() {
        return allImages;
    }

    public int getImageCount() {
        return allImages.size();
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < rows.size() && !(rows.get(position) instanceof ImageEntity);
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
    public void selectAll(boolean select) {
        selector.setSelected(allImages, select);
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    /**
     * Clears the selection, staying in select mode.
     */
    public void cancelSelection() {
        selectAll(false);
    }

    @Override
    public int getItemCount() {
        return rows.size();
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
            if (!selector.isSelectMode()) {
                enterSelectMode();
            }
            selector.setSelected(image, !selector.isSelected(image));
            updateCheck();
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
