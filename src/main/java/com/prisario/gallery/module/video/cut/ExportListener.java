package com.prisario.gallery.module.video.cut;

/**
 * Hears how a {@link VideoExporter} run goes. Both calls come on the main thread.
 */
public interface ExportListener {

    /** The share of the range written so far, from 0 to 1. */
    void onExportProgress(float progress);

    /** The path of the written file, or null when the export failed. */
    void onExportFinished(String path);
}
