/*
 * Parses the sticker.xml asset into sticker layouts and serves them grouped by how many stickers
 * each layout holds. getInstance creates the single loader on first use, and its constructor calls
 * load. load opens the asset and stores the map that parseLayouts builds in a static field.
 * parseLayouts pulls each layout element into a FreeAttribute, then sorts them into nine lists
 * keyed by PhotoCount. getLayouts turns a count from 1 to 9 into the matching key and reads the
 * shared map, so it sees whatever the latest load call stored.
 */
package com.prisario.photoeditor.view.freestyle.loader;

import android.content.Context;

import com.prisario.photoeditor.view.freestyle.model.FreeAttribute;
import com.prisario.photoeditor.view.freestyle.model.PhotoCount;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StickerLayoutLoader {
    private static StickerLayoutLoader instance;
    /**
     * Shared by every caller, including direct calls to load. It is null until a parse succeeds,
     * and it is set to null again if parseLayouts hits a parse or read error.
     */
    private static HashMap<PhotoCount, List<FreeAttribute>> stickerLayouts;

    private StickerLayoutLoader(Context context) {
        load(context);
    }

    public static StickerLayoutLoader getInstance(Context context) {
        if (instance == null) {
            // Only the first call parses the asset; later calls return this instance and ignore
            // their context.
            instance = new StickerLayoutLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Public and static, so any call re-reads the asset and replaces the map for every caller. If
     * opening the asset fails, the exception is printed and the previous map, or null, stays in
     * place.
     */
    public static void load(Context context) {
        try {
            stickerLayouts = parseLayouts(context.getAssets().open("sticker.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static HashMap<PhotoCount, List<FreeAttribute>> parseLayouts(InputStream inputStream) {
        List<FreeAttribute> layouts = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "utf-8");
            FreeAttribute freeAttribute = null;
            int eventType = parser.getEventType();
            // Pull-parser event codes: 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG. A
            // layout is built on its start tag from its attributes alone and appended on its
            // matching end tag, so any elements nested inside it are ignored.
            while (eventType != 1) {
                if (eventType != 2) {
                    if (eventType == 3 && parser.getName().equals("layout")) {
                        layouts.add(freeAttribute);
                    }
                } else {
                    String name = parser.getName();
                    if (name != null && name.equals("layout")) {
                        freeAttribute = new FreeAttribute();
                        // Integer.parseInt and Float.parseFloat throw NumberFormatException when
                        // an attribute is missing or not numeric; neither parseLayouts nor load
                        // catches it, so it reaches their caller.
                        freeAttribute.setNumOfStickers(Integer.parseInt(parser.getAttributeValue(null, "numOfStickers")));
                        freeAttribute.setRotate(Float.parseFloat(parser.getAttributeValue(null, "rotate")));
                        freeAttribute.setScale(Float.parseFloat(parser.getAttributeValue(null, "scale")));
                        freeAttribute.setTranslateX(Float.parseFloat(parser.getAttributeValue(null, "translateX")));
                        freeAttribute.setTranslateY(Float.parseFloat(parser.getAttributeValue(null, "translateY")));
                    }
                }
                eventType = parser.next();
            }
            HashMap<PhotoCount, List<FreeAttribute>> hashMap = new HashMap<>();
            List<FreeAttribute> onePhotoLayouts = new ArrayList<>();
            List<FreeAttribute> twoPhotoLayouts = new ArrayList<>();
            List<FreeAttribute> threePhotoLayouts = new ArrayList<>();
            List<FreeAttribute> fourPhotoLayouts = new ArrayList<>();
            List<FreeAttribute> fivePhotoLayouts = new ArrayList<>();
            List<FreeAttribute> sixPhotoLayouts = new ArrayList<>();
            List<FreeAttribute> sevenPhotoLayouts = new ArrayList<>();
            List<FreeAttribute> eightPhotoLayouts = new ArrayList<>();
            List<FreeAttribute> ninePhotoLayouts = new ArrayList<>();
            // Each layout goes to the list for its numOfStickers: a layout with numOfStickers=3
            // lands in threePhotoLayouts, while values outside 1 to 9 fall to default and are
            // dropped.
            for (FreeAttribute freeAttribute2 : layouts) {
                switch (freeAttribute2.getNumOfStickers()) {
                    case 1:
                        onePhotoLayouts.add(freeAttribute2);
                        break;
                    case 2:
                        twoPhotoLayouts.add(freeAttribute2);
                        break;
                    case 3:
                        threePhotoLayouts.add(freeAttribute2);
                        break;
                    case 4:
                        fourPhotoLayouts.add(freeAttribute2);
                        break;
                    case 5:
                        fivePhotoLayouts.add(freeAttribute2);
                        break;
                    case 6:
                        sixPhotoLayouts.add(freeAttribute2);
                        break;
                    case 7:
                        sevenPhotoLayouts.add(freeAttribute2);
                        break;
                    case 8:
                        eightPhotoLayouts.add(freeAttribute2);
                        break;
                    case 9:
                        ninePhotoLayouts.add(freeAttribute2);
                        break;
                    default:
                        break;
                }
            }
            // All nine keys are stored even when their list is empty, so after a successful parse
            // an unused count gives an empty list rather than null.
            hashMap.put(PhotoCount.ONE_PHOTO, onePhotoLayouts);
            hashMap.put(PhotoCount.TWO_PHOTO, twoPhotoLayouts);
            hashMap.put(PhotoCount.THREE_PHOTO, threePhotoLayouts);
            hashMap.put(PhotoCount.FOUR_PHOTO, fourPhotoLayouts);
            hashMap.put(PhotoCount.FIVE_PHOTO, fivePhotoLayouts);
            hashMap.put(PhotoCount.SIX_PHOTO, sixPhotoLayouts);
            hashMap.put(PhotoCount.SEVEN_PHOTO, sevenPhotoLayouts);
            hashMap.put(PhotoCount.EIGHT_PHOTO, eightPhotoLayouts);
            hashMap.put(PhotoCount.NINE_PHOTO, ninePhotoLayouts);
            return hashMap;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps i to its PhotoCount key. Any i outside 1 to 9 leaves the key null, HashMap.get(null)
     * finds no entry, and the call returns null, just as it does before a successful load.
     */
    public List<FreeAttribute> getLayouts(int i) {
        if (stickerLayouts == null) {
            return null;
        }
        PhotoCount photoCount = null;
        switch (i) {
            case 1:
                photoCount = PhotoCount.ONE_PHOTO;
                break;
            case 2:
                photoCount = PhotoCount.TWO_PHOTO;
                break;
            case 3:
                photoCount = PhotoCount.THREE_PHOTO;
                break;
            case 4:
                photoCount = PhotoCount.FOUR_PHOTO;
                break;
            case 5:
                photoCount = PhotoCount.FIVE_PHOTO;
                break;
            case 6:
                photoCount = PhotoCount.SIX_PHOTO;
                break;
            case 7:
                photoCount = PhotoCount.SEVEN_PHOTO;
                break;
            case 8:
                photoCount = PhotoCount.EIGHT_PHOTO;
                break;
            case 9:
                photoCount = PhotoCount.NINE_PHOTO;
                break;
        }
        return stickerLayouts.get(photoCount);
    }
}
