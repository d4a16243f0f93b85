/*
 * Reads the border layout catalogue from the border.xml asset into BorderLayout objects, kept in a
 * static list shared by every caller. The singleton's constructor triggers the load, and
 * loadLayouts can be called again to replace the list. Parsing is one XmlPullParser pass: a layout
 * start tag opens an object, known child tags fill it, and the layout end tag completes its paths
 * and appends it.
 */
package com.prisario.photoeditor.view.editor.fit.border;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.ImageListUtils;
import com.prisario.photoeditor.view.editor.fit.bean.BorderLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BorderLayoutLoader {
    private static BorderLayoutLoader instance;
    private static List<BorderLayout> layouts;

    private BorderLayoutLoader(Context context) {
        loadLayouts(context);
    }

    /**
     * Built lazily on the first call with the application context; later calls return the same
     * loader without re-reading the asset.
     */
    public static BorderLayoutLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BorderLayoutLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * An IOException opening the asset leaves the list unchanged, null if nothing loaded before; a
     * parse failure sets it to null.
     */
    public static void loadLayouts(Context context) {
        try {
            layouts = parseLayouts(context.getAssets().open("border.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static List<BorderLayout> parseLayouts(InputStream inStream) {
        List<BorderLayout> layouts = new ArrayList<>();
        try {
            // 实例化一个xml解析实例工厂
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // 通过工厂得到解析器实例
            XmlPullParser parser = factory.newPullParser();
            // 为解析器设置输入流，一定要注意制定输入流的编码
            parser.setInput(inStream, "utf-8");
            // nextText reads a child element's text and stops on that child's end tag, which the
            // next() below skips, so the END_TAG branch only sees tags read without it, such as
            // layout.
            int eventType = parser.getEventType();
            BorderLayout layout = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if (nodeName != null && nodeName.equals("layout")) {
                            layout = new BorderLayout();
                        }
                        // Child tags before any layout start tag are ignored; sort must be an
                        // integer, since parseInt throws NumberFormatException, which the catch
                        // below does not handle.
                        if (nodeName != null && nodeName.equals("sort") && layout != null) {
                            layout.setSort(Integer.parseInt(parser.nextText().trim()));
                        }
                        if (nodeName != null && nodeName.equals("downloadPath") && layout != null) {
                            layout.setDownloadPath(parser.nextText().trim());
                        }
                        if (nodeName != null && nodeName.equals("previewIcon") && layout != null) {
                            layout.setPreviewIcon(parser.nextText().trim());
                        }
                        if (nodeName != null && nodeName.equals("frame") && layout != null) {
                            layout.setFrame(parser.nextText().trim());
                        }
                        if (nodeName != null && nodeName.equals("mask") && layout != null) {
                            layout.setMask(parser.nextText().trim());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        nodeName = parser.getName();
                        if (nodeName.equals("layout")) {
                            // Local save and unzip paths under DownloadPaths.LOCAL_DIR come from
                            // ImageListUtils names for getDownloadUrl, once with true and once
                            // with false, before the download path and preview icon get the
                            // DownloadPaths.baseUrl prefix.
                            layout.setSavePath(DownloadPaths.LOCAL_DIR + ImageListUtils.getLocalName(layout.getDownloadUrl(), true));
                            layout.setUnzipPath(DownloadPaths.LOCAL_DIR + ImageListUtils.getLocalName(layout.getDownloadUrl(), false));
                            layout.setDownloadPath(DownloadPaths.baseUrl + layout.getDownloadUrl());
                            layout.setPreviewIcon(DownloadPaths.baseUrl + layout.getPreviewIcon());
                            layouts.add(layout);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // Any read or parse error discards the layouts gathered so far and returns null.
            return null;
        }
        return layouts;
    }

    public List<BorderLayout> getLayouts() {
        return layouts == null ? null : layouts;
    }
}
