/*
 * Shows each photo in a square custom view of itemSize pixels, drawing the photo's transformed
 * bitmap over an optional background made from the same image. All views share one FitController.
 * When it is disabled, a background is loaded through EffectTransform using the controller's
 * progress value; when it is enabled, the background is cleared. The three refresh methods rebind
 * every row with a string payload, so only the bitmap, the background or the view refresh is
 * redone. Each holder keeps its latest load target so that late results from earlier loads are
 * dropped.
 */
package photoeditor.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prisario.photoeditor.activity.SolnoRoActivity;
import com.prisario.photoeditor.entity.SolnoRoPhoto;
import app.texture.EffectTransform;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.solnoro.FitController;
import com.prisario.photoeditor.view.solnoro.SolnoRoView;

import java.util.List;

public class SolnoRoAdapter extends RecyclerView.Adapter<SolnoRoAdapter.SolnoRoHolder> {
    private SolnoRoActivity activity;
    private List<SolnoRoPhoto> photos;
    private FitController fitController;
    private int itemSize;

    public SolnoRoAdapter(SolnoRoActivity activity, FitController fitController, int itemSize) {
        this.activity = activity;
        this.fitController = fitController;
        this.itemSize = itemSize;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }


    public void refreshBackground() {
        // The payload names the part to redo. The holder reads the controller's current state when
        // it reloads, so call this after changing that state.
        notifyItemRangeChanged(0, getItemCount(), "background");
    }

    public void refreshBitmap() {
        notifyItemRangeChanged(0, getItemCount(), "bitmap");
    }

    public void refreshScale() {
        notifyItemRangeChanged(0, getItemCount(), "scale");
    }

    @Override
    public void onBindViewHolder(SolnoRoHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(SolnoRoHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Checked in this order, so when RecyclerView merges several payloads only the first
            // match runs: bitmap takes priority over background, and background over scale.
            if (payloads.contains("bitmap")) {
                holder.showTransformed();
            } else if (payloads.contains("background")) {
                holder.loadBitmap();
            } else if (payloads.contains("scale")) {
                holder.refreshView();
            }
        }
    }

    @Override
    public SolnoRoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SolnoRoView view = new SolnoRoView(parent.getContext());
        // Built in code rather than inflated, with the fixed square size passed to the
        // constructor.
        view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        view.setFitController(fitController);
        return new SolnoRoHolder(view);
    }

    public void setPhotos(List<SolnoRoPhoto> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    class SolnoRoHolder extends RecyclerView.ViewHolder {
        private SolnoRoPhoto photo;
        private SimpleTarget<Bitmap> backgroundTarget;

        public SolnoRoHolder(View view) {
            super(view);
        }

        public void bind(int position) {
            // Stores the photo so that later payload updates, which get only a position, work on
            // the same item.
            photo = photos.get(position);
            showTransformed();
            loadBitmap();
        }

        public void loadBitmap() {
            if (!fitController.isEnabled()) {
                int size = fitController.getProgress();

                // Creates a new target for each load. The identity check drops a result if the
                // holder has since started another load or cleared it, so a recycled view does not
                // show an older photo's background.
                backgroundTarget = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (backgroundTarget != this) {
                            return;
                        }
                        ((SolnoRoView) itemView).setBackgroundBitmap(resource);
                        ((SolnoRoView) itemView).refresh();
                    }
                };
                ImageLoader.loadImageToTarget(activity, new EffectTransform(size), photo.getRealPath(), backgroundTarget);

            } else {
                // Setting the target to null makes any load still in flight discard its result.
                backgroundTarget = null;
                ((SolnoRoView) itemView).setBackgroundBitmap(null);
                ((SolnoRoView) itemView).refresh();
            }
        }

        public void showTransformed() {
            ((SolnoRoView) itemView).setPhotoBitmap(photo.getTransformBitmap());
            ((SolnoRoView) itemView).refresh();
        }

        public void refreshView() {
            ((SolnoRoView) itemView).refresh();
        }
    }
}
