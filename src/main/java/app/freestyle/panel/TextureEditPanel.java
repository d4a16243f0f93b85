/*
 * Shows a horizontal list of texture images and applies the chosen one, at the seek bar's
 * strength, to the shared FreeStyleView. Cell 0 launches an image picker; the other cells hold
 * paths taken from the activity. The view's text holds the current path, and that decides which
 * cell shows the selected mark. Applying a texture stores the path and progress in the view and
 * loads the image through EffectTransform into a FilterTextureOp target, and releasing the seek
 * bar repeats that load with the new progress.
 */
package app.freestyle.panel;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.NumberSeekBar;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;

import app.texture.EffectTransform;
import app.common.glide.FilterTextureOp;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class TextureEditPanel extends BasePanel implements SeekBar.OnSeekBarChangeListener {
    private FreeStyleActivity activity;
    private FreeStyleView freeStyleView;
    private FreeStyleTabPanel tabPanel;
    private TextureAdapter adapter;
    private NumberSeekBar seekBar;

    public TextureEditPanel(FreeStyleActivity activity, FreeStyleView freeStyleView, FreeStyleTabPanel freeStyleTabPanel) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.tabPanel = freeStyleTabPanel;
        initView();
    }

    @Override
    public void attachView(ViewGroup viewGroup) {
        super.attachView(viewGroup);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void initView() {
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.freestyleTexture, null);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.textureList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        int padding = DensityUtils.dp2px(activity, 4f);
        recyclerView.addItemDecoration(new EdgeSpaceDecoration(padding, true, false));
        adapter = new TextureAdapter();
        recyclerView.setAdapter(adapter);
        // The seek bar is looked up in the activity's layout, not in this panel's rootView, so the
        // panel only listens to it and toggles its visibility.
        seekBar = activity.findViewById(ViewIds.textureSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Fills the list during construction, so cell 0 is followed by the current paths.
        adapter.loadTextures();
    }

    /**
     * Does the same steps as tapping a cell, then rebuilds the list from the activity, so a newly
     * added path appears and its mark shows.
     */
    public void applyTexture(String str) {
        int progress = seekBar.getProgress();
        freeStyleView.setText(str);
        freeStyleView.setSize(progress);
        ImageLoader.loadImageToTarget(activity, new EffectTransform(progress), str, new FilterTextureOp(freeStyleView));
        adapter.loadTextures();
    }

    public void refreshTextures() {
        adapter.refreshSelection();
    }

    public void setSeekBarVisible(boolean z) {
        // Within this class only true is passed, from updateSelection and from cell clicks.
        seekBar.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is applied only when the finger lifts, and only when the view holds a Bitmap
        // and a non-empty path. Releasing at 30, for example, reloads that same path with
        // EffectTransform(30) and stores size 30.
        if (freeStyleView.getValue() instanceof Bitmap) {
            String path = freeStyleView.getText();
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.loadImageToTarget(activity, new EffectTransform(seekBar.getProgress()), path, new FilterTextureOp(freeStyleView));
                freeStyleView.setSize(seekBar.getProgress());
            }
        }
    }

    private class TextureAdapter extends RecyclerView.Adapter<TextureHolder> {
        private List<String> textures = new ArrayList<>();

        TextureAdapter() {
        }

        private void refreshSelection() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // With three paths the count is 4, and position i binds path i - 1.
            List<String> list = textures;
            // The first item opens the image picker.
            return list != null ? 1 + list.size() : 1;
        }

        public List<String> getTextures() {
            return textures;
        }

        @Override
        public void onBindViewHolder(TextureHolder textureHolder, int i) {
            String str = null;
            if (i > 0) {
                str = textures.get(i - 1);
            }
            textureHolder.bind(str);
        }

        @Override
        public TextureHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new TextureHolder(activity.getLayoutInflater().inflate(ResIdsPrimary.itemFreestyleTexture, viewGroup, false));
        }

        public void loadTextures() {
            // Clears and refills the same list object, so getTextures keeps returning a live
            // reference.
            textures.clear();
            textures.addAll(activity.getTexturePaths());
            notifyDataSetChanged();
        }
    }

    class TextureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView imageView;
        AppCompatImageView selectedMark;
        private String texturePath;

        TextureHolder(View view) {
            super(view);
            imageView = view.findViewById(ViewIds.textureImage);
            selectedMark = view.findViewById(ViewIds.textureSelected);
            view.setOnClickListener(this);
        }

        public void bind(String str) {
            texturePath = str;
            // A null path is the add cell, padded and stretched on a fixed background. Real paths
            // undo that padding and background, because holders are reused.
            if (str == null) {
                int padding = DensityUtils.dp2px(activity, 13f);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(activity.getResources().getColor(ColorIds.textureAddBackground));
                imageView.setImageResource(DrawableIds.addTexture);
            } else {
                imageView.setPadding(0, 0, 0, 0);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackground(null);
                ImageLoader.loadImage(activity, texturePath, imageView);
            }
            updateSelection();
        }

        public void updateSelection() {
            // Marks the cell whose path equals the view's text and shows the seek bar for it; a
            // cell that does not match only hides its own mark.
            if (texturePath != null && texturePath.equals(freeStyleView.getText())) {
                selectedMark.setVisibility(View.VISIBLE);
                setSeekBarVisible(true);
                return;
            }
            selectedMark.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // Position 0 launches the picker with request code 33 and returns.
            if (adapterPosition == 0) {
                ActivityLauncher.pickImage(activity, 33);
                return;
            }
            String str = (String) adapter.getTextures().get(adapterPosition - 1);
            // Tapping the texture already in use only shows the seek bar, without loading it
            // again.
            if (str.equals(freeStyleView.getText())) {
                setSeekBarVisible(true);
                return;
            }
            int progress = seekBar.getProgress();
            freeStyleView.setText(str);
            freeStyleView.setSize(progress);
            ImageLoader.loadImageToTarget(activity, new EffectTransform(progress), str, new FilterTextureOp(freeStyleView));
            // After the load starts, every mark is repainted and the tab panel is told to clear
            // its background selection.
            adapter.refreshSelection();
            tabPanel.clearBackgroundSelection();
        }
    }
}
