/*
 * Builds the colour panel that picks a background for the FitView from five option tiles: colour,
 * white, black, style and texture. The constructor inflates the layout, wires the tiles and
 * prepares three shared GradientDrawables. The select methods write a background into the FitView
 * and then call highlightOption, which outlines the chosen tile and tints the colour tile from the
 * FitView's current value. Clicks on the tiles switch the FitView's picker flag and either call
 * the PanelListener or attach a secondary panel to the PanelHost.
 */
package app.editor.panel;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import app.doodle.FitFragment;
import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.lb.library.DensityUtils;

public class ColorPanel extends BasePanel implements View.OnClickListener {
    private PhotoEditorActivity activity;
    private FitView fitView;
    private PanelListener callback;
    // 面板宿主
    private PanelHost host;
    /**
     * Parent of the option tiles; highlightOption casts every child to FrameLayout and treats the
     * child at index 0 as the colour tile whose fill follows the chosen colour.
     */
    private ViewGroup container;
    // 各选项视图
    private FrameLayout colorOption;
    private FrameLayout whiteOption;
    private FrameLayout blackOption;
    private FrameLayout styleOption;
    private FrameLayout textureOption;
    // 各选项图标
    private ImageView firstIcon;
    private ImageView fourthIcon;
    // 预览图标
    private ImageView preview;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    // 边框背景
    private GradientDrawable borderBackground;
    // 普通背景
    private GradientDrawable normalBackground;
    // 选中背景
    private GradientDrawable selectedBackground;

    public ColorPanel(PhotoEditorActivity activity, FitFragment editorHost, FitView fitView, PanelListener callback, PanelHost host) {
        super(activity);
        this.activity = activity;
        this.fitView = fitView;
        this.callback = callback;
        this.host = host;
        // Runs inside the constructor, so rootView, the tiles and the drawables exist before
        // attachView or any select method can be called.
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
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutColorPanel, null);
        container = rootView.findViewById(ViewIds.optionContainer);
        
        // 初始化各选项视图
        colorOption = rootView.findViewById(ViewIds.colorOption);
        whiteOption = rootView.findViewById(ViewIds.whiteOption);
        blackOption = rootView.findViewById(ViewIds.blackOption);
        styleOption = rootView.findViewById(ViewIds.styleOption);
        textureOption = rootView.findViewById(ViewIds.textureOption);
        
        colorOption.setOnClickListener(this);
        whiteOption.setOnClickListener(this);
        blackOption.setOnClickListener(this);
        styleOption.setOnClickListener(this);
        textureOption.setOnClickListener(this);
        
        // 初始化预览图标
        preview = rootView.findViewById(ViewIds.colorOptionIcon);
        firstIcon = rootView.findViewById(ViewIds.firstIcon);
        secondIcon = rootView.findViewById(ViewIds.secondIcon);
        thirdIcon = rootView.findViewById(ViewIds.thirdIcon);
        fourthIcon = rootView.findViewById(ViewIds.fourthIcon);
        
        // 创建背景
        int radius = DensityUtils.dp2px(activity, 5.0f);
        normalBackground = new GradientDrawable();
        normalBackground.setColor(-12895429);
        normalBackground.setCornerRadius((float) radius);
        
        selectedBackground = new GradientDrawable();
        // This fill is overridden in highlightOption by a LightingColorFilter, so the selected
        // tile ends up showing the FitView's current colour rather than this base value.
        selectedBackground.setColor(-1);
        selectedBackground.setCornerRadius((float) radius);
        
        // The colour tile starts in its unselected look until a select method highlights it.
        colorOption.setBackground(normalBackground);
        preview.setImageResource(DrawableIds.drawablePreview);
        
        // 加载选项图标
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.drawableFirst, 5, firstIcon);
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.drawableSecond, 5, secondIcon);
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.drawableThird, 5, thirdIcon);
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.drawableFourth, 5, fourthIcon);
        
        // 初始化边框背景
        borderBackground = new GradientDrawable();
        // No fill colour is set, so this drawable is only a stroke; it is used as a tile's
        // foreground and draws over the tile without covering its content.
        borderBackground.setStroke(DensityUtils.dp2px(activity, 2.0f), ContextCompat.getColor(activity, ColorIds.colorBorder));
        borderBackground.setCornerRadius((float) radius);
    }

    /**
     * The background must be written before highlightOption runs, because the highlight reads the
     * colour tile's tint back from fitView.getBackgroundValue().
     */
    public void selectColor(int color) {
        fitView.setImagePath("");
        this.fitView.setProgress(50);
        this.fitView.setBackgroundColor(color);
        fitView.setPickerEnabled(true);
        highlightOption(this.colorOption);
    }

    public void selectBlack() {
        fitView.setImagePath("");
        this.fitView.setProgress(50);
        // MEASURED_STATE_MASK is 0xFF000000, which as an ARGB colour is opaque black.
        this.fitView.setBackgroundColor(ViewCompat.MEASURED_STATE_MASK);
        fitView.setPickerEnabled(false);
        highlightOption(this.blackOption);
    }

    /**
     * Style and texture only move the highlight and leave the FitView untouched.
     */
    public void selectStyle() {
        this.highlightOption(this.styleOption);
    }

    public void selectTexture() {
        this.highlightOption(this.textureOption);
    }

    public void selectWhite() {
        fitView.setImagePath("");
        fitView.setProgress(50);
        fitView.setBackgroundColor(-1);
        fitView.setPickerEnabled(false);
        highlightOption(this.whiteOption);
    }

    /**
     * Walks every tile in the container and gives only the matching one the border foreground; the
     * colour tile at index 0 also swaps between the normal and selected fills.
     */
    public void highlightOption(FrameLayout option) {
        for (int i = 0; i < container.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) container.getChildAt(i);
            if (child == option) {
                child.setForeground(borderBackground);
                if (i == 0) {
                    // The cast expects the FitView's background value to be an Integer colour at
                    // this point.
                    int color = (Integer) fitView.getBackgroundValue();
                    // The multiply colour 1 has red and green of 0 and blue of 1/255, so the
                    // drawable's own colour is almost entirely removed and the add colour
                    // dominates, leaving the fill close to the background colour.
                    selectedBackground.setColorFilter(new LightingColorFilter(1, color));
                    // The icon tint is chosen for contrast: for white the luminance is 1.0, which
                    // is at least 0.5, so the tint is black; for black it is 0.0, so the tint is
                    // -1.
                    preview.setColorFilter(new LightingColorFilter(1, ColorUtils.calculateLuminance(color) >= 0.5d ? ViewCompat.MEASURED_STATE_MASK : -1));
                    child.setBackground(selectedBackground);
                }
            } else {
                // Tiles that are not chosen lose the border, and the colour tile returns to its
                // plain fill with an untinted preview icon.
                child.setForeground(null);
                if (i == 0) {
                    child.setBackground(normalBackground);
                    preview.setColorFilter(null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the colour tile leaves the picker enabled; every other tile turns it off before
        // handing over.
        int id = v.getId();
        if (id == ViewIds.colorOption) {
            // 颜色选项
            fitView.setPickerEnabled(true);
        } else if (id == ViewIds.whiteOption) {
            // 白色选项
            fitView.setPickerEnabled(false);
            callback.showStickerPanel();
        } else if (id == ViewIds.blackOption) {
            // 黑色选项
            fitView.setPickerEnabled(false);
            callback.showGroupPanel();
        } else if (id == ViewIds.styleOption) {
            // 样式选项
            fitView.setPickerEnabled(false);
            // A new ColorPanel2 is created on every click and shown through the same PanelHost,
            // with the same FitView and listener.
            new ColorPanel2(activity, fitView, callback).attach(host);
        } else if (id == ViewIds.textureOption) {
            // 纹理选项
            fitView.setPickerEnabled(false);
            // Follows the same pattern as the style tile, but with a TexturePanel2.
            new TexturePanel2(activity, fitView, callback).attach(host);
        }
    }
}
