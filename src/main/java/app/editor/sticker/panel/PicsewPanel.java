/*
 * Builds the sticker editing panel for PicsewActivity: four tab buttons switch a pager that cannot
 * be swiped, and each switch also moves the panel through PicsewPanelBase.slidePanel. The tab
 * sub-panels all act on the activity's StickerView, and the refresh methods pass sticker changes
 * on to them. Hiding drops the tab highlight.
 */
package app.editor.sticker.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import app.sticker.pager.StickerPagePagerAdapter;
import app.sticker.tab.BackgroundPanel;
import app.sticker.tab.ColorPanel;
import app.sticker.tab.FilterPanel;
import app.sticker.tab.TextStylePanel;

import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class PicsewPanel extends PicsewPanelBase implements View.OnClickListener {

    private View contentView;
    private View selectedView;
    private ImageView tabOne;
    private ImageView tabTwo;
    private ImageView tabThree;
    private ImageView tabFour;
    private NoScrollViewPager pager;
    private List<BasePanel> panels;
    private ColorPanel shapePanel;
    private TextStylePanel textPanel;
    private BackgroundPanel borderPanel;
    private FilterPanel opacityPanel;
    private StickerView stickerView;

    public PicsewPanel(PicsewActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        this.contentView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutStickerPanel, null);
        // consume touches so they don't fall through to the views underneath
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.contentView.findViewById(ViewIds.closeButton).setOnClickListener(this);
        this.contentView.findViewById(ViewIds.hidePanelButton).setOnClickListener(this);
        tabOne = this.contentView.findViewById(ViewIds.colorTab);
        tabTwo = this.contentView.findViewById(ViewIds.textStyleTab);
        tabThree = this.contentView.findViewById(ViewIds.backgroundTab);
        tabFour = this.contentView.findViewById(ViewIds.filterTab);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);
        pager = contentView.findViewById(ViewIds.tabPager);
        // Swiping is off so only the tab handlers in onClick change the page, which keeps the page
        // and the highlighted tab matched.
        pager.setScrollEnabled(false);
        this.panels = new ArrayList<>();
        this.shapePanel = new ColorPanel(activity, this, stickerView, false);
        this.textPanel = new TextStylePanel(activity, this, stickerView, false);
        this.borderPanel = new BackgroundPanel(activity, this, stickerView, false);
        this.opacityPanel = new FilterPanel(activity, stickerView, false);
        // Page numbers come from this add order (color 0, text style 1, background 2, filter 3),
        // and the setCurrentItem calls in onClick rely on it.
        this.panels.add(shapePanel);
        this.panels.add(textPanel);
        this.panels.add(borderPanel);
        this.panels.add(opacityPanel);

        pager.setAdapter(new StickerPagePagerAdapter(activity, stickerView, panels));
    }

    /**
     * Passing null unmarks the current tab without replacing selectedView. That stale reference is
     * unmarked again on the next call, so no two tabs end up marked.
     */
    private void selectTab(View view) {
        if (selectedView!= null) {
            selectedView.setSelected(false);
        }
        if (view != null) {
            selectedView = view;
            selectedView.setSelected(true);
        }
    }

    @Override
    public void hide(boolean anim) {
        super.hide(anim);
        selectTab(null);
    }

    /**
     * Same effect as resetStickerPanel: only the background tab is told the sticker changed.
     */
    public void clearStickerSelection() {
        borderPanel.onStickerChanged();
    }

    public void resetStickerPanel() {
        borderPanel.onStickerChanged();
    }

    public void refreshAllPanels() {
        shapePanel.refreshPanel();
        textPanel.refreshPanel();
        borderPanel.onStickerChanged();
        opacityPanel.refreshPanel();
    }

    public void refreshOpacityPanel() {
        opacityPanel.refreshPanel();
    }

    /**
     * fromEmoji decides whether slidePanel raises the panel to the offset or lowers it to 0. With
     * anim true, contentView is added to the container, which Android rejects with an exception if
     * the view already has a parent; with anim false, it is just brought forward.
     */
    public void showPanel(boolean fromEmoji, boolean anim) {
        super.slidePanel(fromEmoji);
        if (anim) {
            container.addView(contentView);
        } else {
            container.bringChildToFront(contentView);
        }
    }

    @Override
    public void onClick(View view) {
        // A tab tap calls slidePanel(false), which lowers the bottom margin from the offset to 0
        // (for a 120 px offset, 120 to 0) unless isHidden() reports the panel hidden. It then
        // shows the tab's page without animation and highlights the tab. Close goes to the
        // activity's onPanelClose.
        int id = view.getId();
        if (id == ViewIds.closeButton) {
            ((PicsewActivity) activity).onPanelClose();
        } else if (id == ViewIds.colorTab) {
            slidePanel(false);
            pager.setCurrentItem(0, false);
            selectTab(tabOne);
        } else if (id == ViewIds.textStyleTab) {
            slidePanel(false);
            pager.setCurrentItem(1, false);
            selectTab(tabTwo);
        } else if (id == ViewIds.backgroundTab) {
            slidePanel(false);
            pager.setCurrentItem(2, false);
            selectTab(tabThree);
        } else if (id == ViewIds.filterTab) {
            slidePanel(false);
            pager.setCurrentItem(3, false);
            selectTab(tabFour);
        } else if (id == ViewIds.hidePanelButton) {
            // The current sticker is cleared and the view redrawn so no selection remains once the
            // panel slides out.
            stickerView.setCurrentSticker(null);
            stickerView.invalidate();
            hide(true);
        }
    }
}
