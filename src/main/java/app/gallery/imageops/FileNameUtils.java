/*
 * Static string helpers for file names. They find forbidden characters, extract extensions, format
 * counts and trim wider kinds of white space. The string methods accept null, and none touch the
 * file system.
 */
package app.gallery.imageops;

import java.io.File;
import java.text.NumberFormat;

/** Checks and parts of file names. */
public class FileNameUtils {
    /** Characters that no file or folder name may contain. */
    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    private FileNameUtils() {
    }

    /**
     * The characters of the name that a file name must not contain, each once and in the order
     * found, or null when the name has none.
     */
    public static String getInvalidChars(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // A character counts when it is in INVALID_CHARS or is a control code below 0x20, and
            // found.indexOf skips repeats. So "a?b?<" gives "?<".
            if ((INVALID_CHARS.indexOf(c) >= 0 || c < 0x20) && found.indexOf(String.valueOf(c)) < 0) {
                found.append(c);
            }
        }
        return found.length() == 0 ? null : found.toString();
    }

    /**
     * The extension of the file name in the path, with its dot when withDot is true ("x.jpg"
     * gives ".jpg" or "jpg"), or "" when it has none.
     */
    public static String getExtension(String path, boolean withDot) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot <= 0 rules out names with no dot and hidden names like ".nomedia", and a trailing
        // dot ("a.") also gives "". Only the last path part is searched, so a dot in a folder name
        // ("x.y/readme") is ignored.
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /** The count written out in the device's language, with its digit grouping ("1,234"). */
    public static String formatCount(int count) {
        return NumberFormat.getIntegerInstance().format(count);
    }

    /** The text without leading and trailing white space, counting wide and no-break spaces. */
    public static String trim(String text) {
        if (text == null) {
            return null;
        }
        int start = 0;
        int end = text.length();
        while (start < end && isSpace(text.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    private static boolean isSpace(char c) {
        // c <= ' ' covers control codes and the ASCII space, and isSpaceChar adds no-break spaces,
        // which isWhitespace leaves out.
        return c <= ' ' || Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
