/*
 * Builds a three-tab pager of background pages in the order texture, color, group, and is the hub
 * through which callers and the pages coordinate selection. Each page gets this object so it can
 * call back. The public methods cast pages 0, 1 and 2 to TexturePanel, ColorPanel and
 * BackgroundGroupPanel, so the order set in the constructor must not change. selectPanelAt is the
 * only method that passes a caller's index to the group page; every other one passes -1 to clear
 * its outline.
 */
package app.editor.panel;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.viewpager.IndicatorDrawable;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;
import com.lb.library.DensityUtils;

import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.doodle.FitFragment;
import app.editor.widget.titled.TitledAdapter;

import java.util.ArrayList;
import java.util.List;

public class BackgroundTabsPanel implements PanelListener {
    private PhotoEditorActivity activity;
    private View rootView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private FitView fitView;
    /**
     * Index-based casts in the public methods depend on this order: texture, color, group.
     */
    private List<BasePanel> pages;
    private List<String> pageTitles;

    public BackgroundTabsPanel(PhotoEditorActivity activity, FitFragment fragment, PanelHost host, FitView fitView) {
        this.activity = activity;
        this.fitView = fitView;
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.background_tabs_panel, null);
        tabLayout = rootView.findViewById(ViewIds.tab_layout);
        viewPager = rootView.findViewById(ViewIds.view_pager);
        // Pages are created before the adapter because TitledAdapter receives the finished pages
        // and titles lists.
        TexturePanel texturePanel = new TexturePanel(this.activity, fragment, fitView, this);
        ColorPanel colorPanel = new ColorPanel(this.activity, fragment, fitView, this, host);
        BackgroundGroupPanel backgroundPanel = new BackgroundGroupPanel(this.activity, fragment, fitView, this, host);
        pages = new ArrayList<>();
        pages.add(texturePanel);
        pages.add(colorPanel);
        pages.add(backgroundPanel);
        pageTitles = new ArrayList<>();
        pageTitles.add(this.activity.getString(StringIds.texture));
        pageTitles.add(this.activity.getString(StringIds.color));
        pageTitles.add(this.activity.getString(StringIds.background));
        viewPager.setAdapter(new TitledAdapter(this.activity, pages, pageTitles));
        // Swiping and smooth scrolling are turned off; the linked TabLayout still selects pages.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        // The tabs are built from the pager's adapter, whose titles come from pageTitles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new IndicatorDrawable(this.activity, DensityUtils.dp2px(this.activity, 60.0f), DensityUtils.dp2px(this.activity, 2.0f)));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int extra) {
            }

            // Leaving the texture page hides its seek bar, and every page change turns off the
            // fitView picker.
            @Override
            public void onPageSelected(int position) {
                if (position != 0) {
                    ((TexturePanel) pages.get(0)).setSeekBarVisible(false);
                }
                fitView.setPickerEnabled(false);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }

    /**
     * Must run before bringToFront, which only reorders a view already added to parent.
     */
    public void addTo(FrameLayout parent) {
        parent.addView(rootView);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(rootView);
    }

    /**
     * Applies the style on the texture page, then clears the color highlight and the group
     * outline.
     */
    public void filterBackgrounds(String style) {
        ((TexturePanel) pages.get(0)).applySelection(style);
        clearSelection();
    }

    /**
     * Delegates to selectFolder, which reloads the folders once if the first lookup fails.
     */
    public void searchFolders(String query) {
        ((BackgroundGroupPanel) pages.get(2)).selectFolder(query);
    }

    /**
     * Rebuilds the group list from the stored JSON.
     */
    public void refreshFolders() {
        ((BackgroundGroupPanel) pages.get(2)).loadFolders();
    }

    /**
     * The index goes to ColorPanel.selectColor, not to the group page.
     */
    public void showPanelAt(int index) {
        ((TexturePanel) pages.get(0)).refresh();
        ((ColorPanel) pages.get(1)).selectColor(index);
        ((BackgroundGroupPanel) pages.get(2)).setSelectedIndex(-1);
    }

    public void showGroupPanel() {
        ((TexturePanel) pages.get(0)).refresh();
        ((ColorPanel) pages.get(1)).selectBlack();
        ((BackgroundGroupPanel) pages.get(2)).setSelectedIndex(-1);
    }

    public void clearSelection() {
        ((ColorPanel) pages.get(1)).highlightOption(null);
        ((BackgroundGroupPanel) pages.get(2)).setSelectedIndex(-1);
    }

    public void showColorPanel() {
        ((TexturePanel) pages.get(0)).refresh();
        ((ColorPanel) pages.get(1)).selectStyle();
        ((BackgroundGroupPanel) pages.get(2)).setSelectedIndex(-1);
    }

    public void showDownloadPanel() {
        ((TexturePanel) pages.get(0)).refresh();
        ((ColorPanel) pages.get(1)).selectTexture();
        ((BackgroundGroupPanel) pages.get(2)).setSelectedIndex(-1);
    }

    /**
     * The index goes to the group outline; for example, 1 outlines the first group after the
     * "more" entry.
     */
    public void selectPanelAt(int index) {
        ((TexturePanel) pages.get(0)).refresh();
        ((ColorPanel) pages.get(1)).highlightOption(null);
        ((BackgroundGroupPanel) pages.get(2)).setSelectedIndex(index);
    }

    public void showStickerPanel() {
        ((TexturePanel) pages.get(0)).refresh();
        ((ColorPanel) pages.get(1)).selectWhite();
        ((BackgroundGroupPanel) pages.get(2)).setSelectedIndex(-1);
    }
}
