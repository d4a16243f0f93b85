/*
 * A process-wide, lazily built cache of the text sticker colour lists. getInstance builds it once
 * from the application's resources: each solid colour becomes a pair with equal ends, and each two
 * consecutive gradient entries become one pair. Both lists are then wrapped unmodifiable, so every
 * caller shares the same entries.
 */
package com.prisario.photoeditor.utils.color;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * The colours the text sticker panels offer, read once from the resources: the solid colours of
 * {@code R.array.sticker_solid_colors} and the gradients of {@code R.array.sticker_gradient_colors}
 * (start and end colour one after the other).
 */
public class ColorLibrary {

    /**
     * Read and written only inside the synchronized getInstance, so two threads cannot build two
     * instances.
     */
    private static ColorLibrary instance;

    private final List<ColorPair> colors;
    private final List<ColorPair> gradientColors;

    private ColorLibrary(Context context) {
        Resources resources = context.getResources();
        int[] solid = readColors(resources, R.array.sticker_solid_colors);
        List<ColorPair> solidList = new ArrayList<>(solid.length);
        for (int color : solid) {
            solidList.add(new ColorPair(color, color));
        }
        int[] gradient = readColors(resources, R.array.sticker_gradient_colors);
        // An odd count leaves the last entry unpaired and dropped, so 7 entries give 3 gradients.
        List<ColorPair> gradientList = new ArrayList<>(gradient.length / 2);
        for (int i = 0; i + 1 < gradient.length; i += 2) {
            gradientList.add(new ColorPair(gradient[i], gradient[i + 1]));
        }
        colors = Collections.unmodifiableList(solidList);
        gradientColors = Collections.unmodifiableList(gradientList);
    }

    private static int[] readColors(Resources resources, int arrayId) {
        TypedArray array = resources.obtainTypedArray(arrayId);
        int[] result = new int[array.length()];
        for (int i = 0; i < result.length; i++) {
            // An entry with no value reads as 0, the same colour that ColorPair's none entry uses.
            result[i] = array.getColor(i, 0);
        }
        // The values are copied into the int array first, because the TypedArray must be recycled
        // after use.
        array.recycle();
        return result;
    }

    public static synchronized ColorLibrary getInstance(Context context) {
        if (instance == null) {
            // The application context is used instead of the caller's, so the singleton does not
            // hold a calling activity.
            instance = new ColorLibrary(context.getApplicationContext());
        }
        return instance;
    }

    /** The list of one kind; callers copy it before changing it. */
    public List<ColorPair> getColors(ColorType type) {
        // Any type other than GRADIENT_COLOR, null included, gets the solid list; changing either
        // list throws UnsupportedOperationException.
        return type == ColorType.GRADIENT_COLOR ? gradientColors : colors;
    }
}
