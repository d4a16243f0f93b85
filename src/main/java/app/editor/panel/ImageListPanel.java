/*
 * Lists image paths in a horizontal strip so the user can preview one as the FitView background,
 * then keep it or cancel. attach shows the panel through the PanelHost and snapshots the FitView's
 * background value, path and progress. Tapping a thumbnail loads that image straight into the
 * FitView. execute puts the snapshot back whenever the current path no longer matches the saved
 * one. Confirm updates the saved path and reports the panel index to the listener, while cancel
 * leaves it unchanged; both then call onBackPressed.
 */
package app.editor.panel;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;
import app.common.glide.FilterTextureOp;
import photoeditor.callback.Action;

import java.util.List;

public class ImageListPanel implements View.OnClickListener, Action {
    private PhotoEditorActivity activity;
    private FitView fitView;
    private PanelListener callback;
    // 图片列表
    private List<String> paths;
    /**
     * Position of this panel as seen by the listener; it is passed back through selectPanelAt on
     * confirm.
     */
    private int index;
    // 根视图
    private View rootView;
    // 适配器
    private ImageAdapter adapter;
    // 当前选中的位置
    private int selectedIndex = -1;
    // 保存的图片路径
    private String savedPath;
    // 保存的图片
    private Object savedImage;
    // 保存的进度
    private int savedProgress;

    public ImageListPanel(PhotoEditorActivity activity, FitView fitView, PanelListener callback, int index, List<String> paths, String title) {
        this.activity = activity;
        this.fitView = fitView;
        this.callback = callback;
        this.index = index;
        this.paths = paths;
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutImageListPanel, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the panel, so taps on empty areas do not reach views
                // underneath.
                return true;
            }
        });
        ((TextView) rootView.findViewById(ViewIds.panelTitle)).setText(title);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.imageList);
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        EdgeSpaceDecoration decoration = new EdgeSpaceDecoration(spacing, true, false);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);
        rootView.findViewById(ViewIds.titleBar).setBackgroundColor(0);
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirmButton).setOnClickListener(this);
    }

    @Override
    public void execute() {
        // 如果路径变化，恢复原始图片
        if (!savedPath.equals(fitView.getImagePath())) {
            fitView.setBackgroundValue(savedImage);
            fitView.setImagePath(savedPath);
            fitView.setProgress(savedProgress);
        }
    }

    /**
     * 附加到面板宿主
     */
    public void attach(PanelHost host) {
        host.show(this, rootView);
        // The snapshot is taken after the panel is shown and before any thumbnail tap, so it holds
        // the state from before this panel was opened.
        savedImage = fitView.getBackgroundValue();
        savedPath = fitView.getImagePath();
        savedProgress = fitView.getProgress();
        // The selection is only restored for a Bitmap background; for any other value
        // selectedIndex stays at its current value and no thumbnail is marked.
        if (savedImage instanceof Bitmap) {
            savedImage = Bitmap.createBitmap((Bitmap) savedImage);
            selectedIndex = paths.indexOf(savedPath);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel falls straight through to onBackPressed, confirm saves and reports first, and any
        // other id returns without closing.
        if (id != ViewIds.cancelButton) {
            if (id == ViewIds.confirmButton) {
                savedPath = fitView.getImagePath();
                callback.selectPanelAt(index);
            } else {
                return;
            }
        }
        this.activity.onBackPressed();
    }

    /**
     * 图片适配器
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            holder.bindImage(position);
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.layoutImageItem, parent, false));
        }
    }

    /**
     * 图片ViewHolder
     */
    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumb;
        private AppCompatImageView checkMark;

        public ImageHolder(View itemView) {
            super(itemView);
            this.thumb = itemView.findViewById(ViewIds.itemImage);
            this.checkMark = itemView.findViewById(ViewIds.itemCheck);
            itemView.setOnClickListener(this);
        }

        /**
         * 绑定图片数据
         */
        public void bindImage(int position) {
            ImageLoader.loadUrlImage(activity, paths.get(position), this.thumb);
            // The check mark is shown only on the row whose adapter position equals selectedIndex.
            this.checkMark.setVisibility(selectedIndex == getAdapterPosition() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The old row is redrawn first to clear its check mark, then selectedIndex moves and
            // the new row is redrawn to show it.
            if (selectedIndex >= 0) {
                adapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = getAdapterPosition();
            adapter.notifyItemChanged(selectedIndex);
            ((RequestBuilder) Glide.with(activity).asBitmap().dontAnimate()).load(paths.get(getAdapterPosition())).into(new FilterTextureOp(fitView));
            fitView.setImagePath(paths.get(getAdapterPosition()));
            // A newly picked image always starts at progress 50, whatever progress was saved.
            fitView.setProgress(50);
        }
    }
}
