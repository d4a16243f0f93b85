/*
 * Pairs a GLSL program with a Java pixel routine for one image effect, plus the settings both
 * share. The GL side runs in order: onInit compiles and links the shaders and finds the intensity
 * uniform, then onInitialized lets subclasses queue first uniform values. Before each draw,
 * onDrawArraysBefore runs the queued GL work. Setters called from any thread only queue Runnables,
 * which keeps GL calls on the renderer's thread. The CPU side runs apply or applyPixels directly
 * on int pixels.
 */
package app.media.gpu.render.image.base;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.util.LinkedList;

/**
 * A picture filter for the editor's GPU image view. It carries the vertex and fragment shader that
 * the GPU renderer draws the picture with, and the same per-pixel operation written in Java
 * ({@link #applyPixels}), which renderers without a GPU use. The base filter passes the picture
 * through unchanged.
 */
public class Filter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * FIFO queue of GL calls, locked on itself because setters add from other threads while the GL
     * thread drains it.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();

    protected int outputWidth;
    protected int outputHeight;

    /** The intensity (0..100) the filter was made or last set with. */
    protected int intensity = 100;
    /** The intensity (0..100) the filter draws at: 100 is the full effect, 0 the picture as it is. */
    protected int progress = 100;
    /** The linked shader program, and its "intensity" uniform (-1 when the shader has none). */
    protected int programId;
    protected int intensityLocation = -1;
    /** The drawable that stands for the filter in the editors' filter lists. */
    private int thumbRes;

    public Filter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public Filter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    /** The filter's name, as the filter lists know it. */
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Returns progress, the value drawn with, not the intensity field.
     */
    public int getIntensity() {
        return progress;
    }

    /** Sets how strongly the filter shows, 0..100. */
    public void setIntensity(int intensity) {
        // Both fields take the same value; PanelListener overrides this to also queue the uniform
        // upload.
        this.intensity = intensity;
        this.progress = intensity;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    public void setThumbRes(int thumbRes) {
        this.thumbRes = thumbRes;
    }

    /** Two filters are the same filter when they are of one class and stand for one list entry. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        // A filter whose thumbRes is still 0 equals only itself, so such filters of one class
        // never match each other. hashCode mixes the same class and thumbRes, keeping it
        // consistent with this method.
        return thumbRes != 0 && thumbRes == ((Filter) o).thumbRes;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + thumbRes;
    }

    // ---- GL side: the GPU renderer calls these on its GL thread ----

    /** Links the filter's shaders into its program and finds the "intensity" uniform. */
    protected void onInit() {
        programId = loadProgram(vertexShader, fragmentShader);
        // When the shader has no intensity uniform, or linking failed and programId is 0, GL
        // returns -1. GL ignores later glUniform calls at -1.
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
    }

    /** Runs once the program is linked: filters upload their first uniform values here. */
    protected void onInitialized() {
    }

    /** The GL context goes away: filters free their own textures here. */
    public void onDestroy() {
    }

    public int getProgram() {
        return programId;
    }

    protected void onDrawArraysBefore() {
        // Runs and removes queued work in the order it was added. Work queued during a run is
        // picked up in the same loop, since the lock is reentrant.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void onDrawArraysAfter() {
    }

    /** Queues GL work (a uniform upload, a texture load) for the renderer's next draw. */
    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void setFloat(final int location, final float value) {
        // location and value are captured now; the upload happens only when the GL thread next
        // drains the queue.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] values) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // FloatBuffer.wrap does not copy, so changes made to values before the next draw
                // are what gets uploaded.
                GLES20.glUniform3fv(location, 1, java.nio.FloatBuffer.wrap(values));
            }
        });
    }

    protected void setFloatVec4(final int location, final float[] values) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, java.nio.FloatBuffer.wrap(values));
            }
        });
    }

    private static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        int fragment = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        // A failed compile yields 0 here, the same result as a failed link, which callers see as
        // no program.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders are flagged for deletion once linked; GL frees them when the program itself
        // is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return status[0] == 0 ? 0 : program;
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * The size, in pixels, of the surface the filter draws on. Filters whose parameters are in
     * screen pixels (a drag distance) convert them with it.
     */
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Runs the fragment shader's operation over ARGB pixels, row by row, in place.
     */
    public void applyPixels(int[] pixels, int width, int height) {
    }

    /**
     * A filtered copy of the bitmap (ARGB_8888), computed with {@link #applyPixels}.
     */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // One int per pixel: a 1000 x 1000 bitmap needs a 4 MB array, plus as much again for the
        // result bitmap.
        int[] pixels = new int[width * height];
        // getPixels converts any source config to ARGB ints, so applyPixels always sees 0xAARRGGBB
        // values.
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        applyPixels(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
