/*
 * scan keeps only the photos from the list and hashes each one with computeHash, which relies on
 * grey for brightness. It then compares every hash pair and greedily builds groups. Callbacks come
 * in a fixed order: onScanProgress through the reading phase, then onProgress through the grouping
 * phase, then onScanFinished once. cancel may be called from another thread, and the volatile flag
 * it sets is polled between photos in both phases.
 */
package lib.app.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Finds groups of similar photos. Each photo is reduced to a 64-bit difference hash: it is shrunk
 * to 9x8 grey pixels, and each bit says whether a pixel is brighter than its right neighbour. Two
 * photos are similar when their hashes differ in at most {@link #MAX_DISTANCE} bits, which holds
 * for repeated shots of one scene, resized or recompressed copies and small edits, but not for
 * different scenes. Runs on the calling thread; call it off the UI thread.
 */
public class SimilarPhotoScanner {

    /**
     * Hears how the scan goes, on the scanning thread.
     */
    public interface ScanListener {

        /** Grouping phase: how much is done, in percent. */
        void onProgress(int progress);

        /** Reading phase: progress photos of max read; progress == max ends the phase. */
        void onScanProgress(int progress, int max);

        /** The groups of two or more similar photos, in the order of the scanned list. */
        void onScanFinished(List<ImageGroupEntity> groups);
    }

    /** Largest number of differing hash bits (of 64) for two photos to count as similar. */
    private static final int MAX_DISTANCE = 6;
    /**
     * Nine columns give 8 neighbour comparisons per row. Over 8 rows that makes 64 bits, which
     * fills a long exactly.
     */
    private static final int HASH_WIDTH = 9;
    private static final int HASH_HEIGHT = 8;
    /** Decoding keeps the smaller side at least this large before the final shrink. */
    private static final int DECODE_MIN_SIDE = 64;

    /**
     * The flag is never reset, so a cancelled instance cannot run a complete scan again; create a
     * new one for that.
     */
    private volatile boolean cancelled;

    /** Stops a running scan; it then reports nothing more. */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Reads every photo of images (videos are skipped), groups the similar ones and reports them
     * through listener.
     */
    public void scan(Context context, List<ImageEntity> images, ScanListener listener) {
        List<ImageEntity> photos = new ArrayList<>();
        for (ImageEntity image : images) {
            if (image.isImage()) {
                photos.add(image);
            }
        }
        int count = photos.size();

        // Reading phase: one hash per photo; photos that cannot be decoded take no part.
        List<ImageEntity> hashed = new ArrayList<>(count);
        // Sized for every photo but filled compactly: hashes[k] belongs to hashed.get(k), and only
        // the first hashed.size() entries are used.
        long[] hashes = new long[count];
        for (int i = 0; i < count; i++) {
            if (cancelled) {
                return;
            }
            ImageEntity photo = photos.get(i);
            Long hash = computeHash(photo.getPath());
            if (hash != null) {
                hashes[hashed.size()] = hash;
                hashed.add(photo);
            }
            // Progress counts photos attempted, including those that failed to decode, so the last
            // call is always (count, count).
            listener.onScanProgress(i + 1, count);
        }
        // With no photos the loop reports nothing, so this single (0, 0) call still ends the
        // reading phase.
        if (count == 0) {
            listener.onScanProgress(0, 0);
        }

        // Grouping phase: each photo not yet grouped starts a group of the later photos close to it.
        int size = hashed.size();
        boolean[] grouped = new boolean[size];
        List<ImageGroupEntity> groups = new ArrayList<>();
        int lastPercent = -1;
        for (int i = 0; i < size; i++) {
            if (cancelled) {
                return;
            }
            if (!grouped[i]) {
                ImageGroupEntity group = null;
                for (int j = i + 1; j < size; j++) {
                    // Two photos match when the XOR of their hashes has at most 6 set bits. For
                    // example, hashes differing in 3 bits match and hashes differing in 7 do not.
                    // Each photo joins the group of the earliest ungrouped photo it matches.
                    // Matching is measured against that first photo only, so two members of one
                    // group may differ by up to 12 bits.
                    if (!grouped[j] && Long.bitCount(hashes[i] ^ hashes[j]) <= MAX_DISTANCE) {
                        if (group == null) {
                            group = new ImageGroupEntity();
                            group.getImages().add(hashed.get(i));
                            // The first photo is marked only once a partner is found. A photo
                            // without partners never appears in any group.
                            grouped[i] = true;
                        }
                        group.getImages().add(hashed.get(j));
                        grouped[j] = true;
                    }
                }
                if (group != null) {
                    groups.add(group);
                    // The title is set after adding, so the first group gets 1, the second gets 2,
                    // and so on.
                    group.setTitle(context.getString(R.string.set_index, groups.size()));
                }
            }
            // For example, with 3 hashed photos the values are 33, 66 and 100. With more than 100
            // photos, repeated percentages are skipped. With no hashed photos the loop does not
            // run, so there is no division by zero.
            int percent = (i + 1) * 100 / size;
            if (percent != lastPercent) {
                lastPercent = percent;
                listener.onProgress(percent);
            }
        }
        // Checked again because cancel may arrive after the last loop check.
        if (!cancelled) {
            listener.onScanFinished(groups);
        }
    }

    /** The difference hash of the picture at path, or null when it cannot be decoded. */
    private static Long computeHash(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles while both halved sides stay at least 64. For a 4000x3000 photo
        // it stops at 32, which decodes about 125x93. That keeps memory small while leaving enough
        // detail for the shrink.
        while (options.outWidth / (sampleSize * 2) >= DECODE_MIN_SIDE && options.outHeight / (sampleSize * 2) >= DECODE_MIN_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // The scale ignores the aspect ratio, so every photo is squeezed to 9x8 with bilinear
        // filtering.
        Bitmap small = Bitmap.createScaledBitmap(decoded, HASH_WIDTH, HASH_HEIGHT, true);
        int[] pixels = new int[HASH_WIDTH * HASH_HEIGHT];
        small.getPixels(pixels, 0, HASH_WIDTH, 0, 0, HASH_WIDTH, HASH_HEIGHT);
        // createScaledBitmap can return the source itself when it is already 9x8. In that case it
        // is recycled only once, through decoded. The pixels were copied beforehand, so recycling
        // here is fine.
        if (small != decoded) {
            small.recycle();
        }
        decoded.recycle();

        long hash = 0;
        for (int y = 0; y < HASH_HEIGHT; y++) {
            for (int x = 0; x < HASH_WIDTH - 1; x++) {
                // Each row adds 8 bits, shifting earlier bits left. The first comparison ends up
                // in the highest bit, so hashes can be negative.
                hash <<= 1;
                // A bit is 1 when the left pixel is strictly brighter than its right neighbour.
                // Equal brightness gives 0.
                if (grey(pixels[y * HASH_WIDTH + x]) > grey(pixels[y * HASH_WIDTH + x + 1])) {
                    hash |= 1;
                }
            }
        }
        return hash;
    }

    /** Luma of an ARGB pixel (ITU-R BT.601 weights), 0 to 255. */
    private static int grey(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // The integer weights sum to 1000, so white gives 255 and black gives 0. Alpha is ignored.
        return (r * 299 + g * 587 + b * 114) / 1000;
    }
}
