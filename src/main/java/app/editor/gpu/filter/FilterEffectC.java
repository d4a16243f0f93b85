/*
 * Blackens every pixel outside a rounded rectangle inset from the picture's edges. The rectangle
 * is shrunk by border plus corner on each side, and a pixel is kept only if it lies within corner
 * pixels of it, which rounds the inner corners. The shader and applyPixels compute the same
 * distance, the shader from its size, border and corner uniforms.
 */
package app.editor.gpu.filter;

import android.content.Context;

import app.media.gpu.render.image.base.Filter;

/**
 * Frame effect: a black border whose inner corners are rounded; 5% of the shorter side wide, with
 * a corner radius of 10%.
 */
public class FilterEffectC extends Filter {

    private static final float BORDER = 0.05f;
    private static final float CORNER = 0.10f;

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 size;\n"
            + "uniform highp float border;\n"
            + "uniform highp float corner;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec2 p = textureCoordinate * size;\n"
            + "    highp vec2 halfSize = size * 0.5 - vec2(border + corner);\n"
            + "    highp vec2 q = max(abs(p - size * 0.5) - halfSize, 0.0);\n"
            + "    gl_FragColor = length(q) > corner ? vec4(0.0, 0.0, 0.0, 1.0) : color;\n"
            + "}";

    public FilterEffectC(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        float side = Math.min(width, height);
        float border = side * BORDER;
        float corner = side * CORNER;
        float halfW = width / 2f - border - corner;
        float halfH = height / 2f - border - corner;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // This is the distance from the shrunk rectangle, zero inside it. For 1000 by 600
                // (border 30, corner 60, halfW 410, halfH 210), pixel (0, 0) gets qx = qy = 89.5
                // and a length of 126.6, so it turns black, while (35, 300) gets 54.5 and keeps
                // its colour.
                float qx = Math.max(Math.abs(x + 0.5f - width / 2f) - halfW, 0f);
                float qy = Math.max(Math.abs(y + 0.5f - height / 2f) - halfH, 0f);
                if (Math.sqrt(qx * qx + qy * qy) > corner) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
    }
}
