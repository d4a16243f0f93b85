/*
 * Hosts the collage editing sheet: a tab bar over a pager that cannot be swiped, with three pages
 * (effects, menu and backgrounds) built once in the constructor. Other code drives the pages
 * through this panel. Several public methods set or reset selection state on all three pages at
 * once. Every cast relies on the fixed page order: 0 is effects, 1 is menu and 2 is backgrounds.
 * show adds the root view to panelView the first time and only brings it to the front after that.
 */
package app.collage.background;

import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.viewpager.IndicatorDrawable;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;
import com.lb.library.DensityUtils;

import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

import collage.animation.CollageSlidePanel;

import app.editor.widget.titled.TitledAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollagePanel extends CollageSlidePanel {
    private final GridCollageActivity activity2;
    private View rootView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private PanelHost listener;
    private List<BasePanel> pages;
    private List<String> pageTitles;
    private final JigsawModelLayout jigsawLayout;

    public CollagePanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout, PanelHost listener) {
        super(activity);
        activity2 = activity;
        this.jigsawLayout = jigsawLayout;
        this.listener = listener;
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.collagePanel, null);
        // Consume touches so they do not reach the views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        tabLayout = rootView.findViewById(ViewIds.tabLayout);
        viewPager = rootView.findViewById(ViewIds.viewPager);
        // Each page gets this panel as its parent, together with the shared jigsaw layout.
        CollageEffectPanel collageEffectPanel = new CollageEffectPanel(activity, jigsawLayout, this);
        CollageMenuPanel collageMenuPanel = new CollageMenuPanel(activity, jigsawLayout, this, listener);
        BackgroundPanel backgroundPanel = new BackgroundPanel(activity, jigsawLayout, this, listener);
        // The order here fixes the indices that every cast below uses, and it must match
        // pageTitles.
        pages = new ArrayList<>();
        pages.add(collageEffectPanel);
        pages.add(collageMenuPanel);
        pages.add(backgroundPanel);
        pageTitles = new ArrayList<>();
        pageTitles.add(activity.getString(StringIds.effectTab));
        pageTitles.add(activity.getString(StringIds.menuTab));
        pageTitles.add(activity.getString(StringIds.backgroundTab));
        viewPager.setAdapter(new TitledAdapter(activity, pages, pageTitles));
        // Swiping and animated page changes are off, so pages change only through the tabs or
        // setCurrentItem.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        // The indicator is 60dp wide and 2dp high, converted to pixels.
        tabLayout.setSelectedTabIndicator(new IndicatorDrawable(activity, DensityUtils.dp2px(activity, 60.0f), DensityUtils.dp2px(activity, 2.0f)));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Leaving the effect page hides its seek bar, and any page change closes open
                // menus.
                if (i != 0) {
                    ((CollageEffectPanel) pages.get(0)).setSeekBarVisible(false);
                }
                activity.dismissMenus();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        rootView.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.dismissMenus();
                // Close dismisses the menus, then hands off to the activity's back handling.
                activity.onBackPressed();
            }
        });
        // The sheet opens on the menu page.
        viewPager.setCurrentItem(1);
    }

    /**
     * Hides the effect page's seek bar together with the panel.
     */
    @Override
    public void hide() {
        ((CollageEffectPanel) pages.get(0)).setSeekBarVisible(false);
        super.hide();
    }

    /**
     * Applies the effect on page 0, then clears the menu highlight and the background frame.
     */
    public void applyFilter(String filterPath) {
        ((CollageEffectPanel) pages.get(0)).applyEffect(filterPath);
        clearSelection();
    }

    /**
     * Switches to the background page before asking it to open the named folder.
     */
    public void showGroup(String folderName) {
        viewPager.setCurrentItem(2);
        ((BackgroundPanel) pages.get(2)).showFolder(folderName);
    }

    /**
     * Rebuilds the background strip from the stored data.
     */
    public void refreshBackgrounds() {
        ((BackgroundPanel) pages.get(2)).loadFolders();
    }


    /**
     * This method and the ones below each put the menu page into one state and clear the
     * background frame with -1. All of them except clearSelection also refresh the effect list.
     */
    public void selectItem(int color) {
        ((CollageEffectPanel) pages.get(0)).refreshList();
        ((CollageMenuPanel) pages.get(1)).applyColor(color);
        ((BackgroundPanel) pages.get(2)).setSelectedIndex(-1);
    }

    public void resetSelection() {
        ((CollageEffectPanel) pages.get(0)).refreshList();
        ((CollageMenuPanel) pages.get(1)).applyBlack();
        ((BackgroundPanel) pages.get(2)).setSelectedIndex(-1);
    }

    public void clearSelection() {
        ((CollageMenuPanel) pages.get(1)).highlightTab(null);
        ((BackgroundPanel) pages.get(2)).setSelectedIndex(-1);
    }

    public void clearStatus() {
        ((CollageEffectPanel) pages.get(0)).refreshList();
        ((CollageMenuPanel) pages.get(1)).selectPalette();
        ((BackgroundPanel) pages.get(2)).setSelectedIndex(-1);
    }

    public void showDefault() {
        ((CollageEffectPanel) pages.get(0)).refreshList();
        ((CollageMenuPanel) pages.get(1)).selectTexture();
        ((BackgroundPanel) pages.get(2)).setSelectedIndex(-1);
    }

    /**
     * The only one that frames a background tile; position is a strip index, where 0 is the "more"
     * entry.
     */
    public void selectPosition(int position) {
        ((CollageEffectPanel) pages.get(0)).refreshList();
        ((CollageMenuPanel) pages.get(1)).highlightTab(null);
        ((BackgroundPanel) pages.get(2)).setSelectedIndex(position);
    }

    public void reloadCollage() {
        ((CollageEffectPanel) pages.get(0)).refreshList();
        ((CollageMenuPanel) pages.get(1)).applyWhite();
        ((BackgroundPanel) pages.get(2)).setSelectedIndex(-1);
    }

    /**
     * Pass true only on the first show: that call adds rootView to panelView, and later calls only
     * bring it to the front.
     */
    public void show(boolean isFirstInit) {
        super.show();
        if (isFirstInit) {
            panelView.addView(rootView);
        } else {
            panelView.bringChildToFront(rootView);
        }
    }
}
