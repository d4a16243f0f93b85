/*
 * Base class for the region blurs. It holds the spared region's centre and radius as fractions of
 * the picture and updates them from drags and pinches. It renders either through a fragment shader
 * built by sharpBlurShader or on the CPU through applyPixels. Subclasses supply the shader lines
 * that compute the distance and a matching distance method. Both paths blend the sharp and the
 * blurred colour by smoothstep(radius, radius + EDGE, distance). progress only stores the slider
 * position; strength, set separately, drives the CPU blur radius.
 */
package app.resid.filter.blur;

import app.media.gpu.render.image.base.Filter;

/**
 * A blur that spares a region of the picture. The region's centre and radius are fractions of the
 * picture (centre 0..1 on each axis, radius of the width), moved by drags and pinches; the
 * strength comes from the slider. Pixels inside the region keep their colour, pixels outside are
 * blurred, with a soft edge between the two.
 */
public abstract class BlurEffect extends Filter {

    /** Width of the soft edge, as a fraction of the picture width. */
    protected static final float EDGE = 0.08f;

    /**
     * Limits on radius that scale enforces: the region never shrinks below 3% of the width or
     * grows beyond 150%.
     */
    private static final float MIN_RADIUS = 0.03f;
    private static final float MAX_RADIUS = 1.5f;

    protected float centerX = 0.5f;
    protected float centerY = 0.5f;
    protected float radius;
    protected float strength;
    private int progress = 50;

    /**
     * A fragment shader that blurs each pixel over its 5 x 5 neighbours and mixes the sharp and
     * the blurred colour by the "amount" the given lines compute from the uniforms.
     */
    protected static String sharpBlurShader(String amountLines) {
        // Sums 25 samples spaced blurStep apart and divides by 25. amountLines must declare a
        // float named amount, because the final mix line reads it.
        return ""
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
                + amountLines
                + "    gl_FragColor = mix(sharp, sum / 25.0, amount);\n"
                + "}";
    }

    protected BlurEffect(String fragmentShader, float radius, float strength) {
        // The pass-through vertex shader comes from Filter; only the fragment shader differs
        // between subclasses.
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.radius = radius;
        this.strength = strength;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    /**
     * Moves the region by a scroll distance in view pixels (old position minus new), so the region
     * follows the finger.
     */
    public void translate(float dx, float dy) {
        // Ignores drags until the output size is known, which also avoids dividing by zero.
        if (outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        // The subtraction turns an old-minus-new scroll into movement with the finger: on a
        // 1000-pixel-wide output, dx = -100 moves centerX from 0.5 to 0.6. The result is clamped
        // to the picture.
        centerX = clamp(centerX - dx / outputWidth, 0f, 1f);
        centerY = clamp(centerY - dy / outputHeight, 0f, 1f);
    }

    /**
     * Grows (positive) or shrinks (negative) the region by that fraction of its radius.
     */
    public void scale(float delta) {
        // Multiplies rather than adds: radius 0.25 with delta 0.2 becomes 0.3, and delta -1 would
        // give 0, which is clamped to MIN_RADIUS.
        radius = clamp(radius * (1f + delta), MIN_RADIUS, MAX_RADIUS);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Distance of a pixel from the spared region's centre (or centre line), as a fraction of the
     * picture width.
     */
    protected abstract float distance(int x, int y, int width, int height);

    /** Box blur radius in pixels for the current strength (0..100) and picture width. */
    protected int blurRadius(int width) {
        // Scales with the width so the look holds at any resolution: strength 50 at width 1000
        // gives 50 / 100 * 1000 / 40 = 12.5, which rounds to 13 pixels. Below strength 2 at that
        // width the result rounds to 0.
        return Math.round(strength / 100f * width / 40f);
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        int r = blurRadius(width);
        // A radius of 0 would blur nothing, so the pixels are left untouched.
        if (r < 1) {
            return;
        }
        // The blur works on a copy, so each mix below still reads the sharp original from pixels.
        int[] blurred = pixels.clone();
        boxBlur(blurred, width, height, r);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float d = distance(x, y, width, height);
                // amount is 0 inside radius and 1 beyond radius + EDGE. With radius 0.25, d = 0.29
                // gives t = 0.5 and amount 0.5.
                float amount = smoothStep(radius, radius + EDGE, d);
                if (amount > 0f) {
                    int i = y * width + x;
                    pixels[i] = mix(pixels[i], blurred[i], amount);
                }
            }
        }
    }

    protected static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    protected static float smoothStep(float edge0, float edge1, float x) {
        float t = clamp((x - edge0) / (edge1 - edge0), 0f, 1f);
        // The Hermite curve t²(3 - 2t), the same one GLSL smoothstep uses, so the CPU and GPU
        // edges match.
        return t * t * (3f - 2f * t);
    }

    protected static int mix(int a, int b, float t) {
        // Blends each channel separately; >>> keeps the alpha unsigned where >> would sign-extend
        // it.
        int alpha = Math.round(((a >>> 24) * (1 - t)) + ((b >>> 24) * t));
        int red = Math.round((((a >> 16) & 0xff) * (1 - t)) + (((b >> 16) & 0xff) * t));
        int green = Math.round((((a >> 8) & 0xff) * (1 - t)) + (((b >> 8) & 0xff) * t));
        int blue = Math.round(((a & 0xff) * (1 - t)) + ((b & 0xff) * t));
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /** Horizontal then vertical box blur of radius r, edges clamped. */
    static void boxBlur(int[] pixels, int width, int height, int r) {
        // A separable blur: tmp holds the horizontal pass, and the vertical pass writes back into
        // pixels. Each pixel costs 2(2r+1) reads instead of (2r+1)².
        int[] tmp = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                tmp[y * width + x] = average(pixels, y * width, 1, x, width, r);
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixels[y * width + x] = average(tmp, x, width, y, height, r);
            }
        }
    }

    /**
     * Averages the 2r + 1 samples along a row (step 1) or a column (step width). Indices past the
     * ends are clamped, so border pixels repeat. The integer division truncates each channel.
     */
    private static int average(int[] p, int start, int step, int pos, int length, int r) {
        int a = 0, red = 0, g = 0, b = 0, n = 0;
        for (int k = pos - r; k <= pos + r; k++) {
            int c = p[start + step * Math.min(length - 1, Math.max(0, k))];
            a += c >>> 24;
            red += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
            n++;
        }
        return ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
    }
}
