package lib.app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.activity.PickPhotoActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.image.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

import app.gallery.imageops.ImageActions;
import photo.view.hd.gallery.R;

/**
 * A grid of titled image groups: each group is a header row spanning the grid followed by its
 * images. A tap on an image does what the host screen is for: the cover screen takes it as the
 * album's cover, the pickers hand it back to the app that asked for a picture, any other screen
 * opens the preview of all images shown.
 */
public class GroupAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_IMAGE = 2;

    private final BaseActivity activity;
    /** One entry per row: a group title (String) or an image (ImageEntity). */
    private final List<Object> rows = new ArrayList<>();
    private final List<ImageEntity> images = new ArrayList<>();

    public GroupAdapter2(BaseActivity activity) {
        this.activity = activity;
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

    public boolean isHeader(int position) {
        return position >= 0 && position < rows.size() && !(rows.get(position) instanceof ImageEntity);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_IMAGE;
    }

    /** Header rows take the whole row of the grid they are shown in. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeader(position) ? grid.getSpanCount() : 1;
                }
            });
        }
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
        private ImageEntity image;

        ImageHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.gallery_image);
            videoIcon = view.findViewById(R.id.gallery_image_video);
            view.setOnClickListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoadHelper.loadImage(activity, image, imageView);
            videoIcon.setVisibility(image.isImage() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (activity instanceof SetCoverActivity) {
                ((SetCoverActivity) activity).onCoverSelected(image);
            } else if (activity instanceof PickPhotoActivity || activity instanceof PickImageActivity) {
                ImageActions.returnImageResult(activity, image);
            } else {
                PhotoPreviewActivity.startFromGroup(activity, images, images.indexOf(image), null);
            }
        }
    }
}
