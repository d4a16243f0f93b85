package app.core.editor.model.filter;

import android.opengl.GLES20;

import app.media.gpu.render.image.base.Filter;

/**
 * Colour temperature (warmth), set by a slider from 0 to 100: at the default 50 the picture is
 * unchanged, above it red rises and blue falls (warmer), below it the other way (cooler), by up to
 * 20% each at the ends.
 */
public class ColorEffect extends Filter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float amount;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp(color.rgb * vec3(1.0 + 0.2 * amount, 1.0, 1.0 - 0.2 * amount), 0.0, 1.0), color.a);\n"
            + "}";

    private int progress = 50;
    /** The shader's "amount" uniform: (progress - 50) / 50, from -1 to 1. */
    private int amountLocation = -1;

    public ColorEffect() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        setFloat(amountLocation, (progress - 50) / 50f);
    }

    @Override
    protected void onInit() {
        super.onInit();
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
        if (isDefault()) {
            return;
        }
        float amount = (progress - 50) / 50f;
        float redScale = 1 + 0.2f * amount;
        float blueScale = 1 - 0.2f * amount;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = Math.min(255, Math.round(((p >> 16) & 0xff) * redScale));
            int b = Math.min(255, Math.round((p & 0xff) * blueScale));
            pixels[i] = (p & 0xff00ff00) | (r << 16) | b;
        }
    }
}
