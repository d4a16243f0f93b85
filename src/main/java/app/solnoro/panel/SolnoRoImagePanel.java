/*
 * Lets the user pick a background picture for the shared FitController model, either from the
 * activity's image paths or through an external picker. A seek bar's value is passed to
 * EffectTransform each time a picture is loaded. The list starts with two fixed slots, a picker
 * entry and a none entry, followed by the paths from activity.getImagePaths. show records the
 * model's flag, image, path and progress and reloads the list. Confirm copies flag, path and
 * progress into that record, and execute restores it and the seek bar when any of the three
 * differ. Loads run asynchronously, and each result writes image, path and progress to the model
 * together.
 */
package app.solnoro.panel;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.SolnoRoActivity;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.solnoro.FitController;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;

import app.photo.editor.R;
import photoeditor.callback.Action;
import app.texture.EffectTransform;

import java.util.ArrayList;
import java.util.List;

public class SolnoRoImagePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Action {
    private SolnoRoActivity activity;
    private ItemAdapter adapter;
    private final AppCompatSeekBar seekBar;
    private FitController model;
    /**
     * Snapshot from show. Confirm refreshes the flag, path and progress, while savedImage stays as
     * captured.
     */
    private boolean savedFlag;
    private Object savedImage;
    private String savedPath;
    private int savedProgress;
    private View rootView;

    public SolnoRoImagePanel(SolnoRoActivity activity, FitController model) {
        this.activity = activity;
        this.model = model;
        rootView = activity.getLayoutInflater().inflate(R.layout.xvideoeditor_mf_panel_background_image, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.iv_confirm).setOnClickListener(this);
        RecyclerView rvPicture = rootView.findViewById(R.id.rv_picture);
        rvPicture.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        int space = DensityUtils.dp2px(activity, 4);
        rvPicture.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(space, true, false));
        adapter = new ItemAdapter();
        rvPicture.setAdapter(adapter);
        seekBar = rootView.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void execute() {
        // Progress is part of the comparison here, because this panel's seek bar changes it. The
        // seek bar is also reset, so the slider matches the restored value.
        if (savedFlag != model.isEnabled() || !savedPath.equals(model.getPath()) || savedProgress != model.getProgress()) {
            model.setEnabled(savedFlag);
            model.setImage(savedImage);
            model.setPath(savedPath);
            model.setProgress(savedProgress);
            seekBar.setProgress(savedProgress);
            activity.refreshBackground();
        }
    }

    public void show(FitOverlayController helper, View attachView) {
        helper.show(this, rootView, attachView);
        savedFlag = model.isEnabled();
        savedImage = model.getImage();
        // A Bitmap snapshot is replaced by the result of Bitmap.createBitmap; colours, patterns
        // and null are kept as they are.
        if (savedImage instanceof Bitmap) {
            savedImage = Bitmap.createBitmap(((Bitmap) savedImage));
        }
        savedPath = model.getPath();
        savedProgress = model.getProgress();
        // Sets the slider before reload, so rows and later loads use the recorded strength.
        seekBar.setProgress(savedProgress);
        // Refetches the path list each time the panel opens and rebinds every row, which also
        // redraws the check marks against the current model.
        adapter.reload();
    }

    public void loadImage(final String path) {
        // Progress is read once before the load starts, so the model stores the same value the
        // transform was built with, even if the slider moves while loading.
        final int progress = seekBar.getProgress();
        ImageLoader.loadImageToTarget(activity, new EffectTransform(progress), path, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                model.setEnabled(true);
                model.setImage(resource);
                model.setPath(path);
                model.setProgress(progress);
                activity.refreshBackground();
                // A full reload rather than a payload refresh, so the list is refetched from the
                // activity along with the new check state.
                adapter.reload();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_confirm:
                savedFlag = model.isEnabled();
                savedPath = model.getPath();
                // The snapshot takes the current state so that a later execute finds nothing to
                // undo.
                savedProgress = model.getProgress();
                // fall through to finish editing
            case R.id.iv_cancel:
                activity.onBackPressed();
                break;
        }
    }

    /**
     * Empty on purpose in practice: a reload runs only when the slider is released
     * (onStopTrackingTouch), not on every step of a drag.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // While a background is enabled, only a Bitmap image is reloaded, so a colour or pattern
        // set by another panel is left untouched, progress included.
        if (model.isEnabled()) {
            if (!(model.getImage() instanceof Bitmap)) {
                return;
            }
            final String path = model.getPath();
            // An empty path gives nothing to reload, so the new strength is not applied.
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.loadImageToTarget(activity, new EffectTransform(seekBar.getProgress()), path, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        model.setImage(resource);
                        model.setProgress(seekBar.getProgress());
                        activity.refreshBackground();
                    }
                });
            }
        } else {
            // With no background enabled there is no picture to reprocess, so only the stored
            // progress changes.
            model.setProgress(seekBar.getProgress());
            activity.refreshBackground();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView imageView;
        AppCompatImageView checkView;
        /**
         * Path shown by this holder; it is null for the two fixed slots, and only positions from 2
         * upward read it.
         */
        private String path;

        ItemHolder(View rootView) {
            super(rootView);
            this.imageView = rootView.findViewById(R.id.iv_bk_image);
            this.checkView = rootView.findViewById(R.id.iv_select);
            imageView.setBackgroundResource(R.drawable.xvideoeditor_shape_border);
            rootView.setOnClickListener(this);
        }

        public void bind(int position, String path) {
            this.path = path;
            if (position == 0) {
                // Slots 0 and 1 show a padded icon on a dark fill instead of a picture.
                final int l = DensityUtils.dp2px(activity, 13);
                imageView.setPadding(l, l, l, l);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(activity.getResources().getColor(R.color.xvideoeditor_color_2f2f2f));
                imageView.setImageResource(R.drawable.xvideoeditor_ic_fit_picture);
            } else if (position == 1) {
                final int l = DensityUtils.dp2px(activity, 13);
                imageView.setPadding(l, l, l, l);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(activity.getResources().getColor(R.color.xvideoeditor_color_2f2f2f));
                imageView.setImageResource(R.drawable.xvideoeditor_ic_fit_none);
            } else {
                // Padding, scale type and background are reset here because a recycled holder may
                // have last shown slot 0 or 1 and would otherwise keep that icon styling.
                imageView.setPadding(0, 0, 0, 0);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackground(null);
                ImageLoader.loadUrlImage(activity, path, imageView);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // The picker slot never shows a check. The none slot is checked exactly when the model
            // is disabled. A picture slot is checked when its path equals the model's path.
            if (position == 0) {
                checkView.setVisibility(View.GONE);
            } else if (position == 1) {
                checkView.setVisibility(model.isEnabled() ? View.GONE : View.VISIBLE);
            } else {
                checkView.setVisibility(path.equals(model.getPath()) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == 0) {
                // 选择图片
                ActivityLauncher.pickImage(activity, 33);
            } else if (position == 1) {
                // 无
                model.setEnabled(false);
                model.setImage(null);
                model.setPath("");
                // Even when cleared, the model keeps the slider's value, so re-enabling a picture
                // later matches the slider.
                model.setProgress(seekBar.getProgress());
                activity.refreshBackground();
                adapter.refreshChecks();
            } else {
                List<String> paths = adapter.getItems();
                // Rows are offset by the two fixed slots; for example, position 3 maps to
                // items.get(1).
                final String path = paths.get(position - 2);
                // Tapping the picture already in use does nothing, which avoids a repeated
                // asynchronous load.
                if (path.equals(model.getPath())) {
                    return;
                }
                final int progress = seekBar.getProgress();
                ImageLoader.loadImageToTarget(activity, new EffectTransform(progress), path, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        model.setEnabled(true);
                        model.setImage(resource);
                        model.setPath(path);
                        model.setProgress(progress);
                        activity.refreshBackground();
                        // Only the check marks are redrawn, using the "check" payload, so
                        // thumbnails are not reloaded.
                        adapter.refreshChecks();
                    }
                });
            }
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        private List<String> items;

        ItemAdapter() {
            this.items = new ArrayList<>();
        }

        public void reload() {
            items.clear();
            items.addAll(activity.getImagePaths());
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // items is set in the constructor and never reassigned, so the count is the path count
            // plus the two fixed slots; with three paths it is 5.
            return items != null ? items.size() + 2 : 2;
        }

        public List<String> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // Passes null for positions 0 and 1, and the path at position minus 2 for the rest.
            holder.bind(position, position > 1 ? items.get(position - 2) : null);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
            // Payload binds come only from refreshChecks and update just the check mark. An empty
            // payload list runs the full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.xvideoeditor_item_picture, parent, false));
        }

        private void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
