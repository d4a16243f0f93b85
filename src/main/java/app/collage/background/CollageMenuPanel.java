/*
 * Builds the background-option strip of the collage editor and keeps its highlight in step with
 * the collage background. setUpViews inflates the strip, wires five tabs to onClick and ends with
 * white selected. A click opens the colour picker. Otherwise it calls prepareBackgroundChange on
 * the activity, then either calls a CollagePanel method or builds a fresh ColorPanel or
 * TexturePanel and shows it on the PanelHost. The apply and select methods write the background
 * into the JigsawModelLayout and then call highlightTab, which moves the shared border and tints
 * the first tab.
 */
package app.collage.background;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.lb.library.DensityUtils;

public class CollageMenuPanel extends BasePanel implements View.OnClickListener {

    private GridCollageActivity activity;
    private JigsawModelLayout jigsawLayout;
    private CollagePanel listener;
    private PanelHost panelHost;
    private ViewGroup optionContainer;
    private GradientDrawable tabBackground;
    /**
     * White rounded fill that highlightTab tints to the current background colour while the first
     * tab is selected.
     */
    private GradientDrawable selectedBackground;
    /**
     * Stroke-only outline set as the foreground of the selected tab; highlightTab clears it from
     * every other tab, so one instance is enough.
     */
    private GradientDrawable borderDrawable;
    private FrameLayout colorTab;
    private FrameLayout blackTab;
    private FrameLayout paletteTab;
    private FrameLayout textureTab;
    private FrameLayout whiteTab;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private ImageView fourthIcon;
    private ImageView colorIcon;

    public CollageMenuPanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout, CollagePanel listener, PanelHost panelHost) {
        super(activity);
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        this.listener = listener;
        this.panelHost = panelHost;
        setUpViews();
    }

    @Override
    public void attachView(ViewGroup container) {
        super.attachView(container);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Called from the constructor, so every view and drawable that highlightTab reads exists
     * before any apply or select method runs.
     */
    public void setUpViews() {
        this.rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.backgroundMenu, null);
        optionContainer = rootView.findViewById(ViewIds.optionContainer);

        colorTab = rootView.findViewById(ViewIds.colorTab);
        whiteTab = rootView.findViewById(ViewIds.whiteTab);
        blackTab = rootView.findViewById(ViewIds.blackTab);
        paletteTab = rootView.findViewById(ViewIds.paletteTab);
        textureTab = rootView.findViewById(ViewIds.textureTab);

        colorTab.setOnClickListener(this);
        whiteTab.setOnClickListener(this);
        blackTab.setOnClickListener(this);
        paletteTab.setOnClickListener(this);
        textureTab.setOnClickListener(this);

        colorIcon = rootView.findViewById(ViewIds.colorIcon);
        firstIcon = rootView.findViewById(ViewIds.firstIcon);
        secondIcon = rootView.findViewById(ViewIds.secondIcon);
        thirdIcon = rootView.findViewById(ViewIds.thirdIcon);
        fourthIcon = rootView.findViewById(ViewIds.fourthIcon);

        int radius = DensityUtils.dp2px(activity, 5f);
        tabBackground = new GradientDrawable();
        tabBackground.setColor(0xFF3B3B3B);
        tabBackground.setCornerRadius(radius);

        selectedBackground = new GradientDrawable();
        selectedBackground.setColor(0xFFFFFFFF);
        selectedBackground.setCornerRadius(radius);

        colorTab.setBackground(tabBackground);
        colorIcon.setImageResource(DrawableIds.colorSwatch);

        ImageLoader.loadResourceWithTransform(activity, DrawableIds.firstPreview, 5, firstIcon);
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.secondPreview, 5, secondIcon);
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.thirdPreview , 5, thirdIcon);
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.fourthPreview, 5, fourthIcon);

        // The border is built before the highlightTab call below, which would otherwise set a null
        // foreground and draw no outline.
        borderDrawable = new GradientDrawable();
        borderDrawable.setStroke(DensityUtils.dp2px(activity, 2f), ContextCompat.getColor(activity, ColorIds.selectionBorder));
        borderDrawable.setCornerRadius(radius);
        highlightTab(whiteTab);
    }





    /**
     * Picker colour: like the palette items it empties the path and resets progress to 50, but it
     * sets the custom flag, so ColorPanel.show ticks no swatch for it.
     */
    public void applyColor(int color){
        jigsawLayout.setBackgroundPath("");
        jigsawLayout.setBackgroundProgress(50);
        jigsawLayout.setBackgroundColor(color);
        jigsawLayout.setCustomColor(true);
        highlightTab(colorTab);
    }
    /**
     * -16777216 is 0xFF000000, opaque black; clearing the custom flag lets ColorPanel.show match
     * it against its palette.
     */
    public void applyBlack(){
        jigsawLayout.setBackgroundPath("");
        jigsawLayout.setBackgroundProgress(50);
        jigsawLayout.setBackgroundColor(-16777216);
        jigsawLayout.setCustomColor(false);
        highlightTab(blackTab);
    }
    public void selectPalette(){
        highlightTab(paletteTab);
    }

    public void selectTexture(){
        highlightTab(textureTab);
    }

    /**
     * Each child of optionContainer must be a FrameLayout or the cast throws. The selected child
     * gets the border and all others lose it; only position 0 also swaps its background and icon
     * tint.
     */
    public void highlightTab(FrameLayout selectedTab) {
        for (int i = 0; i < optionContainer.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) optionContainer.getChildAt(i);
            if (child == selectedTab) {
                child.setForeground(borderDrawable);

                // Position 0 unboxes the background object as an int, so an Integer must be stored
                // there whenever that tab is selected.
                if (i == 0) {
                    int color = (int) jigsawLayout.getBackgroundObject();
                    // A multiplier of 1 zeroes the fill's own channels and leaves roughly the
                    // added colour, so the white fill shows the current background.
                    selectedBackground.setColorFilter(new LightingColorFilter(1, color));
                    // Contrast pick: white, luminance 1.0, gives a black icon; black, luminance 0,
                    // gives a white one; the cut-off is 0.5.
                    int iconColor = androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5 ? 0xFF000000 : 0xFFFFFFFF;
                    colorIcon.setColorFilter(new LightingColorFilter(1, iconColor));
                    child.setBackground(selectedBackground);
                }
            } else {
                child.setForeground(null);

                if (i == 0) {
                    child.setBackground(tabBackground);
                    colorIcon.setColorFilter(null);
                }
            }
        }
    }

    public void applyWhite(){
        jigsawLayout.setBackgroundPath("");
        jigsawLayout.setBackgroundProgress(50);
        jigsawLayout.setBackgroundColor(-1);
        jigsawLayout.setCustomColor(false);
        highlightTab(whiteTab);

    }

    /**
     * The palette and texture tabs build a new panel on each click, and that panel snapshots the
     * background in its show.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.colorTab){
            this.activity.showColorPicker();
        } else if (id == ViewIds.whiteTab){
            activity.prepareBackgroundChange();
            listener.reloadCollage();
        } else if (id == ViewIds.blackTab) {
            activity.prepareBackgroundChange();
            listener.resetSelection();
        } else if (id == ViewIds.paletteTab) {
            activity.prepareBackgroundChange();
            new ColorPanel(activity, jigsawLayout, listener).show(panelHost);
        } else if (id == ViewIds.textureTab) {
            activity.prepareBackgroundChange();
            new TexturePanel(activity, jigsawLayout, listener).show(panelHost);
        }
    }
}
