/*
 * Sets up a sticker editing panel with four tabs (color, font, border and filter) whose pages live
 * in a pager that cannot be swiped, so only tab taps switch pages. The tab panels are created once
 * in the constructor, in the same order the click handler uses as page indices 0 to 3. The reset
 * and refresh methods forward updates to those panels. selectedView tracks which tab icon is
 * marked selected, and hiding the panel clears that mark.
 */
package app.editor.sticker.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import app.sticker.pager.StickerPagePagerAdapter;
import app.sticker.tab.BackgroundPanel;
import app.sticker.tab.ColorPanel;
import app.sticker.tab.FilterPanel;
import app.sticker.tab.TextStylePanel;

import java.util.ArrayList;
import java.util.List;

public class MultiTabPanel extends EditorPanel implements View.OnClickListener {
    private View rootView;

    private ImageView tabFirst;
    private ImageView tabSecond;
    private ImageView tabThird;
    private ImageView tabFourth;

    private NoScrollViewPager pager;
    /**
     * The position of each panel in this list is the page index that onClick selects for its tab,
     * so the add order below must match.
     */
    private List<BasePanel> panels;

    private BackgroundPanel borderPanel;
    private ColorPanel colorPanel;
    private TextStylePanel fontPanel;
    private FilterPanel filterPanel;

    private StickerView stickerView;

    private View selectedView;

    public MultiTabPanel(PhotoEditorActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.stickerEditPanel, null);

        // Consume touches so they don't reach the views behind the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rootView.findViewById(ViewIds.actionButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.closeButton).setOnClickListener(this);

        tabFirst = rootView.findViewById(ViewIds.colorTab);
        tabSecond = rootView.findViewById(ViewIds.fontTab);
        tabThird = rootView.findViewById(ViewIds.borderTab);
        tabFourth = rootView.findViewById(ViewIds.filterTab);
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        tabThird.setOnClickListener(this);
        tabFourth.setOnClickListener(this);

        // 关闭viewPager的滑动效果
        pager = rootView.findViewById(ViewIds.tabPager);
        pager.setScrollEnabled(false);
        panels = new ArrayList<>();
        colorPanel = new ColorPanel(activity, this, stickerView, true);
        fontPanel = new TextStylePanel(activity, this, stickerView, true);
        borderPanel = new BackgroundPanel(activity, this, stickerView, true);
        // Unlike the other three tab panels, FilterPanel is built without a reference to this
        // panel.
        filterPanel = new FilterPanel(activity, stickerView, true);
        panels.add(colorPanel);
        panels.add(fontPanel);
        panels.add(borderPanel);
        panels.add(filterPanel);
        pager.setAdapter(new StickerPagePagerAdapter(activity, stickerView, panels));
    }

    /* Restore selected tab state, remove selected state if view is null */
    private void selectTab(View toBeSelectedView) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        if (toBeSelectedView != null) {
            selectedView = toBeSelectedView;
            selectedView.setSelected(true);
        }
    }

    @Override
    public void hidePanel(boolean animation) {
        super.hidePanel(animation);

        // Clear the tab highlight after the base class hides the panel, so the next show starts
        // with no tab marked.
        selectTab(null);
    }

    public void resetBorder() {
        borderPanel.onStickerChanged();
    }

    public void resetBorderPanel() {
        borderPanel.onStickerChanged();
    }

    /**
     * Brings all four tab pages up to date; the border page uses onStickerChanged where the others
     * use refreshPanel.
     */
    public void resetAllPanels() {
        colorPanel.refreshPanel();
        fontPanel.refreshPanel();
        borderPanel.onStickerChanged();
        filterPanel.refreshPanel();
    }

    public void refreshFilterPanel() {
        filterPanel.refreshPanel();
    }

    public void showPanel(boolean animation, boolean add) {
        // The animation argument reaches slidePanel unchanged. Pass add as true only while
        // rootView has no parent, since adding an attached view throws IllegalStateException.
        super.slidePanel(animation);

        if (add) {
            container.addView(rootView);
        } else {
            container.bringChildToFront(rootView);
        }
    }

    @Override
    public void onClick(View v) {
        View toBeSelectedView = null;

        int id = v.getId();
        // The action click is handed to the activity and returns early, leaving the tab selection
        // as it is.
        if (id == ViewIds.actionButton) {
            ((PhotoEditorActivity) activity).onPanelActionClick();
            return;
        } else if (id == ViewIds.colorTab) {
            // Each tab tap calls slidePanel(false) and then switches to its page without
            // animation.
            this.slidePanel(false);
            pager.setCurrentItem(0,false);
            toBeSelectedView = tabFirst;
        } else if (id == ViewIds.fontTab) {
            this.slidePanel(false);
            pager.setCurrentItem(1,false);
            toBeSelectedView = tabSecond;
        } else if (id == ViewIds.borderTab) {
            this.slidePanel(false);
            pager.setCurrentItem(2,false);
            toBeSelectedView = tabThird;
        } else if (id == ViewIds.filterTab) {
            this.slidePanel(false);
            pager.setCurrentItem(3,false);
            toBeSelectedView = tabFourth;
        } else if (id == ViewIds.closeButton) {
            // Clear the current sticker and redraw before hiding, so the view no longer shows a
            // current sticker once the panel closes.
            stickerView.setCurrentSticker(null);
            stickerView.invalidate();
            hidePanel(true);
            return;
        } else {
            // Unknown ids return without touching the selection.
            return;
        }
        // Reached only from the four tab branches.
        selectTab(toBeSelectedView);
    }
}
