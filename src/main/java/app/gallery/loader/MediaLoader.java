/*
 * Caches the result of DataManager.getAllImages in a singleton: the first getAllImages after
 * creation or release runs the media store query, later ones copy the cached list. Both methods
 * lock the instance, so a caller arriving during a query waits for it instead of querying again.
 */
package app.gallery.loader;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.gallery.main.module.data.DataManager;

/**
 * Keeps the last query of the whole gallery so screens can share it. {@link #release()} drops it
 * after something outside the app may have added media (the camera, the editor), so the next
 * read queries the media store again.
 */
public class MediaLoader {
    private static final MediaLoader INSTANCE = new MediaLoader();

    private List<ImageEntity> images;

    private MediaLoader() {
    }

    public static MediaLoader getInstance() {
        return INSTANCE;
    }

    /**
     * All pictures and videos of the gallery, newest first; queried on the first call after a
     * release. Call off the UI thread.
     */
    public synchronized List<ImageEntity> getAllImages() {
        if (images == null) {
            images = DataManager.getInstance().getAllImages();
        }
        // A copy, so callers may sort or trim it without changing the cache.
        return new ArrayList<>(images);
    }

    public synchronized void release() {
        images = null;
    }
}
