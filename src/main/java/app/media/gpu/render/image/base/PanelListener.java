/*
 * Applies a colour lookup two ways that share one table. The shader samples the table as a texture
 * bound to unit 3, while applyPixels reads it as an int array decoded once and cached. Both go
 * through decodeTable, so a subclass that changes the source changes both paths. The texture is
 * uploaded lazily: onInitialized queues the load, and the next onDrawArraysBefore drains the queue
 * before it binds, so the first draw already has the table.
 */
package app.media.gpu.render.image.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

/**
 * A colour-lookup filter: every colour is replaced by its entry in a lookup-table picture kept as
 * a raw resource (512 x 512: 8 x 8 tiles of 64 x 64, the tile chosen by blue, the position in the
 * tile by red and green), mixed over the picture by the intensity. Subclasses may read the table
 * from elsewhere ({@link #decodeTable}).
 */
public class PanelListener extends Filter {

    /**
     * blue spans 64 levels, and the two nearest tiles are blended by its fraction. For b = 0.5,
     * blue = 31.5: tile 31 sits at column 7, row 3, and tile 32 at column 0, row 4, each weighted
     * 0.5. The 0.5/512 offset and the 63/512 span keep red and green on texel centres inside one
     * 64-pixel tile.
     */
    private static final String LOOKUP_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float intensity;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float blue = color.b * 63.0;\n"
            + "    highp vec2 quad1;\n"
            + "    quad1.y = floor(floor(blue) / 8.0);\n"
            + "    quad1.x = floor(blue) - (quad1.y * 8.0);\n"
            + "    highp vec2 quad2;\n"
            + "    quad2.y = floor(ceil(blue) / 8.0);\n"
            + "    quad2.x = ceil(blue) - (quad2.y * 8.0);\n"
            + "    highp vec2 pos1;\n"
            + "    pos1.x = (quad1.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.r);\n"
            + "    pos1.y = (quad1.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.g);\n"
            + "    highp vec2 pos2;\n"
            + "    pos2.x = (quad2.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.r);\n"
            + "    pos2.y = (quad2.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.g);\n"
            + "    lowp vec4 new1 = texture2D(inputImageTexture2, pos1);\n"
            + "    lowp vec4 new2 = texture2D(inputImageTexture2, pos2);\n"
            + "    lowp vec4 looked = mix(new1, new2, fract(blue));\n"
            + "    gl_FragColor = mix(color, vec4(looked.rgb, color.w), intensity);\n"
            + "}";

    private final Context context;
    private final int lookupRes;
    private int lookupTexture = -1;
    private int lookupLocation;
    private int[] table;

    /**
     * @param lookupRes the raw lookup-table picture
     * @param intensity how strongly the lookup shows, 0..100
     */
    public PanelListener(int lookupRes, Context context, int intensity) {
        super(NO_FILTER_VERTEX_SHADER, LOOKUP_FRAGMENT_SHADER);
        // Only the application context is kept, so the filter holds no activity.
        this.context = context.getApplicationContext();
        this.lookupRes = lookupRes;
        this.intensity = intensity;
        this.progress = intensity;
    }

    @Override
    protected void onInit() {
        super.onInit();
        lookupLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    protected void onInitialized() {
        // The constructor only stored the intensity; this queues its first upload, now that onInit
        // has found intensityLocation.
        setIntensity(progress);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // loadTexture recycles the bitmap, so this decode is separate from the one
                // getTable keeps. When no table can be read the result is -1, and binding is then
                // skipped.
                lookupTexture = ResourceLoader.loadTexture(decodeTable());
            }
        });
    }

    @Override
    protected void onDrawArraysBefore() {
        // super runs the queued work first, so the texture load queued by onInitialized sets
        // lookupTexture before the check below.
        super.onDrawArraysBefore();
        if (lookupTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            // The sampler uniform names unit 3, the unit just bound, and it is set again on every
            // draw.
            GLES20.glUniform1i(lookupLocation, 3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lookupTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            // Resetting to -1 stops later draws from binding a deleted id and makes a second
            // destroy do nothing.
            lookupTexture = -1;
        }
    }

    @Override
    public void setIntensity(int intensity) {
        super.setIntensity(intensity);
        setFloat(intensityLocation, intensity / 100.0F);
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        int[] lookup = getTable();
        if (lookup == null) {
            return;
        }
        // Each entry is taken from the nearest cell of its tile, where the texture is sampled with
        // linear filtering. Alpha comes from the source pixel.
        float amount = progress / 100f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = ShaderMath.red(p);
            float g = ShaderMath.green(p);
            float blue = ShaderMath.blue(p) * 63f;
            int low = lookup(lookup, (int) Math.floor(blue), r, g);
            int high = lookup(lookup, (int) Math.ceil(blue), r, g);
            float f = blue - (float) Math.floor(blue);
            pixels[i] = ShaderMath.pack(p,
                    ShaderMath.mix(r, ShaderMath.mix(ShaderMath.red(low), ShaderMath.red(high), f), amount),
                    ShaderMath.mix(g, ShaderMath.mix(ShaderMath.green(low), ShaderMath.green(high), f), amount),
                    ShaderMath.mix(ShaderMath.blue(p), ShaderMath.mix(ShaderMath.blue(low), ShaderMath.blue(high), f), amount));
        }
    }

    /** The entry of blue level {@code quad} (0..63) for red and green (0..1), nearest cell. */
    private static int lookup(int[] table, int quad, float r, float g) {
        // For quad 10, red 0 and green 1: x = 2 * 64 + 0 = 128 and y = 1 * 64 + 63 = 127, so the
        // index is 127 * 512 + 128.
        int x = (quad % 8) * 64 + Math.round(r * 63f);
        int y = (quad / 8) * 64 + Math.round(g * 63f);
        return table[y * 512 + x];
    }

    /** The lookup-table picture, or null while there is none. */
    protected Bitmap decodeTable() {
        return ResourceLoader.decodeBitmap(context, lookupRes);
    }

    /**
     * synchronized so that concurrent applyPixels calls decode the table only once. A null decode
     * is not cached, so the next call tries again. The copy reads a 512 x 512 area, so the table
     * picture must be at least that size.
     */
    private synchronized int[] getTable() {
        if (table == null) {
            Bitmap bitmap = decodeTable();
            if (bitmap == null) {
                return null;
            }
            table = new int[512 * 512];
            bitmap.getPixels(table, 0, 512, 0, 0, 512, 512);
        }
        return table;
    }
}
