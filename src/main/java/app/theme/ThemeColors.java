/*
 * Picks a translucent black when the flag is set, else white, for theme colors.
 */
package app.theme;

public class ThemeColors {

    public static int getTintColor(boolean shadow) {
        return shadow ? 0xDE000000 : 0xFFFFFFFF;
    }

    public static int getAltTintColor(boolean shadow) {
        return shadow ? 0x8A000000 : 0xB3FFFFFF;
    }
}
