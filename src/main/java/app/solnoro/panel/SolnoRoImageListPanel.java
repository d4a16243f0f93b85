/*
 * Lists background images by path in a horizontal row. When one is tapped, it is loaded as a
 * bitmap with Glide and installed in the shared FitController model with progress 50. show records
 * the model's flag, image, path and progress and, if the current image is a Bitmap, checks the row
 * whose path matches. Confirm copies the current flag and path into that record and reports
 * panelIndex to the BackgroundFolderPanel. execute puts the recorded state back when the flag or
 * path differs, and the title passed in labels the panel.
 */
package app.solnoro.panel;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.SolnoRoActivity;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.solnoro.FitController;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;

import app.photo.editor.R;
import photoeditor.callback.Action;

import java.util.List;

public class SolnoRoImageListPanel implements View.OnClickListener, Action {
    private SolnoRoActivity activity;
    private ImageAdapter adapter;
    private FitController model;
    private BackgroundFolderPanel listener;
    private int panelIndex;
    private List<String> paths;
    /**
     * Position in paths of the checked image, or -1 for none. It is changed by taps, and by show
     * only when the model holds a Bitmap.
     */
    private int selectedIndex = -1;
    /**
     * Snapshot fields filled by show and written back by execute. Confirm updates only savedFlag
     * and savedPath.
     */
    private boolean savedFlag;
    private Object savedImage;
    private String savedPath;
    private int savedProgress;
    private View rootView;

    public SolnoRoImageListPanel(SolnoRoActivity activity, FitController model, BackgroundFolderPanel listener, int panelIndex, List<String> paths, String title) {
        this.activity = activity;
        this.model = model;
        this.listener = listener;
        this.panelIndex = panelIndex;
        this.paths = paths;
        rootView = activity.getLayoutInflater().inflate(R.layout.xvideoeditor_mf_panel_background_folder, null);
        // Consumes touches that land on the panel background so they go no further than the panel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
        RecyclerView rvPicture = rootView.findViewById(R.id.rv_folder_image);
        int space = DensityUtils.dp2px(activity, 4);
        rvPicture.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(space, true, false));
        rvPicture.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImageAdapter();
        rvPicture.setAdapter(adapter);
        rootView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.iv_confirm).setOnClickListener(this);
    }

    @Override
    public void execute() {
        // Compares paths by value rather than image references, because each load produces a new
        // Bitmap object even for the same path. savedPath must already be set by show before this
        // runs.
        if (savedFlag != model.isEnabled() || !savedPath.equals(model.getPath())) {
            model.setEnabled(savedFlag);
            model.setImage(savedImage);
            model.setPath(savedPath);
            model.setProgress(savedProgress);
            activity.refreshBackground();
        }
    }

    public void show(FitOverlayController helper, View attachView) {
        helper.show(this, rootView, attachView);
        savedFlag = model.isEnabled();
        savedImage = model.getImage();
        savedPath = model.getPath();
        savedProgress = model.getProgress();
        // Only a Bitmap background can come from this list, so only then is a row looked up.
        // indexOf gives -1 for a path that is not in the list, and for any other image type
        // selectedIndex keeps its earlier value.
        if (savedImage instanceof Bitmap) {
            // The snapshot holds what Bitmap.createBitmap returns for the current bitmap rather
            // than the model's reference itself.
            savedImage = Bitmap.createBitmap(((Bitmap) savedImage));
            selectedIndex = paths.indexOf(savedPath);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_confirm:
                // Records the live flag and path so a later execute sees no change. The image and
                // progress entries keep their show-time values.
                savedFlag = model.isEnabled();
                savedPath = model.getPath();
                listener.setSelectedIndex(panelIndex);
                // fall through to close panel
            case R.id.iv_cancel:
                activity.onBackPressed();
                break;
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private AppCompatImageView selectedMark;

        public ImageHolder(View rootView) {
            super(rootView);
            imageView = rootView.findViewById(R.id.iv_bk_image);
            selectedMark = rootView.findViewById(R.id.iv_image_select);
            rootView.setOnClickListener(this);
        }

        public void bind(int position) {
            ImageLoader.loadUrlImage(activity, paths.get(position), imageView);
            // Compares against the holder's adapter position, not the position argument, to decide
            // whether the check mark shows.
            selectedMark.setVisibility(selectedIndex == getAdapterPosition() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // A tap can arrive while the holder is detached or being rebound. In that case there
            // is no valid row to read a path from, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Rebinds the previously checked row and the new one, so only two items redraw their
            // mark instead of the whole list.
            int oldPosition = selectedIndex;
            if (oldPosition >= 0) {
                adapter.notifyItemChanged(oldPosition);
            }
            selectedIndex = position;
            adapter.notifyItemChanged(selectedIndex);
            final String path = paths.get(position);
            // The bitmap arrives asynchronously, and the model is updated only in the callback, so
            // a tap has no visible effect until loading finishes.
            Glide.with(activity)
                    .asBitmap()
                    .dontAnimate()
                    .load(path)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Drops results from an older tap. For example, if row 2 is tapped and
                            // then row 5, row 2's bitmap may finish later; selectedIndex is then
                            // 5, so it is discarded.
                            if (selectedIndex != position) {
                                return;
                            }
                            model.setEnabled(true);
                            model.setImage(resource);
                            // The path is the one captured when the image was tapped.
                            model.setPath(path);
                            model.setProgress(50);
                            activity.refreshBackground();
                        }
                    });
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.xvideoeditor_item_image, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
