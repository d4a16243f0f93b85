/*
 * Shows a horizontal list of images taken from a list of path strings, and a tap loads the chosen
 * one as the collage background. show attaches the panel and snapshots the background object, path
 * and progress. Taps change the collage at once, and execute puts the snapshot back when the
 * current path no longer equals the saved one. Confirm adopts the current path and hands the
 * panel's id to listener.selectPosition before going back.
 */
package app.collage.background;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import photoeditor.callback.Action;
import app.common.glide.FilterTextureOp;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;

import java.util.List;

public class ImageListPanel implements View.OnClickListener,Action {
    private Object originalObject;
    private String originalText;
    private int originalProgress;
    private GridCollageActivity activity;
    private View panelView;
    private JigsawModelLayout collageView;
    private List<String> imagePaths;
    private PathAdapter adapter;
    private CollagePanel listener;
    /**
     * Id given to the constructor, handed back unchanged to listener.selectPosition on confirm.
     */
    private int panelId;
    /**
     * Position of the ticked thumbnail; -1 means none, and it stays -1 when the saved path is not
     * in imagePaths.
     */
    private int selectedIndex = -1;

    public ImageListPanel(GridCollageActivity activity, JigsawModelLayout collageView, CollagePanel listener, int i, List<String> imagePaths, String panelText) {
        this.activity = activity;
        this.collageView = collageView;
        this.listener = listener;
        this.panelId = i;
        this.imagePaths = imagePaths;
        this.panelView = activity.getLayoutInflater().inflate(ResIdsPrimary.imageListPanel, null);
        this.panelView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        ((TextView) this.panelView.findViewById(ViewIds.panelTitle)).setText(panelText);
        RecyclerView thumbnailList = this.panelView.findViewById(ViewIds.imageList);
        int dpToPx = DensityUtils.dp2px(activity, 4);
        thumbnailList.addItemDecoration(new EdgeSpaceDecoration(dpToPx, true, false));
        thumbnailList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        this.adapter = new PathAdapter();
        thumbnailList.setAdapter(this.adapter);
        this.panelView.findViewById(ViewIds.closeButton).setOnClickListener(this);
        this.panelView.findViewById(ViewIds.confirmButton).setOnClickListener(this);
    }

    public void execute() {
        // Compares path text with equals, so originalText must not be null. Unlike ColorPanel, the
        // custom flag is neither saved nor restored.
        if (!this.originalText.equals(this.collageView.getBackgroundPath())) {
            this.collageView.setBackgroundObject(this.originalObject);
            this.collageView.setBackgroundPath(this.originalText);
            this.collageView.setBackgroundProgress(this.originalProgress);
        }
    }

    public void show(PanelHost panelHost) {
        panelHost.attach(this, this.panelView);
        this.originalObject = this.collageView.getBackgroundObject();
        this.originalText = this.collageView.getBackgroundPath();
        this.originalProgress = this.collageView.getBackgroundProgress();
        // The saved path is looked up in imagePaths only for a Bitmap background; indexOf returns
        // -1 when the path is absent.
        if (this.originalObject instanceof Bitmap) {
            // The snapshot keeps the result of Bitmap.createBitmap rather than the live background
            // object.
            this.originalObject = Bitmap.createBitmap((Bitmap) this.originalObject);
            this.selectedIndex = this.imagePaths.indexOf(this.originalText);
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id != ViewIds.closeButton) {
            if (id != ViewIds.confirmButton) {
                return;
            }
            // Adopting the current path makes execute's equals check pass, so the chosen image is
            // kept.
            this.originalText = this.collageView.getBackgroundPath();
            this.listener.selectPosition(this.panelId);
        }
        this.activity.onBackPressed();
    }

    private class PathHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private AppCompatImageView checkMark;

        public PathHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(ViewIds.imageThumbnail);
            this.checkMark = itemView.findViewById(ViewIds.imageCheck);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            ImageLoader.loadUrlImage(activity, (String) imagePaths.get(position), this.thumbnail);
            this.checkMark.setVisibility(selectedIndex == getAdapterPosition() ? View.VISIBLE : View.GONE);
        }

        /**
         * Rebinds the old row to clear its tick before moving selectedIndex, then rebinds the
         * newly tapped row.
         */
        public void onClick(View view) {
            if (selectedIndex >= 0) {
                adapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = getAdapterPosition();
            adapter.notifyItemChanged(selectedIndex);
            ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity).asBitmap().centerCrop()).load((String) imagePaths.get(getAdapterPosition())).into(new FilterTextureOp(collageView));
            collageView.setBackgroundPath((String) imagePaths.get(getAdapterPosition()));
            collageView.setBackgroundProgress(50);
        }
    }

    private class PathAdapter extends RecyclerView.Adapter<PathHolder> {
        private PathAdapter() {
        }

        public PathHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PathHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.imageItem, parent, false));
        }

        public void onBindViewHolder(PathHolder holder, int position) {
            holder.bind(position);
        }

        public int getItemCount() {
            // One row per path; the list is used as given and is never changed here.
            return imagePaths.size();
        }
    }
}
