/*
 * Builds the view holders that the gallery grids create: a title row, a square picture cell and an
 * album cell. A picture cell is bound to one image and draws its thumbnail, video mark and check.
 * It sends taps through an ImageSelector and leaves opening and the start of picking to a
 * subclass. Whether the check shows and is ticked comes only from the selector, so any change to
 * the selection made outside the cell needs an updateCheck call or a rebind to reach the cell.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.image.ImageLoadHelper;
import com.prisario.gallery.module.image.ImageLoader;

import app.gallery.album.ImageSelector;
import photo.view.hd.gallery.R;

/**
 * The cells the gallery's grids share: a group title row, a picture cell and an album cell.
 */
public final class GridCells {

    private GridCells() {
    }

    /**
     * A title row spanning the grid (layout item_gallery_header).
     */
    public static class Header extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public Header(Activity activity, ViewGroup parent) {
            // The view is inflated with attachToRoot false because RecyclerView attaches it
            // itself; the parent still supplies the layout params.
            super(LayoutInflater.from(activity).inflate(R.layout.item_gallery_header, parent, false));
            titleView = itemView.findViewById(R.id.gallery_header_title);
        }
    }

    /**
     * A picture cell (layout item_gallery_image): the thumbnail, a mark on videos and a check that
     * shows while picking. A tap while picking toggles the picture in the selector, otherwise it
     * opens the picture; a long press, where the grid allows one, starts picking with the picture
     * picked.
     */
    public abstract static class Image extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final Activity activity;
        private final ImageSelector selector;
        private final ImageView imageView;
        private final ImageView videoIcon;
        private final CheckBox checkView;
        private ImageEntity image;

        /**
         * @param columns the grid's columns: the cell is as tall as one column is wide; 0 keeps
         *                the layout's height
         */
        protected Image(Activity activity, ViewGroup parent, int columns, ImageSelector selector, boolean longPress) {
            super(LayoutInflater.from(activity).inflate(R.layout.item_gallery_image, parent, false));
            this.activity = activity;
            this.selector = selector;
            // Both checks are needed: a zero column count would divide by zero, and the parent's
            // width is 0 before its first layout, in which case the layout's height stays.
            // Example: a width of 1080 and 3 columns give cells 360 pixels tall.
            if (columns > 0 && parent.getWidth() > 0) {
                // Square cells: as tall as one column is wide.
                itemView.getLayoutParams().height = parent.getWidth() / columns;
            }
            imageView = itemView.findViewById(R.id.gallery_image);
            videoIcon = itemView.findViewById(R.id.gallery_image_video);
            checkView = itemView.findViewById(R.id.gallery_image_check);
            // When longPress is false no long-press listener is set, so a long press does nothing
            // in this cell.
            itemView.setOnClickListener(this);
            if (longPress) {
                itemView.setOnLongClickListener(this);
            }
        }

        /**
         * The span count of the grid the parent lays out, or 0 when it is not a grid.
         */
        public static int gridColumns(ViewGroup parent) {
            // The parent must be a RecyclerView, since the cast throws otherwise. A manager that
            // is not a grid, or no manager, gives 0, which the constructor takes as keeping the
            // layout's height.
            RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
            return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 0;
        }

        public void bind(ImageEntity image) {
            this.image = image;
            ImageLoadHelper.loadImage(activity, image, imageView);
            // Any entity that is not an image, such as a video, gets the mark.
            videoIcon.setVisibility(image.isImage() ? View.GONE : View.VISIBLE);
            // A recycled holder would otherwise keep the previous image's tick.
            updateCheck();
        }

        public void updateCheck() {
            checkView.setVisibility(isPicking() ? View.VISIBLE : View.GONE);
            checkView.setChecked(selector.isSelected(image));
        }

        /** Whether a tap picks the picture (and the check shows); by default in select mode. */
        protected boolean isPicking() {
            return selector.isSelectMode();
        }

        /** A tap while not picking. */
        protected abstract void open(ImageEntity image);

        /** A long press while not picking: starts picking, or returns false where it can't now. */
        protected abstract boolean startPicking();

        @Override
        public void onClick(View v) {
            // The toggle starts from the selector's state, not the box's, and then only this
            // cell's check is redrawn.
            if (isPicking()) {
                selector.setSelected(image, !selector.isSelected(image));
                updateCheck();
            } else {
                open(image);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // startPicking runs before the pick because with ImageSelector, entering select mode
            // clears the selection; in the reverse order the pick would be lost.
            if (!isPicking() && startPicking()) {
                selector.setSelected(image, true);
                updateCheck();
            }
            // Always true, so the long press is consumed and no tap follows it, even when picking
            // refuses or is already on.
            return true;
        }
    }

    /**
     * An album cell: its cover, name and item count, found by the ids its layout gives them.
     */
    public static class Album extends RecyclerView.ViewHolder {

        private final Activity activity;
        private final ImageView coverView;
        private final TextView nameView;
        private final TextView countView;
        protected GroupEntity group;

        /**
         * A cell of a layout with the album_* ids (item_album, item_privacy_folder).
         */
        public Album(Activity activity, View view) {
            this(activity, view, R.id.album_cover, R.id.album_name, R.id.album_count);
        }

        /**
         * The ids are parameters so that layouts naming their views differently can reuse the
         * cell; the view must contain all three, or bind fails on a null view.
         */
        public Album(Activity activity, View view, int coverId, int nameId, int countId) {
            super(view);
            this.activity = activity;
            coverView = view.findViewById(coverId);
            nameView = view.findViewById(nameId);
            countView = view.findViewById(countId);
        }

        public void bind(GroupEntity group) {
            this.group = group;
            nameView.setText(group.getBucketName());
            // String.valueOf keeps setText(int) from reading the count as a resource id.
            countView.setText(String.valueOf(group.getCount()));
            ImageLoader.loadGroupCover(activity, group, coverView);
        }
    }
}
