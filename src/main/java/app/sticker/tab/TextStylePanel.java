/*
 * Builds a panel for styling the sticker view's current text sticker, with a horizontal list of
 * preset TextConfig styles and a three-column grid of font previews. Each tap changes the current
 * StickerItem through applyWithHistory, which can wrap the change in an undoable TextRecord. Both
 * adapters are then re-bound with a "check" payload, so only the selection highlights change.
 * Selection is never stored in the panel; every bind reads it from the current sticker. Fonts past
 * the bundled ones are fetched through DownloadTask on a first tap, and a later tap applies the
 * downloaded file.
 */
package app.sticker.tab;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.entity.TextConfig;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextConfigUtils;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import app.download.DownloadListener;
import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import photoeditor.history.EditHistory;
import photoeditor.history.TextRecord;
import app.sticker.tab.ColorPanel;
import app.editor.sticker.panel.FreeStylePanel;
import app.editor.sticker.panel.MultiTabPanel;
import app.editor.sticker.panel.PanelBase;
import app.editor.sticker.panel.PicsewPanel;
import app.editor.sticker.panel.TemplatePanel;

import java.util.List;

public class TextStylePanel extends BasePanel {

    /**
     * Despite its name, this horizontal list hosts StickerAdapter, the preset text configs.
     */
    private RecyclerView fontRecycler;
    /**
     * Despite its name, this grid hosts FontAdapter, the font previews.
     */
    private RecyclerView stickerRecycler;
    private StickerAdapter stickerAdapter;
    private FontAdapter fontAdapter;

    private StickerView stickerView;
    /**
     * When false, applyWithHistory runs changes without adding anything to EditHistory.
     */
    private boolean recordHistory;
    /**
     * Only consulted after a preset config is tapped; its runtime type decides which reset and
     * refresh calls it receives.
     */
    private PanelBase listener;

    /**
     * initViews must run before refresh, because refresh calls into the two adapters that
     * initViews creates.
     */
    public TextStylePanel(BaseActivity activity, PanelBase listener, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.listener = listener;
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        initViews();
        refresh();
    }


    /**
     * Re-binds every row of both lists with a payload, so only highlights are recomputed against
     * the current sticker and thumbnails are not reloaded.
     */
    private void refresh() {
        stickerAdapter.refreshChecked();
        fontAdapter.refreshChecked();
    }


    private void initViews() {
        // rootView is not declared here, so it is the field that BasePanel's getView and
        // attachView work with.
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.textStylePanel, null);
        fontRecycler = rootView.findViewById(ViewIds.configList);
        stickerRecycler = rootView.findViewById(ViewIds.fontList);


        // The 4 dp gap is converted to pixels for the current screen density.
        fontRecycler.addItemDecoration(new ItemSpacing.GridSpacing(DensityUtils.dp2px(activity, 4.0F)));
        fontRecycler.setHasFixedSize(true);
        fontRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        stickerAdapter = new StickerAdapter();
        fontRecycler.setAdapter(stickerAdapter);

        stickerRecycler.setHasFixedSize(true);
        // Three columns, so font position 7 sits in row 2, column 1 (both counted from zero).
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        stickerRecycler.setLayoutManager(layoutManager);

        fontAdapter = new FontAdapter();
        stickerRecycler.setAdapter(fontAdapter);
    }


    /**
     * Does nothing when no sticker is current. updateLayout runs before invalidate so the redraw
     * uses measurements for the new typeface, and the stored index is what both highlight checks
     * and the same-font check compare against.
     */
    private void applyFont(Typeface typeface, int index) {
        StickerItem stickerItem = stickerView.getCurrentSticker();
        if (stickerItem != null) {
            stickerItem.setTypeface(typeface, index);
            stickerItem.updateLayout();
            stickerView.invalidate();
        }
    }

    @Override
    public void attachView(ViewGroup parent) {
        super.attachView(parent);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Public entry for callers to resync both lists' highlights, for example after a different
     * sticker becomes current.
     */
    public void refreshPanel() {
        refresh();
    }



    /**
     * The runnable always runs synchronously on the calling thread. When recording, the before
     * state is captured before the change and the after state only after it, so the record spans
     * exactly this edit and is added to history afterwards.
     */
    public void applyWithHistory(final StickerItem stickerItem, Runnable runnable) {
        if (!recordHistory) {
            runnable.run();
            stickerView.invalidate();
        } else {
            TextRecord record = new TextRecord(stickerItem);
            record.saveBeforeState();
            runnable.run();
            stickerView.invalidate();
            record.saveAfterState();
            EditHistory.getInstance().add(record);
        }
    }

    /**
     * Acts as its own DownloadListener, so download progress is drawn straight onto the row that
     * started or shows that font.
     */
    private class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private FrameLayout frameView;
        private ImageView fontPreview;
        private DownloadProgressView progressView;
        /**
         * Serves both as the DownloadTask key and as the filter for listener callbacks. For
         * bundled fonts it is passed to Typeface as a family name or an asset path.
         */
        private String fontName;

        public FontViewHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(ViewIds.fontFrame);
            fontPreview = itemView.findViewById(ViewIds.fontImage);
            progressView = itemView.findViewById(ViewIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String url, long completeSize, long totalSize) {
            // A holder is re-registered on every bind and may be recycled for another font, so
            // events whose url no longer matches its current fontName are dropped.
            if (fontName == null || !fontName.equals(url)) return;
            progressView.setState(2);
            // The fraction is the share of bytes done, for example 512 of 2048 gives 0.25.
            progressView.setProgress(completeSize / (float) totalSize);
        }

        @Override
        public void onStart(String url) {
            if (fontName == null || !fontName.equals(url)) return;
            progressView.setState(2);
            progressView.setProgress(0f);
        }

        @Override
        public void onFinish(String url, int status) {
            if (fontName == null || !fontName.equals(url)) return;
            // Status 2 also shows the download error toast, status 0 sets state 3, and any other
            // status falls back to state 0.
            if (status == 2) {
                progressView.setState(0);
                DownloadTask.showDownloadError(activity);
            } else if (status == 0) {
                progressView.setState(3);
            } else {
                progressView.setState(0);
            }
        }

        /**
         * FONT_NAMES and the thumbnails array are indexed by the same adapter position.
         */
        public void bindFont(int position) {
            this.fontName = DownloadPaths.FONT_NAMES[position];
            fontPreview.setImageResource(fontAdapter.thumbnails[position]);
            updateDownloadState(position);
            updateSelection(position);
        }

        /**
         * Bundled fonts are fixed at state 3. For the others the current DownloadTask state is
         * shown, and the holder subscribes so later progress reaches it.
         */
        public void updateDownloadState(int position) {
            // the first 29 fonts are bundled in the assets, the rest are downloaded
            if (position < 29) {
                progressView.setState(3);
            } else {
                int downloadState = DownloadTask.getState(fontName);
                DownloadTask.addListener(fontName, this);
                progressView.setState(downloadState);
            }
        }

        /**
         * A font is highlighted when its position equals the sticker's stored typeface index.
         * SRC_IN recolours the preview's visible pixels, white when selected and the unselected
         * tint otherwise.
         */
        public void updateSelection(int position) {
            final StickerItem stickerItem = stickerView.getCurrentSticker();
            boolean selected = false;
            if (stickerItem != null) {
                if (position == stickerItem.getTypefaceIndex()) {
                    selected = true;
                }
            }
            frameView.setForeground(selected ? fontAdapter.selectedForeground : null);
            fontPreview.setColorFilter(selected ? Color.WHITE : ContextCompat.getColor(activity, ColorIds.unselectedTint), PorterDuff.Mode.SRC_IN);
        }


        /**
         * Returns early when no sticker is current or the tapped font is already applied, so
         * re-tapping the same font adds no history record.
         */
        @Override
        public void onClick(View v) {
            final StickerItem stickerItem = stickerView.getCurrentSticker();
            if (stickerItem == null) return;
            final int position = getAdapterPosition();
            if (position == stickerItem.getTypefaceIndex()) return;
            if (position < 29) {
                applyWithHistory(stickerItem, new Runnable() {
                    @Override
                    public void run() {
                        // Position 0 is created by family name, while the other bundled positions
                        // load fontName as a path inside the app's assets.
                        Typeface typeface = position == 0 ? Typeface.create(fontName, Typeface.NORMAL) : Typeface.createFromAsset(activity.getAssets(), fontName);
                        applyFont(typeface, position);
                        // Clearing the preset config means StickerAdapter no longer highlights any
                        // preset for this sticker.
                        stickerItem.setTextConfig(null);
                    }
                });
                stickerAdapter.refreshChecked();
                fontAdapter.refreshChecked();
            } else {
                // States 1 and 2 ignore the tap. State 0 needs a network connection and starts a
                // download, and any other state applies the downloaded file from disk.
                int state = DownloadTask.getState(fontName);
                if (state == 2 || state == 1) return;
                if (state == 0) {
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastUtils.show(activity, StringIds.noNetwork, 500);
                        return;
                    }
                    // State 1 is set at once so the row reacts before DownloadTask reports
                    // onStart.
                    progressView.setState(1);
                    DownloadTask.download(fontName, this);
                    return;
                }
                applyWithHistory(stickerItem, new Runnable() {
                    @Override
                    public void run() {
                        applyFont(Typeface.createFromFile(DownloadTask.getFilePath(fontName)), position);
                        stickerItem.setTextConfig(null);
                    }
                });
                stickerAdapter.refreshChecked();
                fontAdapter.refreshChecked();
            }
        }
    }

    /**
     * The item count comes from the preview thumbnails, so FONT_NAMES must have at least as many
     * entries.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
        private final int[] thumbnails = DoodleIcons.getFontPreviews();
        /**
         * Loaded once in the constructor and shared by all font rows as the selected overlay.
         */
        private Drawable selectedForeground;

        public FontAdapter() {
            selectedForeground = ContextCompat.getDrawable(activity, DrawableIds.fontSelectedForeground);
        }

        /**
         * The payload content is not inspected; any non-empty payload routes to updateSelection.
         */
        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return thumbnails.length;
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.fontItem, parent, false));
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            holder.bindFont(position);
        }

        /**
         * RecyclerView's default payload method calls the two-argument onBindViewHolder, so an
         * empty payload list leads to a full bindFont.
         */
        @Override
        public void onBindViewHolder(FontViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }
    }

    /**
     * Holds the TextConfig from the last bind, so a tap applies whatever preset this row currently
     * shows.
     */
    private class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextConfig config;

        public StickerViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ViewIds.configIcon);
            itemView.setOnClickListener(this);
        }


        public void bindConfig(int position) {
            config = stickerAdapter.configs.get(position);
            ImageLoader.loadImage(activity, config.getPreviewIcon(), iconView);
            updateSelected(position);
        }

        /**
         * No preset is highlighted when there is no current sticker or its config is null;
         * otherwise TextConfig.equals decides.
         */
        public void updateSelected(int position) {
            StickerItem stickerItem = stickerView.getCurrentSticker();
            boolean selected = false;
            if (stickerItem != null && stickerItem.getTextConfig() != null) {
                selected = config.equals(stickerItem.getTextConfig());
            }
            ((FrameLayout) itemView).setForeground(selected ? ContextCompat.getDrawable(activity, DrawableIds.configSelectedForeground) : null);
        }


        /**
         * Unlike the font tap, this does not skip a config that is already applied, so it records
         * history each time.
         */
        @Override
        public void onClick(View v) {
            final StickerItem stickerItem = stickerView.getCurrentSticker();
            if (stickerItem == null) return;
            applyWithHistory(stickerItem, new Runnable() {
                @Override
                public void run() {
                    stickerItem.setTextConfig(config);
                    stickerView.invalidate();
                }
            });
            stickerAdapter.refreshChecked();
            fontAdapter.refreshChecked();
            // Scrolls the font grid so the sticker's typeface index is in view, for example
            // position 30 for the first downloadable font.
            stickerRecycler.scrollToPosition(stickerItem.getTypefaceIndex());
            // Only the first matching panel type is notified; a listener of any other type gets no
            // callback.
            if ((listener instanceof MultiTabPanel)) {
                ((MultiTabPanel) listener).resetBorder();
                ((MultiTabPanel) listener).resetBorderPanel();
                ((MultiTabPanel) listener).refreshFilterPanel();
            } else if (((Object) listener instanceof ColorPanel)) {
                ((ColorPanel) (Object) listener).resetPanel();
                ((ColorPanel) (Object) listener).resetPanel();
                ((ColorPanel) (Object) listener).refreshPanel();
            } else if ((listener instanceof FreeStylePanel)) {
                ((FreeStylePanel) listener).resetStickerPanel();
                ((FreeStylePanel) listener).resetStickerPanel();
                ((FreeStylePanel) listener).refreshOpacityPanel();
            }else if ((listener instanceof PicsewPanel)) {
                ((PicsewPanel) listener).resetStickerPanel();
                ((PicsewPanel) listener).resetStickerPanel();
                ((PicsewPanel) listener).refreshOpacityPanel();
            }else if ((listener instanceof TemplatePanel)) {
                ((TemplatePanel) listener).resetStickerPanel();
                ((TemplatePanel) listener).resetStickerPanel();
                ((TemplatePanel) listener).refreshOpacityPanel();
            }
        }
    }

    /**
     * configs is loaded once in the constructor, and getItemCount treats a null list as empty.
     */
    private class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {
        private List<TextConfig> configs;

        public StickerAdapter() {
            configs = TextConfigUtils.getTextConfigs(activity);
        }

        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return configs == null ? 0 : configs.size();
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.textConfigItem, parent, false));
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            holder.bindConfig(position);
        }

        /**
         * Same payload handling as FontAdapter, with updateSelected as the highlight-only path.
         */
        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelected(position);
            }
        }
    }
}
