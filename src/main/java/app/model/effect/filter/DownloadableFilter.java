/*
 * Supplies a lookup-table filter whose table bitmap is read from the file the download engine
 * stores under this filter's key. The base class does the drawing, and this class only says where
 * the table comes from. When no file is there, decoding yields null and the picture is left
 * unchanged.
 */
package app.model.effect.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisario.photoeditor.model.download.DownloadTask;

import app.media.gpu.render.image.base.PanelListener;

/**
 * A colour-lookup filter whose table picture (512 x 512, as {@link PanelListener} reads it) is an
 * editor material: its key is the table's path under the material server, the editor's download
 * engine fetches it into the single-material folder (DownloadTask.download / getFilePath) and
 * reports its state and progress under the same key. Until the table is there the filter leaves
 * the picture as it is.
 */
public class DownloadableFilter extends PanelListener {

    private final String downloadKey;

    public DownloadableFilter(Context context, String downloadKey, int intensity) {
        super(0, context, intensity);
        this.downloadKey = downloadKey;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    /** The downloaded table, read at its own size; null while it is not downloaded. */
    @Override
    protected Bitmap decodeTable() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling so the table keeps its exact pixel size and layout, which a
        // lookup table needs.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(DownloadTask.getFilePath(downloadKey), options);
    }
}
