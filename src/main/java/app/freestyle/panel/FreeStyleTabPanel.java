/*
 * Hosts the free-style tab screen: a pager with texture, plain background and background group
 * pages, each titled in a tab strip. The panels are kept in a list and reached by fixed position
 * with a cast, so positions 0, 1 and 2 must keep this order. The public methods forward selection
 * changes to one page and clear or refresh the others. showPanel adds or raises the inflated view
 * in the inherited underlay.
 */
package app.freestyle.panel;

import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.viewpager.IndicatorDrawable;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;
import com.lb.library.DensityUtils;

import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.editor.widget.titled.TitledAdapter;

import java.util.ArrayList;
import java.util.List;

public class FreeStyleTabPanel extends AnimatedOverlayHost {

    /**
     * TabLayout
     */
    private TabLayout tabLayout;
    /**
     * ViewPager
     */
    private NoScrollViewPager viewPager;
    /**
     * 界面
     */
    private List<BasePanel>panels;
    /**
     * FreeStyleActivity
     */
    private FreeStyleActivity activity3;
    /**
     * FreeStyle内容的显示界面
     */
    private FreeStyleView freeStyleView;
    /**
     * 标题
     */
    private List<String> titles;
    /**
     * 展示界面的View
     */
    private View panelView;
    /**
     * 底层的框
     */
    private PanelContainer callback;

    /**
     * 构造函数-FreeStyleTabPanel
     * @param activity
     * @param freeStyleView
     * @param backgroundCallback
     */
    public FreeStyleTabPanel(FreeStyleActivity activity, FreeStyleView freeStyleView, PanelContainer backgroundCallback) {
        super(activity);
        activity3 = activity;
        this.freeStyleView = freeStyleView;
        this.callback = backgroundCallback;
        panelView = activity.getLayoutInflater().inflate(ResIdsPrimary.freeStyleTabPanel, null);
        // Returning true consumes every touch, so taps on empty parts of the panel do not reach
        // the views beneath it.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        tabLayout = panelView.findViewById(ViewIds.tabLayout);
        viewPager =panelView. findViewById(ViewIds.viewPager);
        // Each page gets this host. BackgroundPanel2 uses the container callback to show its
        // FreeStyleImagePanel.
        TextureEditPanel textureEditPanel = new TextureEditPanel(activity3,freeStyleView,this);
        BackgroundPanel backgroundPanel = new BackgroundPanel(activity3,freeStyleView,this,backgroundCallback);
        BackgroundPanel2 backgroundPanel2 = new BackgroundPanel2(activity3,freeStyleView,this,backgroundCallback);
        // Titles are added in the same order as the panels, because TitledAdapter receives the two
        // lists side by side.
        this.panels = new ArrayList<BasePanel>();
        this.panels.add(textureEditPanel);
        this.panels.add(backgroundPanel);
        this.panels.add(backgroundPanel2);
        this.titles = new ArrayList<String>();
        this.titles.add(activity3.getString(StringIds.textureTabTitle));
        this.titles.add(activity3.getString(StringIds.backgroundTabTitle));
        this.titles.add(activity3.getString(StringIds.backgroundGroupTabTitle));
        viewPager.setAdapter(new TitledAdapter(activity3,panels,titles));
        // With swiping and smooth scrolling off, pages change only through the tabs, which
        // setupWithViewPager links to the pager.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new IndicatorDrawable(activity3, DensityUtils.dp2px(activity3, 60f), DensityUtils.dp2px(activity3, 2f)));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the texture page hides its seek bar, and every page change hides the
                // activity's overlays.
                if (position != 0) {
                    ((TextureEditPanel)panels.get(0)).setSeekBarVisible(false);
                }
                activity3.hideOverlays();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Overlays are hidden before back handling is passed to the activity.
        panelView.findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity3.hideOverlays();
                activity3.onBackPressed();
            }
        });
        // The screen opens on the plain background page at position 1.
        viewPager.setCurrentItem(1);
    }

    /**
     * The texture seek bar is hidden together with the panel.
     */
    @Override
    public void hide() {
        ((TextureEditPanel)panels.get(0)).setSeekBarVisible(false);
        super.hide();
    }

    /**
     * After the texture is applied, the highlights on both background pages are cleared.
     */
    public void applyText(String text) {
        ((TextureEditPanel)panels.get(0)).applyTexture(text);
        clearBackgroundSelection();
    }

    /**
     * 为在线背景搜索
     * @param text
     */
    public void searchBackground(String text) {
        ((BackgroundPanel2)panels.get(2)).searchFolder(text);
    }

    /**
     * 重新加载背景
     */
    public void reloadBackgrounds() {
        ((BackgroundPanel2)panels.get(2)).loadFolders();
    }

    /**
     * i goes only to the plain background page. The texture list is refreshed and the group
     * highlight is cleared.
     */
    public void applyStyleIndex(int i) {
        ((TextureEditPanel)panels.get(0)).refreshTextures();
        ((BackgroundPanel)panels.get(1)).applyColor(i);
        ((BackgroundPanel2)panels.get(2)).setSelectedIndex(-1);
    }

    /**
     * 刷新面板
     */
    public void resetPanels() {
        ((TextureEditPanel)panels.get(0)).refreshTextures();
        ((BackgroundPanel)panels.get(1)).applyNone();
        ((BackgroundPanel2)panels.get(2)).setSelectedIndex(-1);
    }

    /**
     * 清空板的选择
     */
    public void clearBackgroundSelection() {
        ((BackgroundPanel)panels.get(1)).highlight(null);
        ((BackgroundPanel2)panels.get(2)).setSelectedIndex(-1);
    }

    /**
     * showFirstPanel, showSecondPanel and showThirdPanel differ only in which selection method of
     * the plain background page they call. All three refresh the textures and clear the group
     * highlight.
     */
    public void showFirstPanel() {
        ((TextureEditPanel)panels.get(0)).refreshTextures();
        ((BackgroundPanel)panels.get(1)).selectFirst();
        ((BackgroundPanel2)panels.get(2)).setSelectedIndex(-1);
    }

    public void showSecondPanel() {
        ((TextureEditPanel)panels.get(0)).refreshTextures();
        ((BackgroundPanel)panels.get(1)).selectSecond();
        ((BackgroundPanel2)panels.get(2)).setSelectedIndex(-1);
    }

    /**
     * 选择背景索引
     * @param selectedIndex
     */
    public void selectBackgroundIndex(int selectedIndex) {
        ((TextureEditPanel)panels.get(0)).refreshTextures();
        ((BackgroundPanel)panels.get(1)).highlight(null);
        ((BackgroundPanel2)panels.get(2)).setSelectedIndex(selectedIndex);
    }

    public void showThirdPanel() {
        ((TextureEditPanel)panels.get(0)).refreshTextures();
        ((BackgroundPanel)panels.get(1)).selectThird();
        ((BackgroundPanel2)panels.get(2)).setSelectedIndex(-1);
    }

    /**
     * 展示
     * @param isFirst
     */
    public void showPanel(boolean isFirst) {
        // Only the first call should pass true, so panelView is added to the underlay once; later
        // calls just bring it to the front. Adding it again while it already has a parent makes
        // Android throw.
        super.show();
        if (isFirst) {
            underlay.addView(panelView);
        } else {
            underlay.bringChildToFront(panelView);
        }
    }


}
