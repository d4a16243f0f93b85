/*
 * Parses the mirror.xml asset into MirrorLayout entries and serves them split into 2D and 3D
 * groups. getInstance builds the single loader once, and its constructor runs load. load opens the
 * asset and stores the map from parseLayouts in a static field shared by every caller. Each layout
 * element supplies its type attribute, and its child elements fill in the name, the counts, the
 * rotation, the one to four values and two paths. getLayouts reads that map, so it returns null
 * until a parse succeeds.
 */
package com.prisario.photoeditor.view.mirror.loader;

import android.content.Context;

import com.prisario.photoeditor.view.mirror.model.MirrorLayout;
import com.prisario.photoeditor.view.mirror.model.MirrorType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MirrorLayoutLoader {
    private static MirrorLayoutLoader instance;
    /**
     * Null until a parse succeeds. load replaces it on each call, and a parse or read error inside
     * parseLayouts sets it to null.
     */
    private static HashMap<MirrorType, List<MirrorLayout>> layoutsByType;

    private MirrorLayoutLoader(Context context) {
        load(context);
    }

    public static MirrorLayoutLoader getInstance(Context context) {
        if (instance == null) {
            // Only the first call parses the asset; later calls return this instance and ignore
            // their context.
            instance = new MirrorLayoutLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * If the asset cannot be opened, the exception is printed and the previous map stays.
     */
    public static void load(Context context) {
        try {
            layoutsByType = parseLayouts(context.getAssets().open("mirror.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static HashMap<MirrorType, List<MirrorLayout>> parseLayouts(InputStream inputStream) {
        List<MirrorLayout> layouts = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "utf-8");
            MirrorLayout mirrorLayout = null;
            int eventType = parser.getEventType();
            // Event codes: 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG. A MirrorLayout
            // starts on the layout start tag and is appended on its end tag, and the child tags
            // between them fill its fields.
            while (eventType != 1) {
                if (eventType != 2) {
                    if (eventType == 3 && parser.getName().equals("layout")) {
                        layouts.add(mirrorLayout);
                    }
                } else {
                    String name = parser.getName();
                    if (name != null && name.equals("layout")) {
                        mirrorLayout = new MirrorLayout();
                        mirrorLayout.setType(Integer.parseInt(parser.getAttributeValue(null, "type")));
                    }
                    // nextText reads the element's text and moves the parser to that element's end
                    // tag, so the following next call continues after the child. The mirrorLayout
                    // null check skips child tags that come before the first layout.
                    if (name != null && name.equals("name") && mirrorLayout != null) {
                        mirrorLayout.setName(parser.nextText().trim());
                    }
                    if (name != null && name.equals("number") && mirrorLayout != null) {
                        // Numeric children throw NumberFormatException when their trimmed text is
                        // empty or malformed, and this class does not catch that exception.
                        mirrorLayout.setNumber(Integer.parseInt(parser.nextText().trim()));
                    }
                    if (name != null && name.equals("orientation") && mirrorLayout != null) {
                        mirrorLayout.setOrientation(Integer.parseInt(parser.nextText().trim()));
                    }
                    if (name != null && name.equals("rotate") && mirrorLayout != null) {
                        mirrorLayout.setRotate(Float.parseFloat(parser.nextText().trim()));
                    }
                    if (name != null && name.equals("one") && mirrorLayout != null) {
                        mirrorLayout.setOne(Integer.parseInt(parser.nextText().trim()));
                    }
                    if (name != null && name.equals("two") && mirrorLayout != null) {
                        mirrorLayout.setTwo(Integer.parseInt(parser.nextText().trim()));
                    }
                    if (name != null && name.equals("three") && mirrorLayout != null) {
                        mirrorLayout.setThree(Integer.parseInt(parser.nextText().trim()));
                    }
                    if (name != null && name.equals("four") && mirrorLayout != null) {
                        mirrorLayout.setFour(Integer.parseInt(parser.nextText().trim()));
                    }
                    if (name != null && name.equals("thumbPath") && mirrorLayout != null) {
                        mirrorLayout.setThumbPath(parser.nextText().trim());
                    }
                    if (name != null && name.equals("overPath") && mirrorLayout != null) {
                        mirrorLayout.setOverPath(parser.nextText().trim());
                    }
                }
                eventType = parser.next();
            }
            HashMap<MirrorType, List<MirrorLayout>> hashMap = new HashMap<>();
            List<MirrorLayout> twoDLayouts = new ArrayList<>();
            List<MirrorLayout> threeDLayouts = new ArrayList<>();
            for (MirrorLayout layout : layouts) {
                int type = layout.getType();
                // Type 0 goes to the 2D list and type 1 goes to the 3D list; any other type is
                // dropped.
                if (type != 0) {
                    if (type == 1) {
                        threeDLayouts.add(layout);
                    }
                } else {
                    twoDLayouts.add(layout);
                }
            }
            hashMap.put(MirrorType.TWO_D, twoDLayouts);
            hashMap.put(MirrorType.THREE_D, threeDLayouts);
            return hashMap;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<MirrorLayout> getLayouts(MirrorType mirrorType) {
        if (layoutsByType == null) {
            return null;
        }
        return layoutsByType.get(mirrorType);
    }
}
