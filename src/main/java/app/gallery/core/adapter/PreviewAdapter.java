/*
 * Supplies the pages of a ViewPager2 preview from a shared list of ImageEntity items. Each bound
 * page loads its picture or video frame with Glide, turned by the picture's own rotation minus
 * what EXIF already gives, and shows a play button only for non-images. Every tap goes through the
 * holder's one click listener. The play button hands the page's image view to VideoPlayerManager
 * and opens VideoPlayActivity; any other tap goes to the hosting activity's controls. The
 * RecyclerView the adapter is attached to is kept so getPlayerView can find the page on screen.
 */
package app.gallery.core.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.core.VideoPlayerManager;

import java.io.File;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Pages of the full-screen preview (a ViewPager2): each shows one picture whole, turned as the
 * user turned it, or a video's frame with a play button. A tap on a page shows or hides the
 * preview's controls; the play button plays the video on the player screen.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PageHolder> {
    /**
     * The host: Glide's lifecycle owner, the screen the player is started from and, by its
     * concrete type, the receiver of page taps.
     */
    private final BaseGalleryActivity activity;
    /**
     * Read, not copied: the caller's list decides count and order, and a null list shows no pages.
     */
    private final List<ImageEntity> images;
    /**
     * Set only between attach and detach; getPlayerView returns null outside that span.
     */
    private RecyclerView recyclerView;

    public PreviewAdapter(BaseGalleryActivity activity, List<ImageEntity> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_page, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        holder.bind(images.get(position));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /** The view of the page on screen where its video shows; null when that page is not laid out. */
    public View getPlayerView() {
        if (recyclerView == null) {
            return null;
        }
        // ViewPager2 hosts its pages in an inner RecyclerView, so that view's parent is the pager
        // whose current item is the page on screen.
        ViewParent parent = recyclerView.getParent();
        if (!(parent instanceof ViewPager2)) {
            return null;
        }
        // The holder is null when the current page is not laid out yet, and then so is the result.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(((ViewPager2) parent).getCurrentItem());
        return holder instanceof PageHolder ? ((PageHolder) holder).imageView : null;
    }

    /** Draws the page at position again (for a page that was left, e.g. to show it afresh). */
    public void refreshItem(int position) {
        // Out-of-range positions, including every position of an empty or null list, are ignored
        // rather than notified.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Only the three preview screens react, and the trash screen refreshes its controls instead of
     * toggling them; under any other host a tap does nothing.
     */
    private void onPageTapped() {
        if (activity instanceof PhotoPreviewActivity) {
            ((PhotoPreviewActivity) activity).toggleControls();
        } else if (activity instanceof PhotoPreviewIntentActivity) {
            ((PhotoPreviewIntentActivity) activity).toggleControls();
        } else if (activity instanceof PhotoPreviewTrashActivity) {
            ((PhotoPreviewTrashActivity) activity).refreshControls();
        }
    }

    /**
     * The player gets the page's image view to show the video in, then the player screen is opened
     * over the preview.
     */
    private void playVideo(ImageEntity entity, View playerView) {
        VideoPlayerManager.getInstance().play(playerView, entity, 0);
        VideoPlayActivity.start(activity, true);
    }

    /**
     * How far to turn the decoded picture to show the user's rotation: the image loader already
     * applies the file's EXIF orientation, the entity's rotation counts from the unturned file.
     */
    private static int extraRotation(ImageEntity entity) {
        // Stays 0 when the orientation is normal, flipped or transposed, since only the three
        // plain rotations are matched.
        int exifDegrees = 0;
        try {
            int orientation = new ExifInterface(entity.getPath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                exifDegrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                exifDegrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                exifDegrees = 270;
            }
        } catch (Exception ignored) {
            // Not a file with EXIF data (a video, PNG or GIF): nothing applied by the loader.
        }
        // Shifted into 0..359 even when the difference is negative. A user rotation of 90 on a
        // file with EXIF 270 gives (90 - 270) % 360 = -180, and adding 360 gives 180. Rotation 0
        // with EXIF 90 gives 270.
        return ((entity.getRotation() - exifDegrees) % 360 + 360) % 360;
    }

    /**
     * Holds one page; its entity is replaced on each bind, so a click acts on the item the page
     * shows now.
     */
    class PageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        final View playView;
        private ImageEntity entity;

        PageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.preview_page_image);
            playView = itemView.findViewById(R.id.preview_page_play);
            // One listener serves the page and its play button; onClick tells them apart by the
            // view clicked.
            itemView.setOnClickListener(this);
            playView.setOnClickListener(this);
        }

        void bind(ImageEntity entity) {
            this.entity = entity;
            // Anything that is not an image, such as a video, shows the play button.
            playView.setVisibility(entity.isImage() ? View.GONE : View.VISIBLE);
            // A picture opened from another app keeps its address (content:// or file://) as path.
            String path = entity.getPath();
            // Paths with a scheme are loaded as a Uri and plain paths as a File. Loads are bound
            // to the activity's lifecycle through Glide.with.
            RequestBuilder<?> request = Glide.with(activity).load(path.contains("://") ? Uri.parse(path) : new File(path));
            // Videos are never turned. For a picture, a result of 0 adds no transform, so the
            // plain request is used.
            int rotation = entity.isImage() ? extraRotation(entity) : 0;
            if (rotation != 0) {
                request = request.transform(new Rotate(rotation));
            }
            request.into(imageView);
        }

        @Override
        public void onClick(View v) {
            if (v == playView) {
                // The image view, not the whole page, is the surface handed to the player.
                playVideo(entity, imageView);
            } else {
                onPageTapped();
            }
        }
    }
}
