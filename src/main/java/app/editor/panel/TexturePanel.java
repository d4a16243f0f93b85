/*
 * Shows a horizontal texture list whose first tile opens an image picker, while the remaining
 * tiles are image paths taken from the FitFragment. Picking a texture stores its path and the
 * current seek bar progress in the FitView, and loads the image through an EffectTransform into a
 * FilterTextureOp. The seek bar is taken from the fragment's content view, so it is shared with
 * the fragment. The effect is reapplied only when the user releases the bar. Binding a row marks
 * it as checked when its path equals the FitView's current path, and it also makes the seek bar
 * visible.
 */
package app.editor.panel;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.doodle.FitFragment;
import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.NumberSeekBar;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;
import app.texture.EffectTransform;
import app.common.glide.FilterTextureOp;

import java.util.ArrayList;
import java.util.List;

public class TexturePanel extends BasePanel implements SeekBar.OnSeekBarChangeListener {
    private PhotoEditorActivity activity;
    private FitFragment editorHost;
    private FitView fitView;
    private PanelListener callback;
    /**
     * Found in the FitFragment's content view, not in this panel's layout; its visibility is only
     * ever set to VISIBLE here unless setSeekBarVisible(false) is called from outside.
     */
    private NumberSeekBar seekBar;
    // 纹理列表适配器
    private TextureAdapter textureAdapter;

    public TexturePanel(PhotoEditorActivity activity, FitFragment editorHost, FitView fitView, PanelListener callback) {
        super(activity);
        this.activity = activity;
        this.editorHost = editorHost;
        this.fitView = fitView;
        this.callback = callback;
        initViews();
    }

    @Override
    public void attachView(ViewGroup parent) {
        super.attachView(parent);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutTexturePanel, null);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.textureList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        
        // 设置间隔装饰
        int edgeSpacing = DensityUtils.dp2px(activity, 4.0f);
        EdgeSpaceDecoration decoration = new EdgeSpaceDecoration(edgeSpacing, true, false);
        recyclerView.addItemDecoration(decoration);
        
        // 创建适配器
        textureAdapter = new TextureAdapter();
        recyclerView.setAdapter(textureAdapter);
        
        // 初始化SeekBar
        seekBar = editorHost.getContentView().findViewById(ViewIds.fitSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        
        // 加载纹理列表
        textureAdapter.reload();
    }

    /**
     * Applies a path from outside the list using the seek bar's current progress, then reloads so
     * the list picks up editorHost's latest paths and shows the check mark on that path.
     */
    public void applySelection(String path) {
        int progress = seekBar.getProgress();
        fitView.setImagePath(path);
        fitView.setProgress(progress);
        ImageLoader.loadImageToTarget(activity, new EffectTransform(progress), path, new FilterTextureOp(fitView));
        textureAdapter.reload();
    }

    public void refresh() {
        this.textureAdapter.refreshCheckState();
    }

    public void setSeekBarVisible(boolean isOpen) {
        seekBar.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Dragging does nothing here; the effect is recomputed only when tracking stops, which keeps
     * image reloads from running on every intermediate value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a Bitmap background with a non-empty path is reloaded; TextUtils.isEmpty also
        // rejects null, so a plain colour or a missing path ignores the bar.
        if (fitView.getBackgroundValue() instanceof Bitmap) {
            String path = fitView.getImagePath();
            if (!TextUtils.isEmpty(path)) {
                // 按新的进度重新加载
                ImageLoader.loadImageToTarget(activity, new EffectTransform(seekBar.getProgress()), path, new FilterTextureOp(fitView));
                fitView.setProgress(seekBar.getProgress());
            }
        }
    }

    /**
     * 纹理列表适配器
     */
    private class TextureAdapter extends RecyclerView.Adapter<TextureHolder> {
        // 纹理路径列表
        private List<String> paths;

        TextureAdapter() {
            paths = new ArrayList<String>();
        }

        private void refreshCheckState() {
            // The "check" payload is not handled by this adapter, so each row goes through the
            // full onBindViewHolder, which ends in updateSelection.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // One extra slot is added for the picker tile at position 0; with three paths the
            // count is 4.
            return paths != null ? paths.size() + 1 : 1;
        }

        public List<String> getPaths() {
            return paths;
        }

        @Override
        public void onBindViewHolder(TextureHolder holder, int position) {
            // Position 0 binds null, which shows the picker tile, and other positions are shifted
            // down by one; for example, position 3 binds paths.get(2).
            holder.bindPath(position > 0 ? paths.get(position - 1) : null);
        }

        @Override
        public TextureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutTextureItem, parent, false);
            return new TextureHolder(itemView);
        }

        public void reload() {
            // Clears and copies, so the adapter keeps its own list instead of holding the host's
            // list.
            paths.clear();
            paths.addAll(editorHost.getImagePaths());
            notifyDataSetChanged();
        }
    }

    /**
     * 纹理列表项ViewHolder
     */
    class TextureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 缩略图
        AppCompatImageView thumbnail;
        // 选中标记
        AppCompatImageView checkIcon;

        private String path;

        TextureHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(ViewIds.itemImage);
            this.checkIcon = itemView.findViewById(ViewIds.itemSelected);
            itemView.setOnClickListener(this);
        }

        /**
         * 绑定纹理路径
         */
        public void bindPath(String path) {
            // The path is kept on the holder so that updateSelection and later rebinds can compare
            // it with the FitView's path.
            this.path = path;
            if (path == null) {
                // 设置占位图
                int padding = DensityUtils.dp2px(activity, 13.0f);
                this.thumbnail.setPadding(padding, padding, padding, padding);
                this.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                this.thumbnail.setBackgroundColor(activity.getResources().getColor(ColorIds.colorPlaceholder));
                this.thumbnail.setImageResource(DrawableIds.drawableNoImage);
            } else {
                // 加载缩略图
                this.thumbnail.setPadding(0, 0, 0, 0);
                this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.thumbnail.setBackground(null);
                ImageLoader.loadUrlImage(activity, this.path, this.thumbnail);
            }
            // Every bind also updates the check mark, which keeps it right after
            // notifyDataSetChanged or a range change.
            updateSelection();
        }

        /**
         * 更新选中状态
         */
        public void updateSelection() {
            // The null picker tile never shows the check mark.
            if (path == null || !path.equals(fitView.getImagePath())) {
                this.checkIcon.setVisibility(View.GONE);
            } else {
                this.checkIcon.setVisibility(View.VISIBLE);
                // Binding the selected row is enough to bring the seek bar back into view.
                setSeekBarVisible(true);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Position 0 starts the image picker from the fragment, and its result is handled
            // outside this panel.
            if (position == 0) {
                // 选择图片
                ActivityLauncher.pickImageFromFragment(editorHost, 33);
            } else {
                // 选择纹理
                String path = textureAdapter.getPaths().get(position - 1);
                // 相同则只显示SeekBar
                if (path.equals(fitView.getImagePath())) {
                    setSeekBarVisible(true);
                    return;
                }
                // 获取当前进度
                int progress = seekBar.getProgress();
                // 应用纹理
                fitView.setImagePath(path);
                fitView.setProgress(progress);
                ImageLoader.loadImageToTarget(activity, new EffectTransform(progress), path, new FilterTextureOp(fitView));
                // Rows are rebound to move the check mark, and the listener is then told to clear
                // its own selection.
                textureAdapter.refreshCheckState();
                callback.clearSelection();
            }
        }
    }
}
