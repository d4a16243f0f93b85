/*
 * Manages one full-screen ViewPager overlay, created lazily on the first show() and reused
 * afterwards. show() copies the pictures into images, gives the pager a fresh PreviewAdapter and
 * attaches it to the container if it is not already attached. dismiss() detaches it and clears the
 * adapter. Whether the preview is showing is judged only by whether the pager has a parent, and
 * getCurrentImage relies on that state.
 */
package com.prisario.gallery.view.viewpager;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * A quick full-size look at pictures while picking them: a pager of the pictures, each shown
 * whole, laid over the screen's content area (the frame that holds R.id.album_photo_layout, so the
 * title bar and the bottom bar stay usable; the whole content view if there is no such frame).
 */
public class PreviewPagerHelper {
    /**
     * Used as the context for new views, for Glide, and for finding the container views.
     */
    private final Activity activity;
    /**
     * A private copy of the list given to show(); later changes to the caller's list do not reach
     * the pager.
     */
    private final List<ImageEntity> images = new ArrayList<>();
    private ViewPager pager;

    public PreviewPagerHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the pictures, starting at position.
     */
    public void show(List<ImageEntity> list, int position) {
        // Replaced in place rather than swapped, because the adapter reads this same field.
        images.clear();
        images.addAll(list);
        if (pager == null) {
            pager = new ViewPager(activity);
            pager.setBackgroundColor(Color.BLACK);
            // Touches on the preview stay with it.
            pager.setClickable(true);
        }
        // A new adapter each time makes the pager rebuild its pages for the new list;
        // setCurrentItem must come after it, or it would apply to the old pages.
        pager.setAdapter(new PreviewAdapter());
        // false jumps straight to the page without the scroll animation; an out-of-range position
        // is clamped by ViewPager.
        pager.setCurrentItem(position, false);
        // A second show() while already visible only swaps the pages and does not add the pager
        // twice.
        if (pager.getParent() == null) {
            getContainer().addView(pager, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        // Reports on-screen state as attached or not; dismiss() detaches the pager, so this turns
        // false again.
        return pager != null && pager.getParent() != null;
    }

    public void dismiss() {
        // Does nothing when the preview was never shown or is already dismissed.
        if (isShowing()) {
            ((ViewGroup) pager.getParent()).removeView(pager);
            // Clearing the adapter destroys the page views; images is kept, but getCurrentImage
            // returns null anyway because isShowing is false.
            pager.setAdapter(null);
        }
    }

    /**
     * The picture on screen; null when the preview is not shown.
     */
    public ImageEntity getCurrentImage() {
        // The empty-list check covers show() with no pictures, where getCurrentItem would be 0 and
        // get(0) would throw.
        if (!isShowing() || images.isEmpty()) {
            return null;
        }
        return images.get(pager.getCurrentItem());
    }

    private ViewGroup getContainer() {
        View albumLayout = activity.findViewById(R.id.album_photo_layout);
        // The overlay goes into the parent of album_photo_layout only when that parent is a
        // FrameLayout, so MATCH_PARENT covers the same area as that frame.
        if (albumLayout != null && albumLayout.getParent() instanceof FrameLayout) {
            return (ViewGroup) albumLayout.getParent();
        }
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Page views are the adapter's keys: instantiateItem returns the ImageView itself, which is
     * why isViewFromObject compares by identity.
     */
    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The bitmap is loaded asynchronously from the file path, so the page may show empty
            // until Glide delivers it.
            Glide.with(activity).load(new File(images.get(position).getPath())).fitCenter().into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes only the view; Glide's request for it is not cancelled here.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
