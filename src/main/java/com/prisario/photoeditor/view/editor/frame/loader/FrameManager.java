/*
 * Loads the photo-frame catalogue from the bundled asset "frame.xml" into a static map keyed by
 * FrameType, and turns one FrameItem into a Drawable for display. getInstance builds the singleton
 * from the application context, and its constructor runs loadFrames. loadFrames hands the asset
 * stream to parseFrames, which reads each layout element into a FrameItem, prefixes its paths with
 * DownloadPaths values and groups the items by their numeric type. createDrawable and getFrames
 * both read the static map, so loading must have run before either is used.
 */
package com.prisario.photoeditor.view.editor.frame.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.view.editor.frame.model.FrameItem;
import com.prisario.photoeditor.view.editor.frame.model.FrameType;
import com.lb.library.LogUtil;

import app.resid.DrawableIds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FrameManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FrameManager instance;
    /**
     * Shared by all static methods; it stays null until loadFrames succeeds, and it becomes null
     * again if parseFrames hits a parse error.
     */
    private static HashMap<FrameType, List<FrameItem>> framelistMap;

    private FrameManager(Context context) {
        loadFrames(context);
    }

    /**
     * Returns null for a null item, for a type other than 1 or 2, and for a type 2 item whose
     * image file cannot be decoded.
     */
    public static Drawable createDrawable(Context context, FrameItem frameItem) {
        if (frameItem == null) {
            return null;
        }
        Drawable drawable = null;
        if (frameItem.getType() == 1) {
            //从本地资源加载Drawable
            int position = framelistMap.get(FrameType.SIMPLE).indexOf(frameItem);
            LogUtil.log("myTag", "position==" + position);
            int resId;
            switch (position) {
                case 1:
                    resId = DrawableIds.simpleFrame1;
                    break;
                case 2:
                    resId = DrawableIds.simpleFrame2;
                    break;
                case 3:
                    resId = DrawableIds.simpleFrame3;
                    break;
                case 4:
                    resId = DrawableIds.simpleFrame4;
                    break;
                case 5:
                    resId = DrawableIds.simpleFrame5;
                    break;
                case 6:
                    resId = DrawableIds.simpleFrame6;
                    break;
                case 7:
                    resId = DrawableIds.simpleFrame7;
                    break;
                case 8:
                    resId = DrawableIds.simpleFrame8;
                    break;
                default:
                    resId = DrawableIds.simpleFrame0;
                    break;
            }
            drawable = ContextCompat.getDrawable(context, resId);
        } else if (frameItem.getType() == 2) {
            //生成ninePatchDrawable
            Bitmap bitmap = BitmapFactory.decodeFile(frameItem.getImagePath());
            if (bitmap == null) {
                return null;
            }
            // getNinePatchChunk has data only when the bitmap carries nine-patch metadata;
            // otherwise the image is wrapped as a plain BitmapDrawable, and the empty Rect gives
            // the nine-patch zero padding.
            byte[] ninePatchChunk = bitmap.getNinePatchChunk();
            boolean isNinePatch = NinePatch.isNinePatchChunk(ninePatchChunk);
            if (isNinePatch) {
                drawable = new NinePatchDrawable(bitmap, ninePatchChunk, new Rect(), null);

            } else {
                drawable = new BitmapDrawable(bitmap);
            }
        }
        return drawable;
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to an Activity.
     */
    public static FrameManager getInstance(Context context) {
        if (instance == null) {
            instance = new FrameManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Can be called again to reload the map; if the asset cannot be opened, the IOException is
     * printed and the previous map is left in place.
     */
    public static void loadFrames(Context context) {
        try {
            framelistMap = FrameManager.parseFrames(context.getAssets().open("frame.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param inputStream xml资源输入流
     * @return 解析出来的数据
     */
    private static HashMap<FrameType, List<FrameItem>> parseFrames(InputStream inputStream) {
        // Holds the layout currently being built; the item != null checks below ignore
        // downloadPath or previewIcon tags that appear before any layout tag.
        FrameItem item = null;
        List<FrameItem> listItem = new ArrayList<>();
        try {
            XmlPullParser pullParser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            pullParser = factory.newPullParser();
            pullParser.setInput(inputStream, "utf-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {    // 直到文档的结尾处
                switch (type) {
                case XmlPullParser.START_TAG:    // 不同的节点，做相应的处理
                    String name = pullParser.getName();
                    if (name != null && name.equals("layout")) {
                        item = new FrameItem();
                        // The type attribute must be present and numeric, because parseInt throws
                        // NumberFormatException, which the catch below does not cover.
                        item.setType(Integer.parseInt(pullParser.getAttributeValue(null, "type")));
                    }
                    if (name != null && name.equals("downloadPath") && item != null) {
                        // nextText returns the element's text and moves the parser to its end tag.
                        String url = pullParser.nextText();
                        item.setDownloadPath(url.trim());
                    }
                    if (name != null && name.equals("previewIcon") && item != null) {
                        item.setPreviewIcon(pullParser.nextText().trim());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // A closing layout tag finishes the item. For every type except 1,
                    // downloadPath becomes baseUrl plus the relative path, and imagePath becomes
                    // LOCAL_DIR plus the file name that DownloadTask.getFileName takes from that
                    // full URL; for example, "frames/a.png" becomes baseUrl + "frames/a.png".
                    // previewIcon is prefixed for all types.
                    if (pullParser.getName().equals("layout")) {
                        if (item.getType() != 1) {
                            item.setDownloadPath(DownloadPaths.baseUrl + item.getDownloadPath());
                            item.setImagePath(DownloadPaths.LOCAL_DIR + DownloadTask.getFileName(item.getDownloadPath()));
                        }
                        item.setPreviewIcon(DownloadPaths.baseUrl + item.getPreviewIcon());
                        listItem.add(item);
                    }
                    break;

                default:
                    break;

                }
                type = pullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // Returns null on a parse or read error, which loadFrames stores, so getFrames then
            // returns null.
            return null;
        }
        HashMap<FrameType, List<FrameItem>> hashMap = new HashMap<>();
        List<FrameItem> posterFrame = new ArrayList<>();
        List<FrameItem> simpleFrame = new ArrayList<>();
        List<FrameItem> dazzleFrame = new ArrayList<>();
        // Type 0 goes to poster, 1 to simple and 2 to dazzle, and any other type is dropped. XML
        // order is kept, and createDrawable's position switch depends on that order.
        for (FrameItem listItem1 : listItem) {
            switch (listItem1.getType()) {
            case 0:
                posterFrame.add(listItem1);
                break;
            case 1:
                simpleFrame.add(listItem1);
                break;
            case 2:
                dazzleFrame.add(listItem1);
                break;
            default:
                break;
            }
        }
        hashMap.put(FrameType.POSTER, posterFrame);
        hashMap.put(FrameType.SIMPLE, simpleFrame);
        hashMap.put(FrameType.DAZZLE, dazzleFrame);

        return hashMap;
    }

    /**
     * Returns null before loading or after a failed parse; otherwise it returns the stored list
     * itself, so changes made by the caller affect later lookups.
     */
    public List<FrameItem> getFrames(FrameType type) {
        if (framelistMap == null) {
            return null;
        }
        return framelistMap.get(type);
    }
}
