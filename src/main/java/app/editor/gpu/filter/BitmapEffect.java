/*
 * Overlays a stored bitmap on a picture in two ways: on the GPU through the two-texture shader
 * pair given to Filter, and on the CPU in applyPixels. Both stretch the overlay over the whole
 * picture and mix each channel towards it by the overlay's alpha, keeping the picture's own alpha.
 * setBitmap hands the bitmap in, and applyPixels uses it until recycleBitmap frees it. Without a
 * usable bitmap the CPU path leaves the pixels untouched.
 */
package app.editor.gpu.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.media.gpu.render.image.base.Filter;

/**
 * Lays a second picture (a frame with transparent middle) over the picture, stretched to its
 * size, blending by the overlay's alpha.
 */
public class BitmapEffect extends Filter {

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "}";

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a), base.a);\n"
            + "}";

    /**
     * Held by reference, so recycleBitmap recycles this same object and the caller's bitmap goes
     * with it.
     */
    private Bitmap bitmap;

    public BitmapEffect() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        // With no overlay, or a recycled one, the picture stays as it is.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Scales the overlay to exactly width by height with bilinear filtering, then reads it
        // back as one ARGB int per pixel, in the same row order that pixels is expected to have.
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(overlay).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] top = new int[width * height];
        overlay.getPixels(top, 0, width, 0, 0, width, height);
        overlay.recycle();
        for (int i = 0; i < pixels.length; i++) {
            int o = top[i];
            int a = o >>> 24;
            // A fully transparent overlay pixel leaves the picture pixel exactly as it was.
            if (a == 0) {
                continue;
            }
            int p = pixels[i];
            // The integer blend truncates: overlay red 200 at alpha 128 over red 100 gives
            // (200*128 + 100*127) / 255 = 150, and at alpha 255 the overlay colour comes through
            // unchanged.
            int r = (((o >> 16) & 0xff) * a + ((p >> 16) & 0xff) * (255 - a)) / 255;
            int g = (((o >> 8) & 0xff) * a + ((p >> 8) & 0xff) * (255 - a)) / 255;
            int b = ((o & 0xff) * a + (p & 0xff) * (255 - a)) / 255;
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }
}
