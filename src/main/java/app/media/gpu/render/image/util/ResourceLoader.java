/*
 * Turns raw resources into the forms the filters consume: shader source strings, unscaled ARGB
 * bitmaps and GL texture ids. The texture path builds on the bitmap path. Failures differ by kind:
 * a shader read error throws, while a picture that can't be read becomes null and then texture id
 * -1.
 */
package app.media.gpu.render.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads what the GPU filters keep in raw resources: their fragment shaders (GLSL text) and their
 * extra textures (lookup tables, tone maps).
 */
public final class ResourceLoader {

    private ResourceLoader() {
    }

    /** The text of a raw resource, read as UTF-8. */
    public static String readShader(Context context, int rawRes) {
        // try-with-resources closes the stream on both the normal and the failing path.
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Unchecked, so a shader that can't be read fails at load time instead of returning
            // partial text.
            throw new IllegalStateException("Cannot read shader resource " + rawRes, e);
        }
    }

    /** A raw picture resource decoded at its own size (no density scaling), ARGB_8888. */
    public static Bitmap decodeBitmap(Context context, int rawRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the pixel grid exactly as stored, which the 512 x 512 lookup tables
        // rely on.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            // Returns null when the stream is not a picture the decoder can read.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Uploads a raw picture resource as a GL texture (linear filtering, clamped at the edges) on
     * the current GL thread; returns the texture id, or -1 when the picture cannot be read.
     */
    public static int loadTexture(Context context, int rawRes) {
        return loadTexture(decodeBitmap(context, rawRes));
    }

    /**
     * Uploads a picture (a lookup table read from a file) as a GL texture the same way, and
     * recycles it; returns -1 for no picture.
     */
    public static int loadTexture(Bitmap bitmap) {
        if (bitmap == null) {
            return -1;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // OpenGL ES 2.0 requires clamping and a non-mipmap min filter for textures whose sides are
        // not powers of two.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The bitmap is recycled after the upload, so callers must not use it again.
        bitmap.recycle();
        return textures[0];
    }
}
