/*
 * Shows a horizontal strip of background images for the collage and applies the chosen one to the
 * shared JigsawModelLayout. Position 0 of the strip is an entry that launches an image picker, and
 * the remaining positions show paths supplied by the activity. Picking a path stores that path and
 * the current seek bar progress on the layout, then loads the image through an EffectTransform
 * built from that progress. When the seek bar is released, the same path is reloaded with the new
 * progress. The layout's background path is the single state that decides which entry shows its
 * selection mark.
 */
package app.collage.background;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import app.texture.EffectTransform;
import app.common.glide.FilterTextureOp;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.NumberSeekBar;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CollageEffectPanel extends BasePanel implements SeekBar.OnSeekBarChangeListener {
    private GridCollageActivity activity;
    private JigsawModelLayout jigsawLayout;
    private EffectAdapter adapter;
    private NumberSeekBar seekBar;
    private CollagePanel parentPanel;

    public CollageEffectPanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout, CollagePanel collagePanel) {
        super(activity);
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        this.parentPanel = collagePanel;
        initViews();
    }

    @Override
    public void attachView(ViewGroup viewGroup) {
        super.attachView(viewGroup);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void initViews() {
        // The view is inflated without a parent and is only placed on screen when the base panel
        // attaches it.
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.effectPanel, null);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.effectList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        int spacing = DensityUtils.dp2px(activity, 4f);
        recyclerView.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(spacing, true, false));
        EffectAdapter effectAdapter = new EffectAdapter();
        adapter = effectAdapter;
        recyclerView.setAdapter(effectAdapter);
        // The seek bar comes from the activity's layout, not from this panel's view, so it is
        // shared with the screen. Setting this panel as its listener replaces any listener that
        // was registered on it before.
        seekBar = activity.findViewById(ViewIds.seekBar);
        seekBar.setOnSeekBarChangeListener(CollageEffectPanel.this);
        // Fills the strip once at construction, so the activity's background paths must be
        // available when the panel is created.
        adapter.reloadPaths();
    }

    /**
     * Path and progress are written to the layout before the load starts, so that a later seek bar
     * release and the selection marks read the new values. The list is then reloaded from the
     * activity, which also rebinds every row and updates the marks.
     */
    public void applyEffect(String str) {
        int progress = seekBar.getProgress();
        jigsawLayout.setBackgroundPath(str);
        jigsawLayout.setBackgroundProgress(progress);
        ImageLoader.loadImageToTarget(activity, new EffectTransform(progress), str, new FilterTextureOp(jigsawLayout));
        adapter.reloadPaths();
    }

    public void refreshList() {
        // Because EffectAdapter has no payload-aware bind, the "check" payload falls through to a
        // full bind of every row.
        adapter.refreshChecks();
    }

    public void setSeekBarVisible(boolean z) {
        seekBar.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The effect is applied only when the drag ends, because onProgressChanged does nothing. It is
     * applied only when the current background object is a Bitmap and a non-empty path is stored,
     * so other kinds of background ignore the bar.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (jigsawLayout.getBackgroundObject() instanceof Bitmap) {
            String str = jigsawLayout.getBackgroundPath();
            if (!TextUtils.isEmpty(str)) {
                ImageLoader.loadImageToTarget(activity, new EffectTransform(seekBar.getProgress()), str, new FilterTextureOp(jigsawLayout));
                // The stored progress is updated after the reload is requested, so the layout
                // records the strength it was just rendered with.
                jigsawLayout.setBackgroundProgress(seekBar.getProgress());
            }
        }
    }

    class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView selectedMark;
        AppCompatImageView thumbView;
        private String path;

        EffectHolder(View view) {
            super(view);
            thumbView = view.findViewById(ViewIds.effectThumb);
            selectedMark = view.findViewById(ViewIds.selectedMark);
            view.setOnClickListener(EffectHolder.this);
        }

        public void bind(String display) {
            path = display;
            // A null path stands for the entry that picks a new image
            if (display == null) {
                // The add entry gets 13dp of padding on every side and FIT_XY scaling, so its icon
                // sits inset on a coloured tile instead of filling the cell.
                int padding = DensityUtils.dp2px(activity, 13f);
                thumbView.setPadding(padding, padding, padding, padding);
                thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
                thumbView.setBackgroundColor(CollageEffectPanel.this.activity.getResources().getColor(ColorIds.addImageBackground));
                thumbView.setImageResource(DrawableIds.addImage);
            } else {
                // Padding, scaling and background are all reset here because a recycled holder may
                // previously have shown the add entry.
                thumbView.setPadding(0, 0, 0, 0);
                thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbView.setBackground(null);
                ImageLoader.loadUrlImage(activity, path, thumbView);
            }
            updateSelection();
        }

        public void updateSelection() {
            // The mark shows only when this row's path equals the layout's background path. The
            // add entry, whose path is null, is never marked.
            if (path == null || !path.equals(jigsawLayout.getBackgroundPath())) {
                selectedMark.setVisibility(View.GONE);
                return;
            }
            selectedMark.setVisibility(View.VISIBLE);
            // A matching row also shows the seek bar. This method never hides the bar.
            setSeekBarVisible(true);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // Row 0 is the add entry. Every other row is offset by one into the path list, so row
            // 3 reads paths.get(2).
            if (adapterPosition == 0) {
                ActivityLauncher.pickImage(activity, 33);
                return;
            }
            String str = (String) adapter.getPaths().get(adapterPosition - 1);
            // Tapping the path that is already applied only brings back the seek bar, and the
            // image is not reloaded.
            if (str.equals(jigsawLayout.getBackgroundPath())) {
                setSeekBarVisible(true);
                return;
            }
            int progress = seekBar.getProgress();
            jigsawLayout.setBackgroundPath(str);
            jigsawLayout.setBackgroundProgress(progress);
            ImageLoader.loadImageToTarget(activity, new EffectTransform(progress), str, new FilterTextureOp(jigsawLayout));
            // Marks are refreshed without reloading the list, and the parent panel is told to drop
            // its own selection, so that only one kind of background looks chosen.
            adapter.refreshChecks();
            parentPanel.clearSelection();
        }
    }

    private class EffectAdapter extends RecyclerView.Adapter<EffectHolder> {
        private List<String> paths = new ArrayList<>();

        EffectAdapter() {
        }

        private void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            List<String> list = paths;
            if (list != null) {
                // One extra slot is added for the add entry, so an empty path list still yields a
                // count of 1.
                return list.size() + 1;
            }
            return 1;
        }

        public List<String> getPaths() {
            return paths;
        }

        @Override
        public void onBindViewHolder(EffectHolder effectHolder, int i) {
            effectHolder.bind(i > 0 ? paths.get(i - 1) : null);
        }

        @Override
        public EffectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new EffectHolder(activity.getLayoutInflater().inflate(ResIdsPrimary.effectItem, viewGroup, false));
        }

        /**
         * The list is cleared and refilled in place, so the reference returned by getPaths stays
         * valid.
         */
        public void reloadPaths() {
            paths.clear();
            paths.addAll(activity.getBackgroundPaths());
            notifyDataSetChanged();
        }
    }
}
