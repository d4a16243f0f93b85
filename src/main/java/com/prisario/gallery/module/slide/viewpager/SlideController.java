package com.prisario.gallery.module.slide.viewpager;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;

/**
 * The preview's slideshow: shows the pictures one after another, whole, on a pager of its own
 * inside the {@link SlideTouchLayout}, each for AppConfig.slideTime seconds, with the slide
 * animation chosen in the settings; after the last it starts over. The order is the list's, or
 * shuffled (starting with the current picture) when the settings say so. A tap ends it through
 * the preview's exitSlideShow().
 */
public class SlideController {
    private final SlideTouchLayout layout;
    private final ViewPager2 pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageEntity> slides = new ArrayList<>();
    private boolean running;
    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            showNext();
            handler.postDelayed(this, getInterval());
        }
    };

    public SlideController(final PhotoPreviewActivity host, SlideTouchLayout layout) {
        this.layout = layout;
        pager = new ViewPager2(host);
        pager.setUserInputEnabled(false);
        pager.setBackgroundColor(Color.BLACK);
        layout.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnTapListener(new SlideTouchLayout.OnTapListener() {
            @Override
            public void onTap() {
                if (running) {
                    host.exitSlideShow();
                }
            }
        });
    }

    /** Shows the slideshow over the preview at current; it moves on once running. */
    public void start(List<ImageEntity> list, ImageEntity current) {
        slides.clear();
        slides.addAll(list);
        if (AppPrefs.getInstance().isSuffleSlide()) {
            Collections.shuffle(slides);
            if (slides.remove(current)) {
                slides.add(0, current);
            }
        }
        pager.setAdapter(new SlideAdapter());
        pager.setPageTransformer(SlideAnimations.createTransformer(AppPrefs.getInstance().getSlideAnimType()));
        pager.setCurrentItem(Math.max(0, slides.indexOf(current)), false);
        layout.setVisibility(View.VISIBLE);
    }

    /** Moves on every interval while running; stands still otherwise. */
    public void setRunning(boolean running) {
        this.running = running;
        handler.removeCallbacks(nextTask);
        if (running) {
            handler.postDelayed(nextTask, getInterval());
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** The picture on screen; null when the slideshow has none. */
    public ImageEntity getCurrentEntity() {
        int index = pager.getCurrentItem();
        return index >= 0 && index < slides.size() ? slides.get(index) : null;
    }

    /** Ends the slideshow and hides it. */
    public void stop() {
        setRunning(false);
        layout.setVisibility(View.GONE);
        pager.setAdapter(null);
        slides.clear();
    }

    /** Lays the slides out again for a new screen size (after the screen turned). */
    public void refreshLayout() {
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.requestTransform();
            }
        });
    }

    private static long getInterval() {
        return Math.max(1, AppConfig.slideTime) * 1000L;
    }

    private void showNext() {
        if (slides.size() < 2) {
            return;
        }
        int next = pager.getCurrentItem() + 1;
        if (next >= slides.size()) {
            pager.setCurrentItem(0, false);
        } else {
            pager.setCurrentItem(next, true);
        }
    }

    private class SlideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Glide.with(holder.itemView).load(new File(slides.get(position).getPath())).into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return slides.size();
        }
    }
}
