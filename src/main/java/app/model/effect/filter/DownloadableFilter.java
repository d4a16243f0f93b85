package app.model.effect.filter;

import app.media.gpu.render.image.base.Filter;

/**
 * A filter whose material is downloaded before it can be used. Its key names the download to the
 * editor's download engine (DownloadTask.getState / download), which reports its progress under
 * the same key.
 */
public class DownloadableFilter extends Filter {

    private final String downloadKey;

    public DownloadableFilter(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public String getDownloadKey() {
        return downloadKey;
    }
}
