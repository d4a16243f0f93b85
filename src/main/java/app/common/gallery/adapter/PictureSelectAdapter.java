package app.common.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.image.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.ImageSelector;
import photo.view.hd.gallery.R;

/**
 * A grid of titled image groups in which every image can be picked: a tap toggles the image in
 * the shared {@link ImageSelector}, whose listener (the picker screen) then refreshes the grids.
 */
public class PictureSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_IMAGE = 2;
    private static final String PAYLOAD_SELECTION = "selection";

    private final AddSelectPictureActivity activity;
    private final ImageSelector selector;
    /** One entry per row: a group title (String) or an image (ImageEntity). */
    private final List<Object> rows = new ArrayList<>();
    private final List<ImageEntity> images = new ArrayList<>();

    public PictureSelectAdapter(AddSelectPictureActivity activity, ImageSelector selector) {
        this.activity = activity;
        this.selector = selector;
    }

    /**
     * Shows the groups; a group without a title gets no header row.
     */
    public void setData(List<ImageGroupEntity> groups) {
        rows.clear();
        images.clear();
        if (groups != null) {
            for (ImageGroupEntity group : groups) {
                if (group.getTitle() != null) {
                    rows.add(group.getTitle());
                }
                rows.addAll(group.getImages());
                images.addAll(group.getImages());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * All images shown, in grid order.
     */
    public List<ImageEntity> getAllImages() {
        return images;
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < rows.size() && !(rows.get(position) instanceof ImageEntity);
    }

    /**
     * Redraws the check marks from the selector.
     */
    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_IMAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).titleView.setText((String) rows.get(position));
        } else {
            ((ImageHolder) holder).bind((ImageEntity) rows.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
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

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoadHelper.loadImage(activity, image, imageView);
            videoIcon.setVisibility(image.isImage() ? View.GONE : View.VISIBLE);
            updateCheck();
        }

        void updateCheck() {
            checkView.setVisibility(View.VISIBLE);
            checkView.setChecked(selector.isSelected(image));
        }

        @Override
        public void onClick(View v) {
            selector.setSelected(image, !selector.isSelected(image));
            updateCheck();
        }
    }
}
