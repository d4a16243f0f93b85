package app.resid.filter.blur;

import android.content.Context;

/**
 * Keeps a circle sharp and blurs the rest of the picture.
 */
public class CircleBlurEffect extends BlurEffect {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 center;\n"
            + "uniform highp float radius;\n"
            + "uniform highp float edge;\n"
            + "uniform highp float aspectRatio;\n"
            + "uniform highp vec2 blurStep;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 sum = vec4(0.0);\n"
            + "    for (int i = -2; i <= 2; i++) {\n"
            + "        for (int j = -2; j <= 2; j++) {\n"
            + "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * blurStep);\n"
            + "        }\n"
            + "    }\n"
            + "    highp vec2 d = textureCoordinate - center;\n"
            + "    d.y /= aspectRatio;\n"
            + "    highp float amount = smoothstep(radius, radius + edge, length(d));\n"
            + "    gl_FragColor = mix(sharp, sum / 25.0, amount);\n"
            + "}";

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
