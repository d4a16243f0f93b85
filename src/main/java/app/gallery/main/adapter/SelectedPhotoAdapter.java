/*
 * Displays the selected photos held by CollageSelectionManager without copying them: count and
 * binding read the manager's list on every call, so the strip follows the manager's current order.
 * The manager reports moves through its order listener, and a row's delete button asks the manager
 * to remove that position.
 */
package app.gallery.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.module.image.ImageLoadHelper;

import app.gallery.album.CollageSelectionManager;
import photo.view.hd.gallery.R;

/**
 * The strip of picked photos in the collage picker, in selection order; dragging reorders it.
 * Each one has a button that takes it out of the selection.
 */
public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedHolder> {

    private final CollageSelectActivity activity;
    private final CollageSelectionManager selectManager;

    public SelectedPhotoAdapter(CollageSelectActivity activity, CollageSelectionManager selectManager) {
        this.activity = activity;
        this.selectManager = selectManager;
        // A drag in the strip reorders the selection; the rows follow without a full rebind, which
        // would drop the drag.
        selectManager.setOrderListener(new CollageSelectionManager.OrderListener() {
            @Override
            public void onSelectionMoved(int from, int to) {
                // from and to are positions in the manager's selected list, which are also adapter
                // positions because rows index that list directly.
                notifyItemMoved(from, to);
            }
        });
    }

    @Override
    public int getItemCount() {
        return selectManager.getSelectedImages().size();
    }

    @Override
    public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedHolder(LayoutInflater.from(activity).inflate(R.layout.item_collage_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedHolder holder, int position) {
        ImageLoadHelper.loadImage(activity, selectManager.getSelectedImages().get(position), holder.imageView);
    }

    class SelectedHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;

        SelectedHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.collage_selected_image);
            // Only the delete button is clickable; the rest of the row has no click listener.
            view.findViewById(R.id.collage_selected_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row tapped is the one at its current position, after any drags.
            selectManager.remove(getAdapterPosition());
        }
    }
}
