/*
 * Shows a horizontal list of border materials from BorderLayoutLoader, led by a "none" entry, and
 * applies the tapped one to the FitView. Each item holder follows its material's download through
 * DownloadTask. It starts the download on the first tap and unzips the archive when it finishes.
 * Once the files are on disk, it composites the current bitmap with the material's mask and layer
 * images. The chosen material is kept in selectedMaterial, which the holders compare against to
 * draw their check marks and which FitPanelController reads when the material tab is shown.
 */
package app.editor.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.PathValidator;
import com.prisario.photoeditor.utils.ZipUtils;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.editor.fit.bean.BorderLayout;
import com.prisario.photoeditor.view.editor.fit.border.BorderLayoutLoader;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import app.download.DownloadListener;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.doodle.FitFragment;

import java.io.File;
import java.util.List;

public class FitMaterialPanel extends BasePanel {
    /**
     * Backs adapter positions 1 and up; position p shows materials.get(p - 1).
     */
    private List<BorderLayout> materials;
    private RecyclerView list;
    private MaterialAdapter adapter;

    /**
     * Null means the "none" entry at position 0 is selected, which is also the starting state, so
     * that entry's check mark shows first.
     */
    private BorderLayout selectedMaterial;
    /**
     * Created on the first second tap of a selected material and reused afterwards.
     */
    private ImagePanel adjustPanel;

    private PhotoEditorActivity activity;
    private FitView fitView;
    private PanelHostView fitState;

    public FitMaterialPanel(PhotoEditorActivity activity, FitFragment editorPanel, FitView fitView, PanelHostView fitState) {
        super(activity);
        this.activity = activity;
        this.fitView = fitView;
        this.fitState = fitState;
        setupViews();
    }

    @Override
    public void attachView(ViewGroup parent) {
        super.attachView(parent);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public BorderLayout getSelectedMaterial() {
        return selectedMaterial;
    }

    /**
     * Runs once from the constructor, so the material list is fetched a single time here.
     */
    public void setupViews() {
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.fitMaterialPanel, null);
        list = rootView.findViewById(ViewIds.materialRecyclerView);
        // 16dp in pixels; EdgeSpaceDecoration receives a quarter of it (4dp) and the full value
        // twice.
        int space = DensityUtils.dp2px(activity, 16.0f);
        materials = BorderLayoutLoader.getInstance(activity).getLayouts();
        list.setHasFixedSize(true);
        list.addItemDecoration(new EdgeSpaceDecoration(space / 4, true, false, space, space));

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);
        adapter = new MaterialAdapter();
        list.setAdapter(adapter);
    }

    // Position 0 is "no material", the rest are the downloadable materials.
    private class MaterialAdapter extends RecyclerView.Adapter<MaterialItemHolder> {
        public MaterialAdapter() {
        }

        /**
         * Rebinds every row with the "check" payload, which routes to updateState instead of a
         * full bind, so thumbnails are not reloaded and only selection and download state are
         * redrawn.
         */
        private void refresh() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // One extra row for the "none" entry; three materials give four rows.
            return materials.size() + 1;
        }

        @Override
        public void onBindViewHolder(MaterialItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(MaterialItemHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind, which the base class forwards to the
            // two-argument onBindViewHolder.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState(position);
            }
        }

        @Override
        public MaterialItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MaterialItemHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.fitMaterialItem, parent, false));
        }
    }

    /**
     * Row for one material that is also the DownloadListener for its URL, so download callbacks
     * update the row directly.
     */
    private class MaterialItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView thumbView;
        private ImageView selectedMark;
        private DownloadProgressView progressView;

        /**
         * Null for the "none" row; rows are recycled, so this changes on each bind and the
         * download callbacks compare URLs against it.
         */
        private BorderLayout material;

        public MaterialItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ViewIds.materialThumb);
            selectedMark = itemView.findViewById(ViewIds.checkMark);
            progressView = itemView.findViewById(ViewIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String url, long downloadedSize, long totalSize) {
            // Only react when the URL matches the material this row shows now, since a recycled
            // row can be bound to a different material.
            if (material != null && material.getDownloadUrl() != null && material.getDownloadUrl().equals(url)) {
                progressView.setState(2);
                // Fraction done, e.g. 512 of 2048 bytes gives 0.25.
                progressView.setProgress((float) downloadedSize / totalSize);
            }
        }

        @Override
        public void onStart(String url) {
            if (material != null && material.getDownloadUrl() != null && material.getDownloadUrl().equals(url)) {
                progressView.setState(2);
                progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onFinish(String url, int result) {
            // Result 0 counts as success: the matching material's zip is extracted into its
            // folder, searching the whole list because this holder may now show another material.
            if (result == 0) {
                for (BorderLayout layout : materials) {
                    if (layout.getDownloadUrl() != null && layout.getDownloadUrl().equals(url)) {
                        ZipUtils.unzip(layout.getZipPath(), layout.getFolderPath());
                        break;
                    }
                }
            }
            if (material != null && material.getDownloadUrl() != null && material.getDownloadUrl().equals(url)) {
                // Result 2 resets the row to state 0 and shows the download error; any other
                // result gives state 3 for 0 and state 0 otherwise, so a failed row can be tapped
                // again.
                if (result == 2) {
                    progressView.setState(0);
                    DownloadTask.showDownloadError(activity);
                } else {
                    progressView.setState(result == 0 ? 3 : 0);
                }
            }
        }

        /**
         * Sets up the thumbnail and check-mark look for the none row or a material row, then
         * leaves the state part to updateState.
         */
        public void bind(int position) {
            if (position == 0) {
                material = null;
                thumbView.setBackgroundResource(DrawableIds.noneThumbBackground);
                thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumbView.setImageResource(DrawableIds.noneThumbIcon);
                selectedMark.setBackgroundResource(DrawableIds.noneCheckBackground);
                selectedMark.setImageDrawable(null);
            } else {
                material = materials.get(position - 1);
                thumbView.setBackground(null);
                thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                thumbView.setTag(ViewIds.materialThumb, Integer.valueOf(position));
                ImageLoader.loadUrlSizedWithTag(activity, material.getPreviewIcon(), DrawableIds.thumbPlaceholder, thumbView, ViewIds.materialThumb, position);
                selectedMark.setBackgroundResource(DrawableIds.checkBackground);
                selectedMark.setImageResource(DrawableIds.checkIcon);
            }
            updateState(position);
        }

        /**
         * Also called alone for "check" payloads. For material rows it asks DownloadTask for the
         * state, registers this holder for the URL and hides the progress view only in state 3;
         * the none row never shows it.
         */
        public void updateState(int position) {
            if (position != 0) {
                int state = DownloadTask.getState(material.getDownloadUrl(), material.getZipPath());
                progressView.setState(state);
                DownloadTask.addListener(material.getDownloadUrl(), this);
                if (state != 3) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            } else {
                progressView.setVisibility(View.GONE);
            }
            // Reference comparison; for the none row both sides are null while nothing is
            // selected, so its mark shows.
            if (selectedMaterial == material) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Position 0 clears the selection and shows the unmodified current bitmap.
            if (getAdapterPosition() == 0) {
                selectedMaterial = material;
                fitView.setBitmap(activity.getCurrentBitmap(), true);
            } else {
                int state = DownloadTask.getState(material.getDownloadUrl(), material.getZipPath());
                // States 1 and 2 are the ones this row sets when a download is requested and while
                // it reports progress, so taps are ignored then.
                if (state == 2 || state == 1) {
                    return;
                }
                // State 0 means not downloaded: with no network a short toast is shown, otherwise
                // the row shows state 1 and the download starts with this holder as listener,
                // without selecting anything yet.
                if (state == 0) {
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastUtils.show(activity, StringIds.noNetwork, 500);
                        return;
                    }
                    progressView.setState(1);
                    DownloadTask.download(material.getDownloadUrl(), material.getZipPath(), true, this);
                    return;
                } else {
                    // Any other state counts as on disk; the first tap selects the material and
                    // composites the current bitmap with the mask and layer decoded from its
                    // folder.
                    if (selectedMaterial != material) {
                        selectedMaterial = material;
                        Bitmap composite = PathValidator.composite(activity.getCurrentBitmap(),
                                BitmapFactory.decodeFile(selectedMaterial.getFolderPath() + File.separator + selectedMaterial.getMaskFileName()),
                                BitmapFactory.decodeFile(selectedMaterial.getFolderPath() + File.separator + selectedMaterial.getLayerFileName()));
                        fitView.setBitmap(composite, true);
                    } else {
                        // A second tap on the selected material opens its adjustment panel.
                        if (adjustPanel == null) {
                            adjustPanel = new ImagePanel(activity, fitView);
                        }
                        adjustPanel.attach(fitState);
                        adjustPanel.showItem(material);
                        return;
                    }
                }
            }
            // Reached only when the selection changed, to redraw every row's check mark.
            adapter.refresh();
        }
    }
}
