/*
 * Shows the collage picker's photos as a grid whose cells ask CollageSelectionManager how often
 * each photo is picked. Taps and long presses go to CollageSelectActivity, which changes the
 * selection or opens the preview. refreshSelection sends a payload so only the badges are redrawn
 * and the thumbnails are not loaded again.
 */
package app.gallery.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.image.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.CollageSelectionManager;
import photo.view.hd.gallery.R;

/**
 * The photo grid of the collage picker. A tap picks the photo, a long press previews it; each
 * cell's badge shows how many times the photo is in the selection.
 */
public class PhotoSelectAdapter extends RecyclerView.Adapter<PhotoSelectAdapter.PhotoHolder> {

    /**
     * Any non-empty payload list is treated as a badge update; the value itself is not read.
     */
    private static final String PAYLOAD_SELECTION = "selection";

    private final CollageSelectActivity activity;
    private final CollageSelectionManager selectManager;
    private List<ImageEntity> images = new ArrayList<>();

    public PhotoSelectAdapter(CollageSelectActivity activity, CollageSelectionManager selectManager) {
        this.activity = activity;
        this.selectManager = selectManager;
    }

    public void setImages(List<ImageEntity> images) {
        this.images = images != null ? images : new ArrayList<ImageEntity>();
        notifyDataSetChanged();
    }

    /**
     * Redraws only the badges, without reloading the thumbnails.
     */
    public void refreshSelection() {
        // Marks every row changed with a payload, which routes binding to the three-argument
        // onBindViewHolder.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_collage_photo, parent, false);
        RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
        // Before the RecyclerView has been laid out its width is 0 and the height from the layout
        // file is kept. At 1080 px width and 4 columns a cell is 270 px tall.
        if (manager instanceof GridLayoutManager && parent.getWidth() > 0) {
            // Square cells: as tall as one column is wide.
            view.getLayoutParams().height = parent.getWidth() / ((GridLayoutManager) manager).getSpanCount();
        }
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        holder.bind(images.get(position));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position, List<Object> payloads) {
        // An empty list means a full bind is asked for, thumbnail included.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.updateBadge();
        }
    }

    class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final ImageView imageView;
        private final TextView countView;
        private ImageEntity image;

        PhotoHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.collage_photo_image);
            countView = view.findViewById(R.id.collage_photo_count);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoadHelper.loadImage(activity, image, imageView);
            updateBadge();
        }

        void updateBadge() {
            // The count can exceed 1 because the same photo can be picked several times; the badge
            // hides at 0.
            int count = selectManager.getCount(image);
            countView.setText(String.valueOf(count));
            countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            activity.selectImage(image);
        }

        @Override
        public boolean onLongClick(View v) {
            // The whole current list goes with the tapped position, so the preview can page
            // through the grid's photos.
            activity.showPreview(images, getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
