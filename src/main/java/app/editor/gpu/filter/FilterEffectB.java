/*
 * Paints every pixel within the border width of any edge opaque white. The GPU path takes the
 * width from a border uniform in texture coordinates, and the CPU path takes it from a width in
 * pixels.
 */
package app.editor.gpu.filter;

import android.content.Context;

import app.media.gpu.render.image.base.Filter;

/**
 * Frame effect: a plain white border, 4% of the picture's shorter side wide.
 */
public class FilterEffectB extends Filter {

    private static final float BORDER = 0.04f;

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 border;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    bvec2 low = lessThan(textureCoordinate, border);\n"
            + "    bvec2 high = greaterThan(textureCoordinate, vec2(1.0) - border);\n"
            + "    gl_FragColor = (any(low) || any(high)) ? vec4(1.0) : color;\n"
            + "}";

    public FilterEffectB(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        // The width comes from the shorter side and is at least one pixel: 1000 by 600 gives
        // round(24.0) = 24, and 10 by 10 gives round(0.4) = 0, raised to 1.
        int border = Math.max(1, Math.round(Math.min(width, height) * BORDER));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Alpha is overwritten as well, and a border of half the shorter side or more
                // turns the whole picture white.
                if (x < border || y < border || x >= width - border || y >= height - border) {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
    }
}
