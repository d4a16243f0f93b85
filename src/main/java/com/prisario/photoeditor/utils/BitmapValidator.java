/*
 * Checks that a Bitmap has a form the pixel routines accept: ARGB_8888, or ALPHA_8 when allowed,
 * with rows packed tightly so rowBytes equals width times bytes per pixel. validateBitmap throws
 * IllegalArgumentException naming the calling function on the first mismatch. getVectorSize
 * supplies the bytes per pixel for the row check, and createEmptyBitmap makes a target of the same
 * size and config.
 */
package com.prisario.photoeditor.utils;

import android.graphics.Bitmap;

public final class BitmapValidator {

    /**
     * @param function 调用方函数名
     * @param inputBitmap 输入位图
     * @param supportAlpha8 是否同时支持ALPHA_8位图
     */
    public static final void validateBitmap(
            String function, Bitmap inputBitmap, boolean supportAlpha8) {
        // The config check runs first, so an unsupported config is reported with its config name
        // before getVectorSize could throw its more general message.
        if (supportAlpha8) {
            boolean isValid = inputBitmap.getConfig() == Bitmap.Config.ARGB_8888 || inputBitmap.getConfig() == Bitmap.Config.ALPHA_8;
            if (!isValid) {
                String message = "RenderScript Toolkit. " + function + " supports only ARGB_8888 and ALPHA_8 bitmaps. " + inputBitmap.getConfig() + " provided.";
                throw new IllegalArgumentException(message.toString());
            }
        } else {
            boolean isValid = inputBitmap.getConfig() == Bitmap.Config.ARGB_8888;
            if (!isValid) {
                String message = "RenderScript Toolkit. " + function + " supports only ARGB_8888. " + inputBitmap.getConfig() + " provided.";
                throw new IllegalArgumentException(message.toString());
            }
        }

        // Example: an ARGB_8888 bitmap 100 px wide passes only with rowBytes 400 (100 * 4), and an
        // ALPHA_8 one only with rowBytes 100; rows padded to, say, 416 bytes are rejected.
        boolean isValid = inputBitmap.getWidth() * getVectorSize(inputBitmap) == inputBitmap.getRowBytes();
        if (!isValid) {
            String message = "RenderScript Toolkit " + function + ". Only bitmaps with rowSize equal to the width * vectorSize are currently supported. Provided were rowBytes=" + inputBitmap.getRowBytes() + ", width={" + inputBitmap.getWidth() + ", and vectorSize=" + getVectorSize(inputBitmap) + ".";
            throw new IllegalArgumentException(message.toString());
        }
    }

    // Bit 4 of defaultsMask selects the default supportAlpha8 = true
    public static void validateBitmap(String function, Bitmap inputBitmap, boolean supportAlpha8, int defaultsMask, Object marker) {
        // Only the bit with value 4 is tested; any other bits leave the caller's supportAlpha8 as
        // passed.
        if ((defaultsMask & 4) != 0) {
            supportAlpha8 = true;
        }
        validateBitmap(function, inputBitmap, supportAlpha8);
    }

    public static final void checkFunction(String tag, int firstValue, int secondValue, Placeholder dummy) {
        if (dummy != null) {
            dummy.fail();
            throw null;
        }
    }

    /**
     * Copies only width, height and config, not pixel contents.
     */
    public static final Bitmap createEmptyBitmap(Bitmap bitmap) {
        return Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    public static final int getVectorSize(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        // A null config is rejected with the same message as any other unsupported config, instead
        // of reaching the switch.
        if (config == null) {
            throw new IllegalArgumentException("RenderScript Toolkit. Only ARGB_8888 and ALPHA_8 Bitmap are supported.");
        }
        switch (config) {
            case ARGB_8888:
                return 4;
            case ALPHA_8:
                return 1;
            default:
                throw new IllegalArgumentException("RenderScript Toolkit. Only ARGB_8888 and ALPHA_8 Bitmap are supported.");
        }
    }
}
