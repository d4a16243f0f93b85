package com.prisario.photoeditor.view.sticker;

import android.content.Context;

import com.prisario.photoeditor.entity.TextConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The preset text styles of the text panel. The list is built once, so every panel shows the same
 * objects and a sticker's preset is recognised (TextConfig compares by identity).
 */
public class TextConfigUtils {

    /** Preview pictures of the presets, bundled assets in the list's order. */
    private static final String PREVIEW_DIR = "file:///android_asset/text/config_";

    private static List<TextConfig> configs;

    public static synchronized List<TextConfig> getTextConfigs(Context context) {
        if (configs == null) {
            List<TextConfig> list = new ArrayList<>();
            // Plain white text with a dark shadow.
            list.add(config(1, 0, -1, 0, 0, 0, 0, 2, 60));
            // Yellow text with a black outline.
            list.add(config(2, 2, -1, 0, 0, 2, 100, 0, 0));
            // White text on a half-transparent black box.
            list.add(config(3, 0, -1, 2, 60, 0, 0, 0, 0));
            // Red text with a white outline and a soft shadow.
            list.add(config(4, 3, -1, 0, 0, 1, 100, 2, 40));
            // Gradient text.
            list.add(config(5, -1, 0, 0, 0, 0, 0, 0, 0));
            // Black text on a white box.
            list.add(config(6, 1, -1, 1, 90, 0, 0, 0, 0));
            configs = Collections.unmodifiableList(list);
        }
        return configs;
    }

    /**
     * @param number       preview picture number
     * @param colorIndex   text colour in the solid list (-1 none)
     * @param gradientIndex text gradient in the gradient list (-1 none)
     * @param bgIndex      background in the entity list (0 none, then the solid colours)
     * @param strokeIndex  outline in the entity list
     * @param shadowIndex  shadow in the entity list
     */
    private static TextConfig config(int number, int colorIndex, int gradientIndex, int bgIndex, int bgRatio,
                                     int strokeIndex, int strokeRatio, int shadowIndex, int shadowRatio) {
        TextConfig config = new TextConfig();
        config.setPreviewIcon(PREVIEW_DIR + number + ".png");
        config.setTypefaceIndex(number % 3);
        config.setTextColorIndex(colorIndex);
        config.setTextGradientColorIndex(gradientIndex);
        config.setBgColorEntityIndex(bgIndex);
        config.setBgColorRatio(bgRatio);
        config.setBorderColorEntityIndex(strokeIndex);
        config.setBorderColorRatio(strokeRatio);
        config.setShadowColorEntityIndex(shadowIndex);
        config.setShadowColorRatio(shadowRatio);
        return config;
    }
}
