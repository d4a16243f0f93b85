/*
 * Keeps ImageGridAdapter's grouping and click handling, passing null as its second constructor
 * argument, and changes three things. Long press no longer selects. Header positions span a full
 * grid row. A tap on an image is routed by the type of the host activity. The span lookup is
 * installed when the adapter is attached, so it only takes effect if the RecyclerView already has
 * a GridLayoutManager at that moment.
 */
package lib.app.gallery.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.activity.PickPhotoActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.gallery.adapter.ImageGridAdapter;
import app.gallery.imageops.ImageActions;

/**
 * A grid of titled image groups ({@link ImageGridAdapter} without selection): each group is a
 * header row spanning the grid followed by its images. A tap on an image does what the host
 * screen is for: the cover screen takes it as the album's cover, the pickers hand it back to the
 * app that asked for a picture, any other screen opens the preview of all images shown.
 */
public class GroupAdapter2 extends ImageGridAdapter {

    public GroupAdapter2(BaseActivity activity) {
        super(activity, null);
    }

    /** Header rows take the whole row of the grid they are shown in. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other layout managers keep their default spans. A GridLayoutManager set after attaching
        // never gets this lookup.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with a span count of 4 a header takes 4 spans and each image
                    // takes 1.
                    return isHeader(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    protected boolean selectsOnLongPress() {
        return false;
    }

    @Override
    protected void openPreview(List<ImageEntity> images, int position) {
        // The image is fetched before the host checks, so position must be a valid index into
        // images in every branch.
        ImageEntity image = images.get(position);
        if (activity instanceof SetCoverActivity) {
            ((SetCoverActivity) activity).onCoverSelected(image);
        } else if (activity instanceof PickPhotoActivity || activity instanceof PickImageActivity) {
            ImageActions.returnImageResult(activity, image);
        } else {
            // The fallback passes the whole list and the position, so the preview can page through
            // all shown images.
            super.openPreview(images, position);
        }
    }
}
