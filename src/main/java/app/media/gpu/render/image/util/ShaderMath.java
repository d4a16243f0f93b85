/*
 * Stateless static helpers that mirror GLSL, so Java pixel loops follow the same math as the
 * filters' shaders. Channels go in and out as 0..1 floats and are packed back into a pixel with
 * pack.
 */
package app.media.gpu.render.image.util;

/**
 * The GLSL built-ins the filters' Java pixel operations need, on ARGB ints and 0..1 floats:
 * texture sampling at a texture coordinate (nearest pixel, clamped at the edges as the filters'
 * textures are), mix, smoothstep and clamping back to a pixel.
 */
public final class ShaderMath {

    private ShaderMath() {
    }

    /** The pixel at texture coordinate (u, v) of a width x height picture; (0, 0) is top left. */
    public static int sample(int[] pixels, int width, int height, float u, float v) {
        int x = (int) Math.floor(u * width);
        int y = (int) Math.floor(v * height);
        // u = 1.0 gives x = width, which is clamped to the last column, as a clamped texture would
        // be.
        x = x < 0 ? 0 : (x >= width ? width - 1 : x);
        y = y < 0 ? 0 : (y >= height ? height - 1 : y);
        return pixels[y * width + x];
    }

    public static float red(int pixel) {
        return ((pixel >> 16) & 0xff) / 255f;
    }

    public static float green(int pixel) {
        return ((pixel >> 8) & 0xff) / 255f;
    }

    public static float blue(int pixel) {
        return (pixel & 0xff) / 255f;
    }

    public static float mix(float x, float y, float a) {
        return x * (1 - a) + y * a;
    }

    public static float smoothStep(float edge0, float edge1, float x) {
        float t = clamp((x - edge0) / (edge1 - edge0));
        return t * t * (3 - 2 * t);
    }

    public static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    /** A pixel with the alpha of {@code alphaFrom} and the given channels, each clamped to 0..1. */
    public static int pack(int alphaFrom, float r, float g, float b) {
        // Alpha passes through unchanged; only the colour channels are rebuilt.
        return (alphaFrom & 0xff000000) | (toByte(r) << 16) | (toByte(g) << 8) | toByte(b);
    }

    private static int toByte(float v) {
        // Rounds to nearest, so 0.5 becomes 128, and out-of-range values clamp to 0 or 255.
        int i = Math.round(v * 255f);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }
}
