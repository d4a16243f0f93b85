/*
 * Builds the fit tool's bottom panel: a TabLayout over a pager holding a color page
 * (ShadowColorPanel) at index 0 and a material page (FitMaterialPanel) at index 1, with swiping
 * and smooth scrolling turned off. Each page change goes through onPageChanged, which switches
 * FitView's mode and bitmap and turns the color page's intensity controls on or off. attachTo must
 * add the view to a parent before showIn can bring it to the front.
 */
package app.editor.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.PathValidator;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.editor.fit.bean.BorderLayout;
import com.prisario.photoeditor.view.viewpager.IndicatorDrawable;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;
import com.lb.library.DensityUtils;

import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.doodle.FitFragment;
import app.editor.widget.titled.TitledAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FitPanelController {
    /**
     * Titles and pages are index-aligned, and onPageChanged, selectColor and setPanelVisible cast
     * pages by index, so the order 0 color, 1 material must be kept.
     */
    private List<String> titles;
    private List<BasePanel> pages;

    private TabLayout tabLayout;
    private View rootView;
    private PhotoEditorActivity activity;
    private FitView fitView;
    private NoScrollViewPager pager;

    public FitPanelController(PhotoEditorActivity activity, FitFragment editorPanel, FitView fitView, PanelHostView fitState) {
        this.activity = activity;
        this.fitView = fitView;

        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.fitPanel, null);
        // Consumes touches so they do not reach the views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tabLayout = rootView.findViewById(ViewIds.tabLayout);
        pager = rootView.findViewById(ViewIds.viewPager);
        ShadowColorPanel shadowColorPanel = new ShadowColorPanel(activity, editorPanel, fitView, this);
        FitMaterialPanel materialPanel = new FitMaterialPanel(activity, editorPanel, fitView, fitState);
        pages = new ArrayList<>();
        pages.add(shadowColorPanel);
        pages.add(materialPanel);
        titles = new ArrayList<>();
        titles.add(activity.getString(StringIds.tabColor));
        titles.add(activity.getString(StringIds.tabMaterial));
        pager.setAdapter(new TitledAdapter(activity, pages, titles));
        pager.setScrollEnabled(false);
        pager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setSelectedTabIndicator(new IndicatorDrawable(activity, DensityUtils.dp2px(activity, 60.0f), DensityUtils.dp2px(activity, 2.0f)));
        // Updates run from onPageScrolled rather than onPageSelected, so onPageChanged runs on
        // each scroll callback and can rebuild the composite more than once per switch.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                onPageChanged(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Applies page 0's state right away, since the listener was added after the initial page
        // was set.
        onPageChanged(0);
    }

    /**
     * Adds the panel view; showIn relies on it already being a child of the parent.
     */
    public void attachTo(FrameLayout parent) {
        parent.addView(rootView);
        setPanelVisible(true);
    }

    public void showIn(FrameLayout parent) {
        parent.bringChildToFront(rootView);
        setPanelVisible(true);
    }

    /**
     * Page 0 uses mode 1 with the plain current bitmap and shows the intensity controls. Page 1
     * uses mode 2, composites the selected material's mask and layer over the current bitmap when
     * one is selected, and hides the controls. The picker is disabled either way.
     */
    public void onPageChanged(int position) {
        if (position == 0) {
            fitView.setMode(1);
            fitView.setBitmap(activity.getCurrentBitmap(), true);
            setPanelVisible(true);
        } else {
            fitView.setMode(2);
            BorderLayout selectedMaterial = ((FitMaterialPanel) pages.get(1)).getSelectedMaterial();
            if (selectedMaterial != null) {
                Bitmap bitmap = PathValidator.composite(activity.getCurrentBitmap(),
                        BitmapFactory.decodeFile(selectedMaterial.getFolderPath() + File.separator + selectedMaterial.getMaskFileName()),
                        BitmapFactory.decodeFile(selectedMaterial.getFolderPath() + File.separator + selectedMaterial.getLayerFileName()));
                fitView.setBitmap(bitmap, true);
            } else {
                fitView.setBitmap(activity.getCurrentBitmap(), true);
            }
            setPanelVisible(false);
        }
        fitView.setPickerEnabled(false);
    }

    /**
     * Delegates to the color page at index 0.
     */
    public void selectColor(int color) {
        ((ShadowColorPanel) pages.get(0)).selectColor(color);
    }

    /**
     * The color page still hides the controls unless FitView is in mode 1 with a non-transparent
     * color.
     */
    public void setPanelVisible(boolean show) {
        ((ShadowColorPanel) pages.get(0)).updateVisibility(show);
    }


}
