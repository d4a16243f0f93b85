/*
 * Builds a timestamp formatter for image file names, prefixed with literal IMG, in the default
 * locale.
 */
package com.prisario.photoeditor.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ImageNameFormats {
    public static SimpleDateFormat createImageDateFormat() {
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
    }
}
