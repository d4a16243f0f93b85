/*
 * pages and titles are parallel lists read by position, and frames is a third list of the same
 * length that caches each page's container. instantiateItem does all the lazy work: it registers
 * the release hook once, builds a missing frame and re-adds a detached one. destroyItem only
 * detaches.
 */
package app.core.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album2.AlbumBasePage;

/**
 * A ViewPager adapter over album pages, one tab title per page. Each page gets a frame of its own
 * the first time the pager asks for it; the page is placed in it and loads its data then. The
 * frames are kept, so a page leaving the pager's window keeps its list and selection. When the
 * pager leaves the screen's window (the screen is destroyed) the pages are released.
 */
public class MainPagerAdapter extends PagerAdapter {

    private final List<AlbumBasePage> pages;
    private final List<String> titles;
    /**
     * A slot stays null until the pager first asks for that position; after that it is filled and
     * never cleared.
     */
    private final List<FrameLayout> frames = new ArrayList<>();
    /**
     * Set on the first instantiateItem, so the detach listener is added to the container only
     * once.
     */
    private boolean watching;

    public MainPagerAdapter(List<AlbumBasePage> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
        // One null slot per page, so frames.get and frames.set work by position from the start.
        for (int i = 0; i < pages.size(); i++) {
            frames.add(null);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must hold at least as many entries as pages, or this throws.
        return titles.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (!watching) {
            watching = true;
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Releases every page, including pages never shown. The frames stay cached, so
                    // a page shown again later keeps its old frame and is not attached or reloaded
                    // again.
                    for (AlbumBasePage page : pages) {
                        page.release();
                    }
                }
            });
        }
        FrameLayout frame = frames.get(position);
        // First request for this position: the page is placed in the new frame and loads its data,
        // which happens only once per adapter.
        if (frame == null) {
            frame = new FrameLayout(container.getContext());
            frames.set(position, frame);
            AlbumBasePage page = pages.get(position);
            page.attachTo(frame);
            page.reloadData();
        }
        // A kept frame is added back only when it was detached. Adding a frame that still has a
        // parent would throw.
        if (frame.getParent() == null) {
            container.addView(frame);
        }
        return frame;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the frame; the page and its frame stay cached for the next
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
