/*
 * Builds the background options strip of the free-style editor and keeps its selection look in
 * step with the shared FreeStyleView. initView inflates the layout, sends the clicks of five
 * option frames to one handler and prepares the drawables that highlight swaps in. The apply and
 * select methods write a text, size, background color and flag into the view, then call highlight,
 * which puts the stroke on at most one child of the options container. A click either opens the
 * color picker, or hides it and hands off to the tab panel or to a newly created color or texture
 * panel.
 */
package app.freestyle.panel;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lb.library.DensityUtils;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;

public class BackgroundPanel extends BasePanel implements View.OnClickListener {
    private FreeStyleActivity activity;
    private FreeStyleView freeStyleView;
    private FreeStyleTabPanel tabPanel;
    private ViewGroup container;
    private FrameLayout colorOption;
    private FrameLayout thirdOption;
    private FrameLayout noneOption;
    private FrameLayout firstOption;
    private FrameLayout secondOption;
    private ImageView thumbOne;
    private ImageView thumbTwo;
    private ImageView thumbThree;
    private ImageView thumbFour;
    private ImageView colorIcon;
    /**
     * Stroke-only drawable laid over the chosen frame as its foreground; every other frame gets a
     * null foreground.
     */
    private GradientDrawable selectionStroke;
    private GradientDrawable selectedBackground;
    private PanelContainer panelContainer;
    private GradientDrawable defaultBackground;

    public BackgroundPanel(FreeStyleActivity freeStyleActivity, FreeStyleView freeStyleView, FreeStyleTabPanel freeStyleTabPanel, PanelContainer panelContainer) {
        super(freeStyleActivity);
        activity = freeStyleActivity;
        this.freeStyleView = freeStyleView;
        tabPanel = freeStyleTabPanel;
        this.panelContainer = panelContainer;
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
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.freestyleBackground, null);
        container = rootView.findViewById(ViewIds.backgroundOptions);
        colorOption = rootView.findViewById(ViewIds.backgroundColor);
        thirdOption = rootView.findViewById(ViewIds.backgroundWhite);
        noneOption = rootView.findViewById(ViewIds.backgroundBlack);
        firstOption = rootView.findViewById(ViewIds.backgroundColorPanel);
        secondOption = rootView.findViewById(ViewIds.backgroundTexture);
        colorOption.setOnClickListener(this);
        thirdOption.setOnClickListener(this);
        noneOption.setOnClickListener(this);
        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        colorIcon = rootView.findViewById(ViewIds.backgroundColorIcon);
        thumbOne = rootView.findViewById(ViewIds.backgroundThumbOne);
        thumbTwo = rootView.findViewById(ViewIds.backgroundThumbTwo);
        thumbThree = rootView.findViewById(ViewIds.backgroundThumbThree);
        thumbFour = rootView.findViewById(ViewIds.backgroundThumbFour);
        // One 5 dp radius in pixels is shared by both backgrounds and the stroke, so they all
        // trace the same rounded shape.
        int n = DensityUtils.dp2px(activity, 5f);
        defaultBackground = new GradientDrawable();
        defaultBackground.setColor(0xFF3B3B3B);
        defaultBackground.setCornerRadius(n);
        selectedBackground = new GradientDrawable();
        selectedBackground.setColor(0xFFFFFFFF);
        selectedBackground.setCornerRadius(n);
        colorOption.setBackground(defaultBackground);
        colorIcon.setImageResource(DrawableIds.colorPicker);
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.thumbOne, 5, thumbOne);
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.thumbTwo, 5, thumbTwo);
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.thumbThree, 5, thumbThree);
        ImageLoader.loadResourceWithTransform(activity, DrawableIds.thumbFour, 5, thumbFour);
        // The stroke is 2 dp wide in the selectedStroke color and has no fill, so the frame's own
        // background still shows through it.
        selectionStroke = new GradientDrawable();
        selectionStroke.setStroke(DensityUtils.dp2px(activity, 2f), ContextCompat.getColor(activity, ColorIds.selectedStroke));
        selectionStroke.setCornerRadius(n);
        // Runs last because highlight uses the drawables built above, so the strip starts with
        // firstOption marked.
        highlight(firstOption);
    }

    /**
     * Clears the text, resets the size to 50, stores the color with the flag true and marks the
     * color option; highlight then reads getValue back as an Integer for the tint.
     */
    public void applyColor(int color) {
        freeStyleView.setText("");
        freeStyleView.setSize(50);
        freeStyleView.setBackgroundColor(color);
        freeStyleView.setFlag(true);
        highlight(colorOption);
    }

    /**
     * Same reset as applyColor, but with opaque black and the flag false, marking the frame bound
     * to the backgroundBlack id.
     */
    public void applyNone() {
        freeStyleView.setText("");
        freeStyleView.setSize(50);
        freeStyleView.setBackgroundColor(0xFF000000);
        freeStyleView.setFlag(false);
        highlight(noneOption);
    }

    public void selectFirst() {
        highlight(firstOption);
    }

    public void selectSecond() {
        highlight(secondOption);
    }

    /**
     * Walks every child of the options container, casts each to FrameLayout and compares by
     * reference: the match gets the stroke and all others lose it. Child 0 also switches between
     * the two backgrounds and its icon filter. A frame that is not a child leaves nothing marked
     * and resets child 0.
     */
    public void highlight(FrameLayout frameLayout) {
        for (int i = 0; i < container.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) container.getChildAt(i);
            if (child == frameLayout) {
                child.setForeground(selectionStroke);
                // The first child is the color option: tint it with the current color.
                if (i == 0) {
                    int intValue = (Integer) freeStyleView.getValue();
                    // A multiply of 1 leaves almost nothing of each source channel, so the add
                    // color dominates and the background shows about the current value as a solid
                    // color.
                    selectedBackground.setColorFilter(new LightingColorFilter(1, intValue));
                    // The icon turns black on light colors and white on dark ones: yellow, with a
                    // luminance near 0.93, gives black, and navy, near 0.02, gives white.
                    colorIcon.setColorFilter(new LightingColorFilter(1, ColorUtils.calculateLuminance(intValue) >= 0.5d ? 0xFF000000 : 0xFFFFFFFF));
                    child.setBackground(selectedBackground);
                }
            } else {
                child.setForeground(null);
                if (i == 0) {
                    child.setBackground(defaultBackground);
                    colorIcon.setColorFilter(null);
                }
            }
        }
    }

    /**
     * Like applyNone but with opaque white, marking the frame bound to the backgroundWhite id.
     */
    public void selectThird() {
        freeStyleView.setText("");
        freeStyleView.setSize(50);
        freeStyleView.setBackgroundColor(0xFFFFFFFF);
        freeStyleView.setFlag(false);
        highlight(thirdOption);
    }

    @Override
    public void onClick(View view) {
        // Only the color option keeps the color picker open. Every other option hides it before it
        // changes panels.
        int id = view.getId();
        if (id == ViewIds.backgroundColor) {
            activity.showColorPicker();
        } else if (id == ViewIds.backgroundWhite) {
            activity.hideColorPicker();
            tabPanel.showThirdPanel();
        } else if (id == ViewIds.backgroundBlack) {
            activity.hideColorPicker();
            tabPanel.resetPanels();
        } else if (id == ViewIds.backgroundColorPanel) {
            activity.hideColorPicker();
            // A new panel object is created on each click and shown in the shared panel container;
            // the texture branch does the same.
            new FreeStyleColorPanel2(activity, freeStyleView, tabPanel).show(panelContainer);
        } else if (id == ViewIds.backgroundTexture) {
            activity.hideColorPicker();
            new FreeStyleTexturePanel(activity, freeStyleView, tabPanel).show(panelContainer);
        }
    }
}
