/*
 * Chooses a photo layout for a given number of photos. toLayoutType turns a photo count into a
 * LayoutType. pickLayout then fetches that type's layouts from the LayoutRepository singleton for
 * the given Context and returns the entry at the requested index, or a random one. A count with no
 * matching type gives null, and pickLayout passes a null type straight back as null.
 */
package com.prisario.photoeditor.view.layout.factory;

import android.content.Context;

import com.prisario.photoeditor.view.layout.model.LayoutItem;
import com.prisario.photoeditor.view.layout.model.LayoutType;

import java.util.List;
import java.util.Random;

public class LayoutFactory {

    /**
     * One generator shared by all pickLayout calls, used only for the random fallback choice.
     */
    private static final Random random = new Random();

    /**
     * With 5 layouts, index 2 returns the third one, while index -1 or 5 returns one of the five
     * at random; an empty list makes nextInt(0) throw IllegalArgumentException.
     */
    public static LayoutItem pickLayout(Context context, LayoutType layoutType, int index) {
        // Catches the null that toLayoutType returns for unsupported counts before the repository
        // is asked for anything.
        if (layoutType == null) return null;

        List<LayoutItem> layoutItems = LayoutRepository.getInstance(context).getLayouts(layoutType);
        // An out-of-range index picks a random layout of this type
        return index >= 0 && index < layoutItems.size() ? layoutItems.get(index) : layoutItems.get(random.nextInt(layoutItems.size()));
    }

    /**
     * Maps a count of 1 to 18 to the enum constant of the same number, so 4 gives FOUR_PHOTO.
     */
    public static LayoutType toLayoutType(int photoCount) {
        LayoutType layoutType;
        switch (photoCount) {
            case 1:
                layoutType = LayoutType.ONE_PHOTO;
                break;
            case 2:
                layoutType = LayoutType.TWO_PHOTO;
                break;
            case 3:
                layoutType = LayoutType.THREE_PHOTO;
                break;
            case 4:
                layoutType = LayoutType.FOUR_PHOTO;
                break;
            case 5:
                layoutType = LayoutType.FIVE_PHOTO;
                break;
            case 6:
                layoutType = LayoutType.SIX_PHOTO;
                break;
            case 7:
                layoutType = LayoutType.SEVEN_PHOTO;
                break;
            case 8:
                layoutType = LayoutType.EIGHT_PHOTO;
                break;
            case 9:
                layoutType = LayoutType.NINE_PHOTO;
                break;
            case 10:
                layoutType = LayoutType.TEN_PHOTO;
                break;
            case 11:
                layoutType = LayoutType.ELEVEN_PHOTO;
                break;
            case 12:
                layoutType = LayoutType.TWELVE_PHOTO;
                break;
            case 13:
                layoutType = LayoutType.THIRTEEN_PHOTO;
                break;
            case 14:
                layoutType = LayoutType.FOURTEEN_PHOTO;
                break;
            case 15:
                layoutType = LayoutType.FIFTEEN_PHOTO;
                break;
            case 16:
                layoutType = LayoutType.SIXTEEN_PHOTO;
                break;
            case 17:
                layoutType = LayoutType.SEVENTEEN_PHOTO;
                break;
            case 18:
                layoutType = LayoutType.EIGHTEEN_PHOTO;
                break;
            // Zero, negative counts and counts above 18 have no layout type and give null.
            default:
                layoutType = null;
                break;
        }
        return layoutType;
    }
}
