/*
 * Replaces the parent's CPU path with a radial one. Every pixel averages nine samples along the
 * line towards the centre, spaced by strength times its offset from the centre. The weights are
 * 0.18 at the pixel itself and 0.15, 0.12, 0.09 and 0.05 outward on both sides, which sums to 1.0
 * and keeps brightness. Pixels near the centre barely move, and the smear grows with distance.
 */
package app.resid.filter.blur;

import android.content.Context;

/**
 * Blurs along lines through the centre, more the farther a pixel is from it, as if zooming
 * during the exposure. The strength is the sampling step as a fraction of the distance to the
 * centre.
 */
public class ZoomBlurEffect extends BlurEffect {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 center;\n"
            + "uniform highp float blurSize;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec2 offset = (center - textureCoordinate) * blurSize;\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate) * 0.18;\n"
            + "    c += texture2D(inputImageTexture, textureCoordinate + offset) * 0.15;\n"
            + "    c += texture2D(inputImageTexture, textureCoordinate + 2.0 * offset) * 0.12;\n"
            + "    c += texture2D(inputImageTexture, textureCoordinate + 3.0 * offset) * 0.09;\n"
            + "    c += texture2D(inputImageTexture, textureCoordinate + 4.0 * offset) * 0.05;\n"
            + "    c += texture2D(inputImageTexture, textureCoordinate - offset) * 0.15;\n"
            + "    c += texture2D(inputImageTexture, textureCoordinate - 2.0 * offset) * 0.12;\n"
            + "    c += texture2D(inputImageTexture, textureCoordinate - 3.0 * offset) * 0.09;\n"
            + "    c += texture2D(inputImageTexture, textureCoordinate - 4.0 * offset) * 0.05;\n"
            + "    gl_FragColor = c;\n"
            + "}";

    /**
     * Indexed by |k|, so the sample weights are symmetric on both sides of the pixel.
     */
    private static final float[] WEIGHTS = {0.18f, 0.15f, 0.12f, 0.09f, 0.05f};

    public ZoomBlurEffect(Context context) {
        // (50 + 1) / 5000, the slider's starting value
        super(FRAGMENT_SHADER, 0.25f, 0.0102f);
    }

    @Override
    protected float distance(int x, int y, int width, int height) {
        float dx = (x + 0.5f) / width - centerX;
        float dy = ((y + 0.5f) - centerY * height) / width;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        // Samples come from an unchanged copy, so already-blurred pixels never feed later ones.
        int[] source = pixels.clone();
        float cx = centerX * width;
        float cy = centerY * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // With strength 0.0102, a pixel 500 pixels left of the centre gets ox = 5.1, so
                // its samples reach about 20 pixels either way.
                float ox = (cx - x) * strength;
                float oy = (cy - y) * strength;
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -4; k <= 4; k++) {
                    float w = WEIGHTS[Math.abs(k)];
                    // Samples past the picture edge are clamped to the border pixel.
                    int sx = Math.min(width - 1, Math.max(0, Math.round(x + k * ox)));
                    int sy = Math.min(height - 1, Math.max(0, Math.round(y + k * oy)));
                    int c = source[sy * width + sx];
                    a += (c >>> 24) * w;
                    r += ((c >> 16) & 0xff) * w;
                    g += ((c >> 8) & 0xff) * w;
                    b += (c & 0xff) * w;
                }
                pixels[y * width + x] = (clampByte(a) << 24) | (clampByte(r) << 16) | (clampByte(g) << 8) | clampByte(b);
            }
        }
    }

    /**
     * Rounds the weighted sum and clamps it to 0..255 before it is packed back into a channel.
     */
    private static int clampByte(float v) {
        int i = Math.round(v);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }
}
