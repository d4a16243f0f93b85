/*
 * Reports whether a string starts with http; null input throws NullPointerException.
 */
package com.prisario.photoeditor.utils;

public class UrlUtils {
    public static boolean isHttpUrl(String url) {
        return url.startsWith("https") || url.startsWith("http");
    }
}
