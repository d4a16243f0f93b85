/*
 * Feeds a ViewPager with views built in advance: each page's key object is its own view, added to
 * the pager when shown and removed when dropped, and its title is read at the same index.
 */
package app.gallery.main.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages made of ready views, one title per page for the tab strip.
 */
public class CollagePagerAdapter extends PagerAdapter {

    private final List<? extends View> pages;
    private final List<String> titles;

    public CollagePagerAdapter(List<? extends View> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent, so a page view must not sit in another container;
        // destroyItem removes it so it can be added again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
