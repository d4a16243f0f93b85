/*
 * Lists the photos being joined in a draggable RecyclerView. Each thumbnail is sized from a fixed
 * item width and the photo's aspect ratio, with optional inner padding, and one item can be
 * highlighted as selected. The activity owns the photo list and hands over new lists through
 * addPhotos, setPhotos and updatePhoto, each paired with its own notify call. Drag moves arrive
 * through MovableAdapter and are reported back with onPhotosChanged. Integer payloads let a
 * selection change or an image change redraw only that part of a row.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.resid.DimenIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.entity.PicSewPhoto;

import java.util.ArrayList;
import java.util.List;

public class PicsewAdapter extends MovableAdapter {
    private PicsewActivity activity;
    private ArrayList<PicSewPhoto> photos;
    private int itemSize;
    private boolean padded;
    private int padding;
    /**
     * Starts at -1 from the constructor, meaning no item is highlighted.
     */
    private int selectedPosition;

    public PicsewAdapter(PicsewActivity activity, ArrayList<PicSewPhoto> photos) {
        this.activity = activity;
        this.photos = photos;
        // Item width in pixels, read once from the dimension resource; bind subtracts padding from
        // it.
        itemSize = activity.getResources().getDimensionPixelSize(DimenIds.picsewItemWidth);
        selectedPosition = -1;
    }

    @Override
    public void moveItem(int formPosition, int toPosition) {
        // A move with either index out of range is ignored, leaving both the list and the view
        // unchanged.
        if (formPosition < 0 || formPosition >= getItemCount()
                || toPosition < 0 || toPosition >= getItemCount()) {
            return;
        }
        // Swaps the two entries; any items between them keep their places. The activity is then
        // told of the change with false.
        PicSewPhoto temp = photos.get(formPosition);
        photos.set(formPosition, photos.get(toPosition));
        photos.set(toPosition, temp);
        notifyItemMoved(formPosition, toPosition);
        activity.onPhotosChanged(false);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void refresh() {
        // Runs on drop and rebinds every row, so the highlight and sizes match the new order.
        notifyDataSetChanged();

    }

    public int getPadding() {
        return padding;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((PicsewHolder) holder).bind(photos.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // payload 1: selection changed, payload 2: image changed
            int what = (int) payloads.get(0);
            if (what == 1) {
                ((PicsewHolder) holder).updateSelection();
            } else if (what == 2) {
                ((PicsewHolder) holder).loadImage(photos.get(position));
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ArrayList<PicSewPhoto> getPhotos() {
        return photos;
    }

    public boolean isPadded() {
        return padded;
    }

    public void addPhotos(ArrayList<PicSewPhoto> picSewPhotoList, int insertPosition) {
        // Adopts the activity's list but announces only one insertion at insertPosition. The new
        // list must therefore be the old one with exactly one item added at that index.
        photos = picSewPhotoList;
        notifyItemInserted(insertPosition);
    }

    @Override
    public PicsewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicsewHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.itemPicsew, parent, false));
    }

    public class PicsewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbnail;

        public PicsewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.picsewImage);
            view.setOnClickListener(this);
        }

        public void bind(PicSewPhoto photo) {
            // When padded, padding comes off both sides. Height keeps the photo's aspect ratio,
            // and width and height are swapped for any rotation that is not a multiple of 180,
            // with integer division truncating. Example: itemSize 300, padding 10 and padded, with
            // a 400×200 photo: w is 280; at 0 degrees h is 280*200/400 = 140, and at 90 degrees h
            // is 280*400/200 = 560.
            int w = itemSize - (padded ? padding * 2 : 0);
            int h;
            h = (photo.getRotationDegrees() % 180 == 0)
                    ? w * photo.getPhoto().getHeight() / photo.getPhoto().getWidth()
                    : w * photo.getPhoto().getWidth() / photo.getPhoto().getHeight();

            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.height = h;
            params.width = w;

            loadImage(photo);
            updateSelection();
        }

        /**
         * Compares the stored selectedPosition with this holder's current position. On a match it
         * draws the selected foreground drawable, otherwise it clears the foreground. The cast
         * requires the row's root view to be a FrameLayout.
         */
        void updateSelection() {
            ((FrameLayout) itemView).setForeground(selectedPosition == getAdapterPosition()
                    ? ContextCompat.getDrawable(activity, DrawableIds.selectedForeground) : null);
        }

        public void loadImage(PicSewPhoto photo) {
            // Loads from the photo's real path and applies its transformation. DATA caches only
            // the original source bytes on disk, so each transformed result is rebuilt from them,
            // while the memory cache stays in use.
            Glide.with(activity)
                    .load(photo.getRealPath())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(photo.getTransformation())
                    .into(thumbnail);
        }

        @Override
        public void onClick(View v) {
            activity.onPhotoItemClick(getAdapterPosition());
        }
    }

    public void setPadded(boolean padded) {
        this.padded = padded;
        notifyDataSetChanged();
    }

    public void setPadding(int padding) {
        // Does not redraw. The new value takes effect at the next bind, for example the one
        // triggered by setPadded.
        this.padding = padding;
    }

    /**
     * Only stores the index. The highlight changes only when the affected rows are rebound, for
     * example with payload 1 for the old and new rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setPhotos(ArrayList<PicSewPhoto> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void updatePhoto(ArrayList<PicSewPhoto> picSewPhotos, int position, boolean transformed) {
        this.photos = picSewPhotos;
        if (transformed) {
            // Payload 2 reloads only the image with its transformation and keeps the current size.
            // A plain change instead runs a full bind, which also recomputes the size.
            notifyItemChanged(position, 2);
        } else {
            notifyItemChanged(position);
        }
    }
}
