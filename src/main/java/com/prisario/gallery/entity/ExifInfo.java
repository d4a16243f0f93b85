/*
 * Reads a picture's EXIF tags once and turns a few of them into strings for display. parse builds
 * the instance, and the getters then read from it. Each getter returns null when its tag is
 * missing, empty or not above zero, so the caller can simply hide that row. Numbers pass through
 * getDouble, which uses -1 for "absent", and then through format; white balance and flash become
 * localized words through the Context passed in.
 */
package com.prisario.gallery.entity;

import android.content.Context;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.util.Locale;

import photo.view.hd.gallery.R;

/**
 * The EXIF values the detail screen shows for one picture. Each getter returns null when the
 * file has no such tag (or is no picture at all).
 */
public class ExifInfo {

    /**
     * Stays null when the file could not be read; get and getDouble check it, so every getter then
     * gives null.
     */
    private ExifInterface exif;

    /**
     * Instances come only from parse.
     */
    private ExifInfo() {
    }

    /**
     * Reads the tags of the file at path. An unreadable file gives an ExifInfo whose getters all
     * return null.
     */
    public static ExifInfo parse(String path) {
        ExifInfo info = new ExifInfo();
        try {
            // Can throw for a missing or unreadable file; the catch keeps parse from failing and
            // leaves exif null.
            info.exif = new ExifInterface(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private String get(String tag) {
        if (exif == null) {
            return null;
        }
        String value = exif.getAttribute(tag);
        // An empty value counts as a missing tag, so callers need only one null check.
        return TextUtils.isEmpty(value) ? null : value;
    }

    private double getDouble(String tag) {
        // -1 stands for "no value"; every caller rejects anything not above zero, which also drops
        // a stored 0.
        return exif == null ? -1 : exif.getAttributeDouble(tag, -1);
    }

    /** Camera model, e.g. "Pixel 6". */
    public String getModel() {
        return get(ExifInterface.TAG_MODEL);
    }

    /** Focal length, e.g. "4.2mm". */
    public String getFocalLength() {
        double value = getDouble(ExifInterface.TAG_FOCAL_LENGTH);
        return value <= 0 ? null : format(value) + "mm";
    }

    /** F-number without the "f/", e.g. "1.8". */
    public String getAperture() {
        double value = getDouble(ExifInterface.TAG_F_NUMBER);
        return value <= 0 ? null : format(value);
    }

    /** ISO speed, e.g. "100". */
    public String getIso() {
        return get(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY);
    }

    /** Exposure time: "1/50s" below a second, else "2s". */
    public String getExposureTime() {
        double value = getDouble(ExifInterface.TAG_EXPOSURE_TIME);
        if (value <= 0) {
            return null;
        }
        // E.g. 0.02 s gives 1 / 0.02 = 50, so "1/50s"; 0.3 s gives 3.33, which rounds to "1/3s".
        if (value < 1) {
            return "1/" + Math.round(1 / value) + "s";
        }
        return format(value) + "s";
    }

    /** Horizontal by vertical resolution, e.g. "72x72". */
    public String getResolution() {
        double x = getDouble(ExifInterface.TAG_X_RESOLUTION);
        double y = getDouble(ExifInterface.TAG_Y_RESOLUTION);
        if (x <= 0 || y <= 0) {
            return null;
        }
        return format(x) + "x" + format(y);
    }

    /** "Auto" or "Manual". */
    public String getWhiteBalance(Context context) {
        String value = get(ExifInterface.TAG_WHITE_BALANCE);
        if (value == null) {
            return null;
        }
        // Only "0" counts as auto; any other value shows as manual.
        return context.getString("0".equals(value) ? R.string.exif_white_balance_auto : R.string.exif_white_balance_manual);
    }

    /** Whether the flash fired (bit 0 of the flash tag). */
    public String getFlash(Context context) {
        String value = get(ExifInterface.TAG_FLASH);
        if (value == null) {
            return null;
        }
        int flash;
        try {
            flash = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
        // E.g. a flash value of 25 has bit 0 set and reads as on; 16 has it clear and reads as
        // off.
        return context.getString((flash & 1) != 0 ? R.string.exif_flash_on : R.string.exif_flash_off);
    }

    // Drops a zero fraction: 4.0 gives "4", 4.25 gives "4.3"
    private static String format(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
