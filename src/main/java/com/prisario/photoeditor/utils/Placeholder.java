/*
 * Provides fail(), which always throws NullPointerException through throw null.
 */
package com.prisario.photoeditor.utils;

public final class Placeholder {
    public final int fail() {
        throw null;
    }
}
