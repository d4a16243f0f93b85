/*
 * bind uses the view's post to read the strip size on the main thread, then starts a worker
 * thread. The worker opens the video, takes a first frame to learn the frame width, and takes the
 * rest at equal steps over the duration. Each frame returns through the main-thread Handler, whose
 * queue keeps them in order. The volatile released flag stops the worker between frames and makes
 * posts not yet run drop their frames.
 */
package com.prisario.gallery.module.video.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.cut.VideoCutRangeView;

/**
 * Takes evenly spaced frames of a video (MediaMetadataRetriever) to fill the frame strip of a
 * {@link VideoCutRangeView}. Frames are taken on a background thread and handed over in time
 * order on the main thread.
 */
public class FrameExtractor {

    /**
     * Hears each frame as it is ready.
     */
    public interface FrameListener {

        /** Frame number pos (from 0, in time order) of entity's video. */
        void onFrameReady(int pos, ImageEntity entity, Bitmap frame);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the worker thread polls it while release sets it on the main thread.
     */
    private volatile boolean released;
    private FrameListener listener;

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * Takes as many frames as fit side by side in the view's strip, once the view is laid out.
     */
    public void bind(final VideoCutRangeView view, final ImageEntity entity) {
        view.post(new Runnable() {
            @Override
            public void run() {
                final int stripWidth = view.getFrameStripWidth();
                final int stripHeight = view.getFrameStripHeight();
                // No worker starts when the view has no size yet or release already ran.
                if (released || stripWidth <= 0 || stripHeight <= 0) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        extract(entity, stripWidth, stripHeight);
                    }
                }, "FrameExtractor").start();
            }
        });
    }

    /** Stops taking frames; frames not yet delivered are dropped. */
    public void release() {
        released = true;
        listener = null;
    }

    private void extract(final ImageEntity entity, int stripWidth, int stripHeight) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(entity.getPath());
            long durationMs = entity.getDuration();
            // The file's own duration, when present, replaces the one stored on the entity.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                durationMs = Long.parseLong(duration);
            }
            // The first frame gives the frame shape, and so how many frames fill the strip.
            Bitmap first = scaledFrame(retriever, 0, stripHeight);
            if (first == null) {
                return;
            }
            // Example: a 1016 px strip with 107 px frames needs ceil(9.5) = 10 frames. At least
            // one frame is always taken.
            int count = Math.max(1, (int) Math.ceil((double) stripWidth / first.getWidth()));
            deliver(0, entity, first);
            for (int i = 1; i < count && !released; i++) {
                // Frame i sits at i/count of the duration, multiplied before dividing to keep
                // precision: 10,000 ms, 10 frames and i = 3 give 3,000,000 µs.
                long timeUs = durationMs * 1000 * i / count;
                Bitmap frame = scaledFrame(retriever, timeUs, stripHeight);
                if (frame != null) {
                    deliver(i, entity, frame);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The frame at timeUs scaled to the given height, keeping its shape; null when none. */
    private static Bitmap scaledFrame(MediaMetadataRetriever retriever, long timeUs, int height) {
        // Takes the key frame nearest to timeUs rather than the exact frame.
        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null || frame.getHeight() == 0) {
            return null;
        }
        // Example: a 1920x1080 frame for a 60 px strip becomes 107x60. The width is at least 1.
        int width = Math.max(1, Math.round((float) frame.getWidth() * height / frame.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
        if (scaled != frame) {
            // createScaledBitmap can return the source itself, so the original is recycled only
            // when a new bitmap was made.
            frame.recycle();
        }
        return scaled;
    }

    private void deliver(final int pos, final ImageEntity entity, final Bitmap frame) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read once, so a release between the check and the call cannot leave the call
                // with a null listener.
                FrameListener current = listener;
                if (!released && current != null) {
                    current.onFrameReady(pos, entity, frame);
                }
            }
        });
    }
}
