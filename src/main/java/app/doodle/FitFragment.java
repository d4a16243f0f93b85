/*
 * Hosts the FitView editor that places the activity's current bitmap inside a frame of chosen
 * aspect ratio over a background image, with five bottom tabs that each open a panel in
 * panelContainer. onAttach must run before initViews, because initViews reads the bitmap from the
 * activity. Sizing and image loading are posted to FitView so that they run after layout, once the
 * containers have real dimensions. Panels report back through onValueChanged, which forwards
 * values to whichever panel matches the selected tab. Save renders FitView at the export width on
 * a background task, then hands the bitmap to the activity on the UI thread and leaves.
 */
package app.doodle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.manager.TaskManager;
import com.prisario.photoeditor.manager.ImageManager;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.PathValidator;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.editor.fit.FitView;

import app.download.DownloadManager;
import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

import app.editor.panel.AnimatedOverlayHost;
import app.editor.panel.BackgroundTabsPanel;
import app.editor.panel.ColorTabPanel;
import app.editor.panel.FitPanelController;
import app.editor.panel.OverlayHost;
import app.editor.panel.RatioPanel;
import app.editor.panel.ScalePanel;

import app.texture.EffectTransform;
import app.common.glide.FilterTextureOp;

import java.util.ArrayList;

public class FitFragment extends BaseEditorFragment
        implements View.OnTouchListener, View.OnClickListener, FitView.OnFitListener {
    /**
     * Set only in onAttach and used by nearly every method, so it must be non-null before
     * initViews runs.
     */
    private PhotoEditorActivity activity;
    private FrameLayout container;
    private Bitmap originalBitmap;
    private LinearLayout tabAdjust;
    private LinearLayout tabBrush;
    private LinearLayout tabSticker;
    private LinearLayout tabText;
    private LinearLayout tabFrame;
    private FitView fitView;
    /**
     * previewContainer bounds the area that setFitRatio fits FitView into; panelContainer holds
     * every tab panel.
     */
    private FrameLayout previewContainer, panelContainer;
    /**
     * Compared by identity against the tab fields to decide which panel gets values and whether a
     * tab click does anything.
     */
    private View selectedTab;
    /**
     * Both hosts are asked to hide in hasChanges, overlayController first.
     */
    private AnimatedOverlayHost gridController;
    private OverlayHost overlayController;
    /**
     * Each panel stays null until its tab is first chosen, then is reused; brushPanel is instead
     * built in the posted runnable of initViews.
     */
    private ColorTabPanel textPanel;
    private RatioPanel filterPanel;
    private BackgroundTabsPanel brushPanel;
    private FitPanelController stickerPanel;
    private ScalePanel framePanel;
    /**
     * Stays null until the posted runnable in initViews runs; index 0 starts as the path of the
     * activity's image Uri, and picked images are inserted ahead of it.
     */
    private ArrayList<String> imagePaths;

    @Override
    protected int getLayoutId() {
        return ResIdsPrimary.fragmentFit;
    }

    @Override
    protected void initViews(View contentView) {
        // Returning true from onTouch consumes every touch on the root, so touches do not fall
        // through to views behind the fragment.
        contentView.setOnTouchListener(this);
        this.originalBitmap = this.activity.getCurrentBitmap();

        this.container = contentView.findViewById(ViewIds.overlayParent);
        contentView.findViewById(ViewIds.backButton).setOnClickListener(this);
        contentView.findViewById(ViewIds.saveButton).setOnClickListener(this);

        this.previewContainer = contentView.findViewById(ViewIds.previewLayout);
        this.fitView = contentView.findViewById(ViewIds.fitView);
        this.fitView.setOnFitListener(this);

        this.panelContainer = contentView.findViewById(ViewIds.panelContainer);
        this.gridController = new AnimatedOverlayHost(contentView.findViewById(ViewIds.animatedOverlay), container);
        this.overlayController = new OverlayHost(contentView.findViewById(ViewIds.overlay));

        this.tabAdjust = contentView.findViewById(ViewIds.adjustTab);
        this.tabAdjust.setOnClickListener(this);
        ((ImageView) this.tabAdjust.findViewById(ViewIds.tabIcon)).setImageResource(DrawableIds.adjustIcon);
        ((TextView) this.tabAdjust.findViewById(ViewIds.tabLabel)).setText(StringIds.adjustLabel);

        this.tabBrush = contentView.findViewById(ViewIds.brushTab);
        this.tabBrush.setOnClickListener(this);
        ((ImageView) this.tabBrush.findViewById(ViewIds.tabIcon)).setImageResource(DrawableIds.brushIcon);
        ((TextView) this.tabBrush.findViewById(ViewIds.tabLabel)).setText(StringIds.brushLabel);

        this.tabSticker = contentView.findViewById(ViewIds.stickerTab);
        this.tabSticker.setOnClickListener(this);
        ((ImageView) this.tabSticker.findViewById(ViewIds.tabIcon)).setImageResource(DrawableIds.stickerIcon);
        ((TextView) this.tabSticker.findViewById(ViewIds.tabLabel)).setText(StringIds.stickerLabel);

        this.tabText = contentView.findViewById(ViewIds.textTab);
        this.tabText.setOnClickListener(this);
        ((ImageView) this.tabText.findViewById(ViewIds.tabIcon)).setImageResource(DrawableIds.textIcon);
        ((TextView) this.tabText.findViewById(ViewIds.tabLabel)).setText(StringIds.textLabel);
        this.tabFrame = contentView.findViewById(ViewIds.frameTab);
        this.tabFrame.setOnClickListener(this);
        ((ImageView) this.tabFrame.findViewById(ViewIds.tabIcon)).setImageResource(DrawableIds.frameIcon);
        ((TextView) this.tabFrame.findViewById(ViewIds.tabLabel)).setText(StringIds.frameLabel);

        // The brush tab starts selected with no previous tab to reset; the inline assignment sets
        // selectedTab, and highlightTab sets it again to the same view.
        this.highlightTab(null, this.selectedTab = this.tabBrush);
        // Posting defers this until FitView has been laid out, so setFitRatio divides real widths
        // and heights rather than zeros.
        fitView.post(new Runnable() {
            public void run() {
                // A 1.0 ratio gives a square: for a 1080x1500 container the container ratio is
                // 0.72, and 1.0 is larger, so the width stays 1080 and the height becomes 1080.
                FitFragment.this.setFitRatio(1.0f);
                FitFragment.this.fitView.setBitmap(FitFragment.this.originalBitmap, true);
                FitFragment.this.imagePaths = new ArrayList<>();
                FitFragment.this.imagePaths
                        .add(ImageManager.getPathFromUri(FitFragment.this.activity, FitFragment.this.activity.getImageUri()));
                // The first path is loaded through EffectTransform(50) into a FilterTextureOp that
                // targets FitView, and the same 50 is set as FitView's progress just below.
                ImageLoader.loadImageToTarget(FitFragment.this.activity, new EffectTransform(50),
                        FitFragment.this.imagePaths.get(0), new FilterTextureOp(FitFragment.this.fitView));
                FitFragment.this.fitView.setImagePath(FitFragment.this.imagePaths.get(0));
                FitFragment.this.fitView.setProgress(50);
                FitFragment.this.brushPanel = new BackgroundTabsPanel(FitFragment.this.activity, FitFragment.this,
                        FitFragment.this.gridController, FitFragment.this.fitView);
                FitFragment.this.brushPanel.addTo(FitFragment.this.panelContainer);
            }
        });
    }

    // Cập nhật giao diện tab được chọn
    public void highlightTab(View previous, View sticker) {
        // LightingColorFilter(0, -1) multiplies every channel by zero and adds -1, which as a
        // color int is opaque white, so the previous icon and label are drawn plain white whatever
        // their pixels.
        if (previous != null) {
            ImageView previousIcon = previous.findViewById(ViewIds.tabIcon);
            LightingColorFilter filter = new LightingColorFilter(0, -1);
            previousIcon.setColorFilter(filter);
            TextView previousLabel = previous.findViewById(ViewIds.tabLabel);
            previousLabel.setTextColor(-1);
        }
        // The new tab's icon and label are both tinted with the selectedTint color, using the same
        // zero-multiply filter so the icon becomes a solid silhouette.
        if (sticker != null) {
            ImageView icon = sticker.findViewById(ViewIds.tabIcon);
            int color = ContextCompat.getColor(this.activity, ColorIds.selectedTint);
            ColorFilter filter = new LightingColorFilter(0, color);
            icon.setColorFilter(filter);
            TextView textView = sticker.findViewById(ViewIds.tabLabel);
            color = ContextCompat.getColor(activity, ColorIds.selectedTint);
            textView.setTextColor(color);
        }
        this.selectedTab = sticker;
    }

    // Trả về danh sách ảnh đang dùng
    public ArrayList<String> getImagePaths() {
        return this.imagePaths;
    }

    // Đặt tỉ lệ khung cho FitView theo ratio truyền vào. Tính width/height dựa trên
    // container và đổi layoutParams của fitView.
    public void setFitRatio(float ratio) {
        // Keeps the requested ratio while touching two container edges: a ratio wider than the
        // container fills its width, otherwise its height.
        int w = this.previewContainer.getWidth();
        int h = this.previewContainer.getHeight();
        float containerRatio = (float) w / (float) h;
        float currentRatio = (float) this.fitView.getWidth() / (float) this.fitView.getHeight();
        // The check is exact float equality against FitView's current size, so nearly equal ratios
        // still trigger a relayout.
        if (ratio != currentRatio) {
            if (ratio > containerRatio) {
                // Adding 0.5 before the int cast rounds to the nearest pixel: a 1000x1600
                // container (0.625) with ratio 4/3 gives 1000/1.333+0.5 = 750.5, so height 750 and
                // width 1000.
                h = (int) ((float) this.previewContainer.getWidth() / ratio + 0.5f);
                w = this.previewContainer.getWidth();
            } else {
                // For a 1000x1600 container with ratio 0.5, which is not wider than 0.625, the
                // width is 1600*0.5+0.5 = 800.5, giving 800, and the height is 1600.
                w = (int) ((float) this.previewContainer.getHeight() * ratio + 0.5f);
                h = this.previewContainer.getHeight();
            }
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) this.fitView.getLayoutParams();
            layoutParam.width = w;
            layoutParam.height = h;
            fitView.setLayoutParams(layoutParam);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    @Override
    // Được gọi khi một panel báo có sự kiện từ giá trị mới, nó sẽ chuyển tiếp giá
    // trị đó cho panel brush hoặc sticker đang hiển thị
    public void onValueChanged(int value) {
        // Only the brush and sticker tabs receive values here; on any other tab the value is
        // dropped.
        if (this.selectedTab == this.tabBrush) {
            this.brushPanel.showPanelAt(value);
        }

        if (this.selectedTab == this.tabSticker) {
            this.stickerPanel.selectColor(value);
        }
    }

    @Override
    public void onDestroy() {
        // Pending downloads are cancelled before the fragment is torn down, so none finishes into
        // a destroyed fragment.
        DownloadManager.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a PhotoEditorActivity; any other context throws
        // ClassCastException here.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    // Được gọi sau khi một Activity mà mình mở bằng startActivityForResult(...)
    // kết thúc
    public void onActivityResult(int resultRequest, int resultNumber, Intent intent) {
        super.onActivityResult(resultRequest, resultNumber, intent);
        // -1 is Activity.RESULT_OK. On this request the folder list is refreshed first, then
        // narrowed by the "key_use_group" extra when that extra is present.
        if (resultRequest == 23 && -1 == resultNumber) {
            if (this.brushPanel != null) {
                this.brushPanel.refreshFolders();
                String key = intent.getStringExtra("key_use_group");
                if (key != null) {
                    this.brushPanel.searchFolders(key);
                }
            }
        } else if (resultRequest == 33 && -1 == resultNumber && intent != null) {
            Uri imageUri = intent.getData();
            if (imageUri != null) {
                String path = ImageManager.getPathFromUri(this.activity, imageUri);
                boolean isValidPath = PathValidator.isValid(this.activity, path);
                if (isValidPath) {
                    // A picked path is inserted at the front only if it is not already listed, so
                    // no path appears twice, but the backgrounds are filtered by it either way.
                    if (!this.imagePaths.contains(path)) {
                        this.imagePaths.add(0, path);
                    }
                    this.brushPanel.filterBackgrounds(path);
                }
            }
        }
    }

    @Override
    // Được gọi mỗi lần có sự kiện nhấn trên view, dựa vào view id của các sự kiện
    // sẽ thực hiện những hành động tương ứng
    public void onClick(View view) {
        // Each tab branch returns early when its tab is already selected, which also skips hiding
        // the hint and tip layouts.
        int id = view.getId();
        if (id == ViewIds.backButton) {
            this.activity.onBackPressed();
            return;
        } else if (id == ViewIds.saveButton) {
            // The picker is turned off before rendering starts, and loading is shown until the
            // render finishes.
            fitView.setPickerEnabled(false);
            this.activity.showLoading(true);
            TaskManager.execute(new Runnable() {
                public void run() {
                    int width = SettingsManager.getInstance().getExportWidth();
                    // Scale maps view pixels to export pixels: an export width of 2048 on a
                    // 1024x768 FitView gives a scale of 2.0 and a height of 1536, truncated by the
                    // int cast.
                    float scale = (float) width / fitView.getWidth();
                    int height = (int) ((float) fitView.getHeight() * scale);
                    final Bitmap bitmap = fitView.createBitmap(scale, width, height);
                    // The bitmap is built off the UI thread, so the loading, bitmap and navigation
                    // calls go back through runOnUiThread; the bitmap is stored before
                    // onBackPressed so the previous screen can read it.
                    FitFragment.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            FitFragment.this.activity.showLoading(false);
                            FitFragment.this.activity.setCurrentBitmap(bitmap);
                            FitFragment.this.activity.onBackPressed();
                        }
                    });
                }
            });
            return;
        } else if (id == ViewIds.adjustTab) {
            if (this.selectedTab != this.tabAdjust) {
                this.highlightTab(this.selectedTab, this.tabAdjust);
                // The panel is created and added only on the first visit; later visits bring the
                // same instance to the front, so its state survives tab switches.
                if (this.filterPanel == null) {
                    this.filterPanel = new RatioPanel(this.activity, this);
                    this.filterPanel.addTo(this.panelContainer);
                } else {
                    this.filterPanel.bringToFront(this.panelContainer);
                }

                fitView.setPickerEnabled(false);
                rootView.findViewById(ViewIds.hintLayout).setVisibility(View.GONE);
            } else {
                return;
            }
        } else if (id == ViewIds.brushTab) {
            if (this.selectedTab != this.tabBrush) {
                highlightTab(this.selectedTab, this.tabBrush);
                if (brushPanel == null) {
                    this.brushPanel = new BackgroundTabsPanel(this.activity, this, this.gridController, this.fitView);
                    brushPanel.addTo(this.panelContainer);
                } else {
                    brushPanel.bringToFront(this.panelContainer);
                }

                fitView.setPickerEnabled(false);
                rootView.findViewById(ViewIds.hintLayout).setVisibility(View.GONE);
            } else {
                return;
            }
        } else if (id == ViewIds.stickerTab) {
            if (this.selectedTab != this.tabSticker) {
                highlightTab(this.selectedTab, this.tabSticker);
                if (stickerPanel == null) {
                    // The sticker panel uses attachTo and showIn instead of addTo and
                    // bringToFront, and this branch leaves the hint layout visible.
                    this.stickerPanel = new FitPanelController(activity, this, fitView, this.overlayController);
                    this.stickerPanel.attachTo(this.panelContainer);
                } else {
                    this.stickerPanel.showIn(this.panelContainer);
                }

                this.fitView.setPickerEnabled(false);
            } else {
                return;
            }
        } else {
            // Text and frame fall through to the shared lines after this block, which disable the
            // picker and hide the hint.
            if (id == ViewIds.textTab) {
                if (this.selectedTab != this.tabText) {
                    this.highlightTab(this.selectedTab, this.tabText);
                    if (this.textPanel == null) {
                        this.textPanel = new ColorTabPanel(this.activity, this, this.fitView, this.overlayController);
                        this.textPanel.addTo(this.panelContainer);
                    } else {
                        this.textPanel.bringToFront(this.panelContainer);
                    }
                } else {
                    return;
                }
            } else if (id != ViewIds.frameTab) {
                return;
            } else {
                if (this.selectedTab != this.tabFrame) {
                    this.highlightTab(this.selectedTab, this.tabFrame);
                    if (this.framePanel == null) {
                        this.framePanel = new ScalePanel(this.activity, this.fitView);
                        this.framePanel.addTo(this.panelContainer);
                    } else {
                        this.framePanel.bringToFront(this.panelContainer);
                    }
                } else {
                    return;
                }
            }

            fitView.setPickerEnabled(false);
            rootView.findViewById(ViewIds.hintLayout).setVisibility(View.GONE);
        }

        // Reached only after an actual tab switch; back, save and repeated taps return before
        // hiding the tip.
        this.rootView.findViewById(ViewIds.tipLayout).setVisibility(View.GONE);
    }

    @Override
    // Trả về true nếu một trong hai overlay đã xử lý yêu cầu
    public boolean hasChanges() {
        // The grid host is asked to hide only when the overlay host returns false, so at most one
        // overlay closes per call.
        if (this.overlayController.hide()) {
            return true;
        } else if (this.gridController.hide()) {
            return true;
        }

        return false;
    }
}
