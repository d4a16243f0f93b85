/*
 * Wraps a GLImageRenderer in a FrameLayout. Picture and filter changes go through the GPUImage,
 * which is built over this same renderer, and each change asks for a redraw. The layout size
 * reaches the renderer through onSizeChanged, and every onDraw hands the renderer the view's
 * canvas and size.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisario.photoeditor.view.gpu.GLImageRenderer;

import app.media.gpu.render.image.base.Filter;

/**
 * Shows a picture drawn through a GPU filter. With a ratio set, the view measures itself to that
 * width:height inside the space it gets, so the picture fills it.
 */
public class GPUImageView extends FrameLayout {

    private final GLImageRenderer renderer = new GLImageRenderer();
    private final GPUImage gpuImage = new GPUImage(renderer);
    private float ratio;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this call the renderer would never get a
        // chance to draw.
        setWillNotDraw(false);
    }

    /** The clear colour around the picture, each channel 0..1. */
    public void setBackgroundColor(float red, float green, float blue) {
        renderer.setBackgroundColor(red, green, blue);
        invalidate();
    }

    /** Width over height of the view; 0 keeps the laid-out size. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    public void setFilter(Filter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    /** Draws the next frame with the filter's current parameters. */
    public void requestRender() {
        renderer.requestRender();
        // Invalidating is what brings onDraw, where the renderer actually draws.
        invalidate();
    }

    public GLImageRenderer getRenderer() {
        return renderer;
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Fits the largest box of the ratio into the given size. At 1080x1200 with ratio 1.5
            // the width fits (1080/1.5 = 720 ≤ 1200), giving 1080x720. With ratio 0.5 it does not
            // (2160 > 1200), so the width shrinks to 1200*0.5 = 600.
            if (width / ratio <= height) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.onSurfaceChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.drawFrame(canvas, getWidth(), getHeight());
    }
}
