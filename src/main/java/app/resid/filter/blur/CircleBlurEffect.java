/*
 * Keeps a circle sharp: distance measures both axes in picture widths, so the spared region is
 * round on a non-square picture. It starts at radius 0.25 of the width and strength 50.
 */
package app.resid.filter.blur;

import android.content.Context;

/**
 * Keeps a circle sharp and blurs the rest of the picture.
 */
public class CircleBlurEffect extends BlurEffect {

    private static final String FRAGMENT_SHADER = sharpBlurShader(""
            + "    highp vec2 d = textureCoordinate - center;\n"
            + "    d.y /= aspectRatio;\n"
            + "    highp float amount = smoothstep(radius, radius + edge, length(d));\n");

    public CircleBlurEffect(Context context) {
        super(FRAGMENT_SHADER, 0.25f, 50f);
    }

    @Override
    protected float distance(int x, int y, int width, int height) {
        float dx = (x + 0.5f) / width - centerX;
        float dy = ((y + 0.5f) - centerY * height) / width;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
