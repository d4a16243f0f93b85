/*
 * Keeps a band sharp: distance is the vertical offset from centerY in picture widths, and x and
 * centerX play no part. The band starts at a half-height of 0.15 of the width and strength 50.
 */
package app.resid.filter.blur;

import android.content.Context;

/**
 * Keeps a horizontal band sharp and blurs above and below it (tilt shift).
 */
public class LinearBlurEffect extends BlurEffect {

    private static final String FRAGMENT_SHADER = sharpBlurShader(""
            + "    highp float d = abs(textureCoordinate.y - center.y) / aspectRatio;\n"
            + "    highp float amount = smoothstep(radius, radius + edge, d);\n");

    public LinearBlurEffect(Context context) {
        super(FRAGMENT_SHADER, 0.15f, 50f);
    }

    @Override
    protected float distance(int x, int y, int width, int height) {
        return Math.abs((y + 0.5f) - centerY * height) / width;
    }
}
