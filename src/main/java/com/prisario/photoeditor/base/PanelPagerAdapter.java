/*
 * Lets a ViewPager page through panels that were built ahead of time. Each page's key object is
 * the panel itself: instantiateItem adds the panel's view to the pager, destroyItem removes it,
 * and isViewFromObject matches a child view to its panel by identity.
 */
package com.prisario.photoeditor.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * A pager whose pages are panels built ahead of time: a page's panel attaches its view when the
 * page is instantiated and detaches it when the page is destroyed.
 */
public class PanelPagerAdapter extends PagerAdapter {

    protected BaseActivity activity;
    protected List<BasePanel> panels;

    public PanelPagerAdapter(BaseActivity activity, List<BasePanel> panels) {
        this.activity = activity;
        this.panels = panels;
    }

    @Override
    public int getCount() {
        // A null list shows no pages.
        return panels == null ? 0 : panels.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BasePanel panel = panels.get(position);
        // Panels outlive destroyItem, so a page scrolling back into view reuses the same view and
        // the state it held.
        panel.attachView(container);
        return panel;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((BasePanel) object).detachView();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((BasePanel) object).getView();
    }
}
