/*
 * Shows a grid of photos to pick from, each with a badge giving how many times that photo appears
 * in a shared PhotoSelection. A tap passes the photo to the activity, and a long press opens a
 * preview of the whole list starting at that index. When the selection changes, refreshChecks
 * rebinds every row with a payload, so only the badges are redrawn and the thumbnails are not
 * reloaded.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.ImageLoader;

import java.util.List;

public class PhotoSelectAdapter extends RecyclerView.Adapter<PhotoSelectAdapter.PhotoHolder> {
    private PhotoSelectActivity activity;
    private PhotoSelection selection;
    private List<Photo> photos;

    public PhotoSelectAdapter(PhotoSelectActivity activity, PhotoSelection selection) {
        this.activity = activity;
        this.selection = selection;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public void refreshChecks() {
        // Any non-empty payload makes onBindViewHolder skip the full bind; the "check" string
        // itself is never inspected.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        holder.bind(photos.get(position));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // An empty payload list means a full rebind. The base implementation forwards it to
            // the two-argument onBindViewHolder, which reloads the thumbnail.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateBadge();
        }
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.itemPhotoSelect, parent, false));
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ImageView thumbnail;
        private TextView countBadge;
        private Photo photo;

        public PhotoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.photoImage);
            countBadge = view.findViewById(ViewIds.photoCount);
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
        }

        public void bind(Photo photo) {
            this.photo = photo;
            ImageLoader.loadPhotoGrid(activity, photo, thumbnail);
            updateBadge();
        }

        public void updateBadge() {
            // Counts matches by path, so a photo added twice shows 2. A count of zero hides the
            // badge with GONE, so it takes no space. On a payload update this uses the photo
            // stored by the last bind.
            int count = selection.countOf(photo);
            countBadge.setText(String.valueOf(count));
            countBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            activity.onPhotoClick(photos.get(getAdapterPosition()));
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the click listener does not also fire.
            activity.previewPhotos(photos,getAdapterPosition());
            return true;
        }


    }
}
