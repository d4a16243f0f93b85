/*
 * Darkens pixels by their distance from the picture's centre. The distance is measured in
 * coordinates scaled to 0..1 on each axis, so the dark rim follows the picture's aspect. The GPU
 * shader and applyPixels use the same smoothstep from 0.3 to 0.75.
 */
package app.editor.gpu.filter;

import android.content.Context;

import app.media.gpu.render.image.base.Filter;

/**
 * Frame effect: darkens the picture towards its edges (vignette).
 */
public class FilterEffectA extends Filter {

    /**
     * These must match the 0.3 and 0.75 written into the shader, or the two paths give different
     * results.
     */
    private static final float START = 0.3f;
    private static final float END = 0.75f;

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float d = distance(textureCoordinate, vec2(0.5, 0.5));\n"
            + "    highp float percent = smoothstep(0.3, 0.75, d);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, vec3(0.0), percent), color.a);\n"
            + "}";

    public FilterEffectA(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f) / width - 0.5f;
                float dy = (y + 0.5f) / height - 0.5f;
                // A hand-written smoothstep: the centre (distance 0) keeps full colour, a distance
                // of 0.525 gives t = 0.5 and keeps half, and a corner at about 0.707 turns black.
                float t = Math.min(1f, Math.max(0f, ((float) Math.sqrt(dx * dx + dy * dy) - START) / (END - START)));
                float keep = 1f - t * t * (3f - 2f * t);
                int i = y * width + x;
                int p = pixels[i];
                int r = Math.round(((p >> 16) & 0xff) * keep);
                int g = Math.round(((p >> 8) & 0xff) * keep);
                int b = Math.round((p & 0xff) * keep);
                pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
    }
}
