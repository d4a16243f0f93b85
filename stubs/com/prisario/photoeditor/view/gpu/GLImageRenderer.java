/*
 * Stand-in for the phone's OpenGL ES renderer behind the editor's GPUImageView (a GLSurfaceView
 * that uploads the picture as a texture and draws it through the filter's shader program).
 * Robolectric has no GL, so this draws the picture through the filter's Java pixel operation
 * (Filter.apply) instead of its shader; everything else about the view is the app's own code.
 */
package com.prisario.photoeditor.view.gpu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.media.gpu.render.image.base.Filter;

public class GLImageRenderer {

    private Bitmap image;
    private Filter filter;
    private int backgroundColor = Color.BLACK;
    private int outputWidth;
    private int outputHeight;
    private Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public synchronized void setImage(Bitmap image) {
        this.image = image;
        frame = null;
    }

    public synchronized void setFilter(Filter filter) {
        this.filter = filter;
        if (filter != null) {
            filter.onOutputSizeChanged(outputWidth, outputHeight);
        }
        frame = null;
    }

    /** The clear colour, each channel 0..1 as glClearColor takes it. */
    public synchronized void setBackgroundColor(float red, float green, float blue) {
        backgroundColor = Color.rgb(Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    public synchronized void onSurfaceChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    /** The next frame is drawn anew (parameters of the filter changed). */
    public synchronized void requestRender() {
        frame = null;
    }

    /** Draws the picture through the filter at the picture's own size. */
    public synchronized Bitmap renderBitmap(Bitmap source, Filter with) {
        if (source == null) {
            return null;
        }
        if (with == null) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        return with.apply(source);
    }

    /** The current picture drawn through the current filter, at the picture's size. */
    public synchronized Bitmap captureBitmap() {
        return renderBitmap(image, filter);
    }

    /** Draws the frame the surface shows: the clear colour, then the filtered picture fitted in. */
    public synchronized void drawFrame(Canvas canvas, int width, int height) {
        canvas.drawColor(backgroundColor);
        if (image == null) {
            return;
        }
        if (frame == null) {
            frame = captureBitmap();
        }
        float scale = Math.min(width / (float) frame.getWidth(), height / (float) frame.getHeight());
        float w = frame.getWidth() * scale;
        float h = frame.getHeight() * scale;
        RectF dst = new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f);
        canvas.drawBitmap(frame, null, dst, paint);
    }
}
