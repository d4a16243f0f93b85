/*
 * Reads the layout asset once, in the constructor of the single instance, into lists keyed by
 * picture count, each item carrying its cells as text. getLayouts hands out those stored lists
 * and, on the way, gives each item without a thumbnail a PNG drawn into the cache folder from
 * parseCells. Callers use the same parseCells to turn a description back into fraction rectangles.
 */
package com.prisario.photoeditor.view.layout.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Xml;

import com.prisario.photoeditor.view.layout.model.LayoutItem;
import com.prisario.photoeditor.view.layout.model.LayoutType;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The grid collage's layouts, read once from the asset {@value #ASSET}, grouped by picture count.
 * Each layout's cells are kept in its description (see {@link #parseCells(String)}), and its
 * thumbnail is a small picture of the cells, drawn into the cache the first time it is asked for.
 */
public class LayoutRepository {

    static final String ASSET = "collage_layouts.xml";
    private static final int THUMBNAIL_SIZE = 120;

    private static LayoutRepository instance;

    private final Context context;
    private final Map<LayoutType, List<LayoutItem>> layouts = new EnumMap<>(LayoutType.class);

    private LayoutRepository(Context context) {
        this.context = context;
        load();
    }

    public static synchronized LayoutRepository getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the single instance holds no shorter-lived
            // context.
            instance = new LayoutRepository(context.getApplicationContext());
        }
        return instance;
    }

    /** The layouts for the type's picture count (an empty list for a null type). */
    public List<LayoutItem> getLayouts(LayoutType type) {
        if (type == null) {
            return new ArrayList<>();
        }
        List<LayoutItem> items = layouts.get(type);
        // An empty list is stored for a count with no layouts, so later calls return that same
        // list; the stored list itself is returned, not a copy.
        if (items == null) {
            items = new ArrayList<>();
            layouts.put(type, items);
        }
        for (LayoutItem item : items) {
            // A failed write leaves the thumbnail null, so the next call tries again.
            if (item.getThumbnail() == null) {
                item.setThumbnail(drawThumbnail(item));
            }
        }
        return items;
    }

    /**
     * The cells of a layout description as fractions of the collage: left, top, right, bottom
     * separated by spaces, one cell after another separated by ';'.
     */
    public static List<RectF> parseCells(String description) {
        List<RectF> cells = new ArrayList<>();
        if (description == null) {
            return cells;
        }
        // E.g. "0 0 0.5 1; 0.5 0 1 1" gives two side-by-side cells; a cell without exactly four
        // values, or an empty description, adds nothing, and a value that is not a number throws
        // NumberFormatException.
        for (String cell : description.trim().split(";")) {
            String[] values = cell.trim().split("\\s+");
            if (values.length == 4) {
                cells.add(new RectF(Float.parseFloat(values[0]), Float.parseFloat(values[1]),
                        Float.parseFloat(values[2]), Float.parseFloat(values[3])));
            }
        }
        return cells;
    }

    private void load() {
        LayoutType[] types = LayoutType.values();
        try (InputStream in = context.getAssets().open(ASSET)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"layout".equals(parser.getName())) {
                    continue;
                }
                // Any exception, such as a missing or non-numeric count, ends the read, and the
                // layouts read before it stay.
                int count = Integer.parseInt(parser.getAttributeValue(null, "count"));
                String title = parser.getAttributeValue(null, "title");
                // nextText is read before the count check, so the parser is past the element's
                // text either way.
                String cells = parser.nextText();
                if (count < 1 || count > types.length) {
                    continue;
                }
                // The count picks the LayoutType at position count-1 in declaration order; counts
                // outside 1 to the number of types are skipped.
                LayoutType type = types[count - 1];
                List<LayoutItem> items = layouts.get(type);
                if (items == null) {
                    items = new ArrayList<>();
                    layouts.put(type, items);
                }
                LayoutItem item = new LayoutItem();
                // The index is the item's position within its count's list.
                item.setIndex(items.size());
                item.setTitle(title);
                item.setPath(ASSET);
                item.setDescription(cells.trim());
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Draws the layout's cells as white tiles on a clear square and answers the file's path. */
    private String drawThumbnail(LayoutItem item) {
        File folder = new File(context.getCacheDir(), "collage_layouts");
        // Files are named by title, so an existing file is reused, and layouts that share a title
        // share a thumbnail.
        File file = new File(folder, item.getTitle() + ".png");
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_SIZE, THUMBNAIL_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // At 120 px the outer border is 5 px and the drawing area 110 px; each cell is inset by
        // half a border, so neighbouring cells sit a full border apart: a cell from 0 to 0.5 spans
        // 7.5 to 57.5.
        float border = THUMBNAIL_SIZE / 24f;
        float size = THUMBNAIL_SIZE - 2 * border;
        for (RectF cell : parseCells(item.getDescription())) {
            canvas.drawRect(border + cell.left * size + border / 2, border + cell.top * size + border / 2,
                    border + cell.right * size - border / 2, border + cell.bottom * size - border / 2, paint);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
