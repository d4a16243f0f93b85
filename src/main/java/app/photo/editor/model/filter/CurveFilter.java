/*
 * Turns four editable tone curves into red, green and blue lookup tables. The tables are used
 * either as a 256x1 GL texture sampled by the fragment shader or directly on an ARGB pixel array.
 * Callers change the arrays returned by the getters in place and then call applyCurves, which
 * rebuilds the tables and queues the texture upload. onDrawArraysBefore binds the texture on unit
 * 3 for each draw, and onDestroy deletes it.
 */
package app.photo.editor.model.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.media.gpu.render.image.base.Filter;
import app.media.gpu.render.image.util.ResourceLoader;

/**
 * Tone curves: one curve for all channels (RGB) and one each for red, green and blue. Each curve
 * is 256 output values (0..1) for the inputs 0..255; the editor writes them and calls
 * {@link #applyCurves()}, which builds the lookup table the shader reads (a 256x1 texture):
 * output = rgb(channel(input)).
 */
public class CurveFilter extends Filter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D toneCurveTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float r = texture2D(toneCurveTexture, vec2(color.r, 0.0)).r;\n"
            + "    lowp float g = texture2D(toneCurveTexture, vec2(color.g, 0.0)).g;\n"
            + "    lowp float b = texture2D(toneCurveTexture, vec2(color.b, 0.0)).b;\n"
            + "    gl_FragColor = vec4(r, g, b, color.a);\n"
            + "}";

    /**
     * Each starts as the straight line i/255; the getters return these live arrays, so edits take
     * effect only after applyCurves.
     */
    private final float[] rgbPoints = identity();
    private final float[] redPoints = identity();
    private final float[] greenPoints = identity();
    private final float[] bluePoints = identity();

    /** The lookup table: 256 entries each of red, green and blue (0..255). */
    private final int[] redTable = new int[256];
    private final int[] greenTable = new int[256];
    private final int[] blueTable = new int[256];
    /**
     * True when every table entry maps i to i; applyPixels then returns without touching the
     * pixels.
     */
    private boolean identity = true;
    /** The lookup table as a GL texture (-1 until uploaded), and the shader's sampler for it. */
    private int toneCurveTexture = -1;
    private int toneCurveLocation = -1;

    public CurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        // Fills the tables and queues the first texture upload before any draw.
        applyCurves();
    }

    private static float[] identity() {
        float[] points = new float[256];
        for (int i = 0; i < 256; i++) {
            points[i] = i / 255f;
        }
        return points;
    }

    public float[] getRgbPoints() {
        return rgbPoints;
    }

    public float[] getRedPoints() {
        return redPoints;
    }

    public float[] getGreenPoints() {
        return greenPoints;
    }

    public float[] getBluePoints() {
        return bluePoints;
    }

    /** Rebuilds the lookup table from the four curves; the next draw uploads it. */
    public void applyCurves() {
        boolean same = true;
        for (int i = 0; i < 256; i++) {
            // Each entry passes through its channel curve and then the RGB curve, by way of
            // compose.
            redTable[i] = compose(redPoints[i]);
            greenTable[i] = compose(greenPoints[i]);
            blueTable[i] = compose(bluePoints[i]);
            same &= redTable[i] == i && greenTable[i] == i && blueTable[i] == i;
        }
        identity = same;
        // The runnable reads the tables when it runs, so it uploads whatever the latest call
        // built; the old texture is deleted first so a rebuild leaves one texture.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (toneCurveTexture != -1) {
                    GLES20.glDeleteTextures(1, new int[]{toneCurveTexture}, 0);
                }
                int[] table = new int[256];
                for (int i = 0; i < 256; i++) {
                    // Packed opaque so the texture's r, g and b components hold the three tables;
                    // the texel at x = v is the output for input v, which the shader reads by the
                    // channel value.
                    table[i] = 0xff000000 | (redTable[i] << 16) | (greenTable[i] << 8) | blueTable[i];
                }
                toneCurveTexture = ResourceLoader.loadTexture(
                        Bitmap.createBitmap(table, 256, 1, Bitmap.Config.ARGB_8888));
            }
        });
    }

    @Override
    protected void onInit() {
        super.onInit();
        toneCurveLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
    }

    @Override
    protected void onDrawArraysBefore() {
        super.onDrawArraysBefore();
        if (toneCurveTexture != -1) {
            // The texture unit chosen here and the value given to the sampler must stay the same
            // number.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture);
            GLES20.glUniform1i(toneCurveLocation, 3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toneCurveTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{toneCurveTexture}, 0);
            // Reset to -1 so later draws skip the bind and the next upload doesn't delete it a
            // second time.
            toneCurveTexture = -1;
        }
    }

    private int compose(float channelValue) {
        // Example: a red curve value of 0.6 gives index 153; an rgbPoints[153] of 0.7 gives 178.5,
        // rounded to 179.
        int index = toByte(channelValue);
        return toByte(rgbPoints[index]);
    }

    private static int toByte(float v) {
        int i = Math.round(v * 255f);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        if (identity) {
            return;
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Uses the same tables as the texture, looked up by each channel byte; alpha is kept.
            pixels[i] = (p & 0xff000000) | (redTable[(p >> 16) & 0xff] << 16)
                    | (greenTable[(p >> 8) & 0xff] << 8) | blueTable[p & 0xff];
        }
    }
}
