/*
 * Applies one of thirteen tone and colour adjustments, chosen by a type code, either on the GPU or
 * on an ARGB int array on the CPU. The constructor appends the type's shader body to a shared
 * header, so the type fixes the GLSL program. onInit looks up the "amount" uniform and
 * onInitialized sends the current progress to it. applyPixels repeats each shader formula in Java
 * per pixel, with sharpening done by a separate neighbour pass; both paths use the same luminance
 * weights and constants, so they give the same picture.
 */
package app.filter;

import android.opengl.GLES20;

import app.media.gpu.render.image.base.Filter;

/**
 * One of the editor's basic adjustments, set by a slider from 0 to 100. At the default 50 the
 * picture is unchanged; below and above it the adjustment goes one way or the other, by
 * amount = (progress - 50) / 50, from -1 to 1.
 */
public class AdjustFilter extends Filter {

    public static final int BRIGHTNESS = 0;
    public static final int CONTRAST = 1;
    public static final int SATURATION = 2;
    public static final int EXPOSURE = 3;
    public static final int HIGHLIGHT = 4;
    public static final int SHADOW = 5;
    /** Colour temperature: above the default red rises and blue falls, below the other way. */
    public static final int WARMTH = 6;
    /** Sharpening above the default (edges stand out), softening below. */
    public static final int SHARPEN = 7;
    /** Towards flat grey above the default (a faded look), away from it below. */
    public static final int FADE = 8;
    /** Magenta above the default, green below. */
    public static final int TINT = 9;
    /** Darker corners above the default, lighter below. */
    public static final int VIGNETTE = 10;
    /** Turns the hues round the colour wheel, up to half a turn either way. */
    public static final int HUE = 11;
    /** Lighter mid-tones above the default, darker below, black and white staying. */
    public static final int GAMMA = 12;

    /**
     * Opens main(), samples the pixel and works out its luminance, but leaves the function open;
     * every BODIES entry must write gl_FragColor and end with the closing brace.
     */
    private static final String HEADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float amount;\n"
            + "const mediump vec3 luminanceWeight = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump float luminance = dot(color.rgb, luminanceWeight);\n";

    /**
     * Indexed by the type constants, so the order must stay BRIGHTNESS through GAMMA; with 13
     * entries, a type outside 0..12 throws ArrayIndexOutOfBoundsException in the constructor.
     */
    private static final String[] BODIES = {
            "    gl_FragColor = vec4(color.rgb + vec3(amount * 0.3), color.a);\n}",
            "    lowp float factor = amount >= 0.0 ? 1.0 + amount : 1.0 + amount * 0.5;\n"
                    + "    gl_FragColor = vec4((color.rgb - vec3(0.5)) * factor + vec3(0.5), color.a);\n}",
            "    gl_FragColor = vec4(mix(vec3(luminance), color.rgb, 1.0 + amount), color.a);\n}",
            "    gl_FragColor = vec4(color.rgb * pow(2.0, amount), color.a);\n}",
            "    gl_FragColor = vec4(color.rgb + vec3(amount * 0.3 * smoothstep(0.5, 1.0, luminance)), color.a);\n}",
            "    gl_FragColor = vec4(color.rgb + vec3(amount * 0.3 * (1.0 - smoothstep(0.0, 0.5, luminance))), color.a);\n}",
            "    gl_FragColor = vec4(color.rgb * vec3(1.0 + 0.2 * amount, 1.0, 1.0 - 0.2 * amount), color.a);\n}",
            "    mediump vec2 step = vec2(1.0 / 512.0);\n"
                    + "    lowp vec3 around = texture2D(inputImageTexture, textureCoordinate + vec2(step.x, 0.0)).rgb\n"
                    + "            + texture2D(inputImageTexture, textureCoordinate - vec2(step.x, 0.0)).rgb\n"
                    + "            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, step.y)).rgb\n"
                    + "            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, step.y)).rgb;\n"
                    + "    gl_FragColor = vec4(clamp(color.rgb * (1.0 + 4.0 * amount) - around * amount, 0.0, 1.0), color.a);\n}",
            "    gl_FragColor = vec4(mix(color.rgb, vec3(0.5), 0.4 * amount), color.a);\n}",
            "    gl_FragColor = vec4(color.r, color.g * (1.0 - 0.2 * amount), color.b, color.a);\n}",
            "    mediump float edge = smoothstep(0.3, 0.9, distance(textureCoordinate, vec2(0.5)) * 1.4142);\n"
                    + "    lowp vec3 rgb = amount >= 0.0 ? color.rgb * (1.0 - amount * 0.6 * edge)\n"
                    + "            : color.rgb + (1.0 - color.rgb) * (-amount * 0.6 * edge);\n"
                    + "    gl_FragColor = vec4(rgb, color.a);\n}",
            "    mediump float angle = amount * 3.14159265;\n"
                    + "    mediump float c = cos(angle);\n"
                    + "    mediump float s = sin(angle) * 0.57735;\n"
                    + "    mediump float t = (1.0 - c) / 3.0;\n"
                    + "    gl_FragColor = vec4(clamp(mat3(c + t, t + s, t - s, t - s, c + t, t + s, t + s, t - s, c + t) * color.rgb, 0.0, 1.0), color.a);\n}",
            "    gl_FragColor = vec4(pow(color.rgb, vec3(pow(2.0, -amount))), color.a);\n}"
    };

    /**
     * Picks both the shader body at construction and the Java branch in applyPixels, and cannot
     * change afterwards.
     */
    private final int type;
    /**
     * setProgress does not clamp it; the 0..100 range is what keeps amount between -1 and 1.
     */
    private int progress = 50;
    /** The shader's "amount" uniform: (progress - 50) / 50, from -1 to 1. */
    private int amountLocation = -1;

    public AdjustFilter(int type) {
        super(NO_FILTER_VERTEX_SHADER, HEADER + BODIES[type]);
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Before onInit the location is still -1, so onInitialized calls this again once the
        // location is known.
        setFloat(amountLocation, (progress - 50) / 50f);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Needs the linked program, so it comes after super.onInit().
        amountLocation = GLES20.glGetUniformLocation(getProgram(), "amount");
    }

    @Override
    protected void onInitialized() {
        setProgress(progress);
    }

    public int getDefaultProgress() {
        return 50;
    }

    public boolean isDefault() {
        return progress == getDefaultProgress();
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        // At amount 0 every formula below returns its input, so skipping changes nothing and saves
        // the pass.
        if (isDefault()) {
            return;
        }
        // Sharpening reads each pixel's neighbours, so it takes its own row-and-column pass
        // instead of the flat per-pixel loop.
        if (type == SHARPEN) {
            sharpen(pixels, width, height, (progress - 50) / 50f);
            return;
        }
        // Computed once for all pixels; for example progress 75 gives amount 0.5, a contrast
        // factor of 1.5 and an exposure factor of about 1.41.
        float amount = (progress - 50) / 50f;
        // The lower side is halved so progress 0 gives factor 0.5 rather than 0, which would
        // flatten every channel to 0.5 grey.
        float contrast = amount >= 0 ? 1 + amount : 1 + amount * 0.5f;
        float exposure = (float) Math.pow(2, amount);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Channels are scaled to 0..1 to match the shader; alpha is left aside and copied back
            // unchanged at the end.
            float r = ((p >> 16) & 0xff) / 255f;
            float g = ((p >> 8) & 0xff) / 255f;
            float b = (p & 0xff) / 255f;
            // Same weights as the shader's luminanceWeight; saturation, highlight and shadow use
            // it.
            float lum = 0.2125f * r + 0.7154f * g + 0.0721f * b;
            float add;
            switch (type) {
                case BRIGHTNESS:
                    add = amount * 0.3f;
                    r += add;
                    g += add;
                    b += add;
                    break;
                case CONTRAST:
                    r = (r - 0.5f) * contrast + 0.5f;
                    g = (g - 0.5f) * contrast + 0.5f;
                    b = (b - 0.5f) * contrast + 0.5f;
                    break;
                case SATURATION:
                    // Scales each channel's distance from the pixel's grey: amount -1 gives pure
                    // grey, amount 1 doubles the colour.
                    r = lum + (r - lum) * (1 + amount);
                    g = lum + (g - lum) * (1 + amount);
                    b = lum + (b - lum) * (1 + amount);
                    break;
                case EXPOSURE:
                    r *= exposure;
                    g *= exposure;
                    b *= exposure;
                    break;
                case HIGHLIGHT:
                    // Only pixels brighter than mid luminance change, fully at luminance 1; for
                    // example luminance 0.75 gives smoothStep 0.5, so amount 1 adds 0.15.
                    add = amount * 0.3f * smoothStep(0.5f, 1f, lum);
                    r += add;
                    g += add;
                    b += add;
                    break;
                case WARMTH:
                    r *= 1 + 0.2f * amount;
                    b *= 1 - 0.2f * amount;
                    break;
                case FADE:
                    // Amount 1 moves each channel 40% of the way to 0.5, so 0.9 becomes 0.74; a
                    // negative amount pushes channels away from 0.5.
                    r += (0.5f - r) * 0.4f * amount;
                    g += (0.5f - g) * 0.4f * amount;
                    b += (0.5f - b) * 0.4f * amount;
                    break;
                case TINT:
                    g *= 1 - 0.2f * amount;
                    break;
                case VIGNETTE: {
                    // Pixels run in rows of width, so i % width is the column and i / width the
                    // row; fx and fy are the pixel centre's offset from the image centre, each in
                    // -0.5..0.5.
                    float fx = ((i % width) + 0.5f) / width - 0.5f;
                    float fy = ((i / width) + 0.5f) / height - 0.5f;
                    // Scaling by 1.4142 makes a corner's distance 1.0, so edge is 0 up to 30% of
                    // the way from centre to corner and 1 from 90% outward.
                    float edge = smoothStep(0.3f, 0.9f, (float) Math.sqrt(fx * fx + fy * fy) * 1.4142f);
                    if (amount >= 0) {
                        // At amount 1 the corners keep 40% of their brightness; on the lighter
                        // side channels instead move up to 60% of the way to white.
                        float keep = 1 - amount * 0.6f * edge;
                        r *= keep;
                        g *= keep;
                        b *= keep;
                    } else {
                        float lift = -amount * 0.6f * edge;
                        r += (1 - r) * lift;
                        g += (1 - g) * lift;
                        b += (1 - b) * lift;
                    }
                    break;
                }
                case HUE: {
                    // Amount -1 or 1 turns the hues by half a turn.
                    double angle = amount * Math.PI;
                    float cos = (float) Math.cos(angle);
                    float sin = (float) Math.sin(angle) * 0.57735f;
                    float third = (1 - cos) / 3f;
                    // The matrix turns colours about the grey axis where r, g and b are equal: for
                    // r = g = b = v each row sums to cos + 3 * third = 1, so greys stay as they
                    // are.
                    float nr = r * (cos + third) + g * (third - sin) + b * (third + sin);
                    float ng = r * (third + sin) + g * (cos + third) + b * (third - sin);
                    float nb = r * (third - sin) + g * (third + sin) + b * (cos + third);
                    r = nr;
                    g = ng;
                    b = nb;
                    break;
                }
                case GAMMA: {
                    // Progress 100 gives power 0.5, lifting 0.25 to 0.5; progress 0 gives power 2,
                    // dropping 0.5 to 0.25; 0 and 1 stay put.
                    double power = Math.pow(2, -amount);
                    r = (float) Math.pow(Math.max(0, r), power);
                    g = (float) Math.pow(Math.max(0, g), power);
                    b = (float) Math.pow(Math.max(0, b), power);
                    break;
                }
                // SHADOW is the only type left for this branch; it adds fully at luminance 0 and
                // nothing from 0.5 upward.
                default:
                    add = amount * 0.3f * (1 - smoothStep(0f, 0.5f, lum));
                    r += add;
                    g += add;
                    b += add;
                    break;
            }
            // toByte clamps results outside 0..1; for example brightness at amount 1 pushes 0.9 to
            // 1.2, which is stored as 255.
            pixels[i] = (p & 0xff000000) | (toByte(r) << 16) | (toByte(g) << 8) | toByte(b);
        }
    }

    /**
     * Each pixel less amount times its four neighbours' difference from it: edges stand out for a
     * positive amount and soften for a negative one. Edge pixels take themselves as neighbours.
     */
    private static void sharpen(int[] pixels, int width, int height, float amount) {
        // Neighbours are read from this copy so pixels already written above and to the left don't
        // feed into later ones.
        int[] source = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = source[y * width + x];
                // Clamping the index at the borders makes edge pixels their own neighbours.
                int left = source[y * width + Math.max(0, x - 1)];
                int right = source[y * width + Math.min(width - 1, x + 1)];
                int up = source[Math.max(0, y - 1) * width + x];
                int down = source[Math.min(height - 1, y + 1) * width + x];
                int out = p & 0xff000000;
                // Shifts 16, 8 and 0 handle red, green and blue; alpha is kept from the original
                // pixel.
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (p >> shift) & 0xff;
                    int sum = ((left >> shift) & 0xff) + ((right >> shift) & 0xff) + ((up >> shift) & 0xff) + ((down >> shift) & 0xff);
                    // Example: channel 100 with four neighbours of 80 (sum 320) at amount 0.5
                    // gives 100 * 3 - 160 = 140; the result is then clamped to 0..255.
                    int v = Math.round(c * (1 + 4 * amount) - sum * amount);
                    out |= (v < 0 ? 0 : (v > 255 ? 255 : v)) << shift;
                }
                pixels[y * width + x] = out;
            }
        }
    }

    private static float smoothStep(float edge0, float edge1, float x) {
        // t is x's place between the edges, clamped to 0..1, and edge0 must differ from edge1; the
        // cubic eases in and out, so x = 0.75 between 0.5 and 1 gives t 0.5 and a result of 0.5.
        float t = Math.min(1f, Math.max(0f, (x - edge0) / (edge1 - edge0)));
        return t * t * (3 - 2 * t);
    }

    private static int toByte(float v) {
        // Rounds a 0..1 value to 0..255 and clamps it, so -0.1 gives 0 and 1.2 gives 255.
        int i = Math.round(v * 255f);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }
}
