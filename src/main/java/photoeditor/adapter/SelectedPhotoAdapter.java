/*
 * Shows the photos in a shared PhotoSelection as a strip of thumbnails, each with a delete button.
 * The adapter holds the selection's own list rather than a copy, so its count and bindings reflect
 * the selection's current contents. It posts no notify calls of its own, so redrawing after a
 * change is left to the caller. Holders also expose a scale-and-fade effect through
 * AnimatableHolder, for the touch callback to start and stop.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.recycler.ItemTouchCallback.AnimatableHolder;

import java.util.List;

public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedHolder> {

    private PhotoSelectActivity activity;
    private PhotoSelection selection;
    private List<Photo> photos;

    public SelectedPhotoAdapter(PhotoSelectActivity activity, PhotoSelection selection) {
        this.activity = activity;
        this.selection = selection;
        // Keeps the live list from getPhotos. setPhotos and clear in PhotoSelection change that
        // same list in place, so this reference stays current.
        photos = selection.getPhotos();
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public void onBindViewHolder(final SelectedHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.itemSelectedPhoto, parent, false));
    }

    class SelectedHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AnimatableHolder {

        private ImageView thumbnail;

        public SelectedHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.photoImage);
            view.findViewById(ViewIds.deleteButton).setOnClickListener(this);
        }

        @Override
        public void playAnimation() {
            AnimationSet as = new AnimationSet(true);
            // Grows the item to 110% around its centre and fades it to 80% opacity over 200 ms.
            // fillAfter holds that look until stopAnimation clears it.
            ScaleAnimation sca = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                    AnimationSet.RELATIVE_TO_SELF, 0.5f,
                    AnimationSet.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation aa = new AlphaAnimation(1f, 0.8f);
            as.addAnimation(sca);
            as.addAnimation(aa);
            as.setDuration(200);
            as.setFillAfter(true);
            itemView.startAnimation(as);
        }

        @Override
        public void stopAnimation() {
            itemView.clearAnimation();
        }

        public void bind(int position) {
            ImageLoader.loadPhotoGrid(activity, photos.get(position), thumbnail);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // A holder that is being removed or not yet laid out has no position, and removeAt(-1)
            // would throw.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Changes the shared list directly; the selection's listener then receives the new
            // count.
            selection.removeAt(pos);
        }
    }
}
