/*
 * Ghosting filter. applyIntensity maps progress to time, which updateIntensity and
 * onOutputSizeChanged upload to the "time" uniform found in onInit. applyPixels overlays an
 * enlarged copy of the picture on itself, with both the zoom and the overlay weight growing with
 * time, and blends all four channels, alpha included, on ARGB ints.
 */
package app.filter.param;

import android.content.Context;
import android.opengl.GLES20;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

public class SoulFilter extends IntensityFilter
{
  private float time;
  private int timeLocation;

  public SoulFilter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.soul_fsh));
    this.intensity = intensity;
    applyIntensity(getDefaultIntensity());
  }
  @Override
  public int getDefaultIntensity()
  {
    return 30;
  }
  @Override
  public void updateIntensity(final int progress)
  {
    applyIntensity(progress);
    setFloat(timeLocation, time);
  }
  public void applyIntensity(final int progress)
  {
    // Progress 30 gives 0.3 and 100 gives 1.0.
    time = progress / 100.0F * 1.0F;
  }
  @Override
  public String getName()
  {
    return "Soul";
  }
  @Override
  public void onInit()
  {
    super.onInit();
    timeLocation = GLES20.glGetUniformLocation(programId, "time");
  }
  @Override
  public void onOutputSizeChanged(final int width, final int height)
  {
    super.onOutputSizeChanged(width, height);
    setFloat(timeLocation, time);
  }
  /**
   * The shader's operation in Java: a ghost zoomed in by 1 + 0.8 time laid over the picture at 0.4 time opacity.
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    // The ghost must be sampled from the picture before it is overwritten.
    final int[] source = pixels.clone();
    // With time 0.3, the ghost weight is 0.12 and the zoom is 1.24.
    final float amount = 0.4F * time;
    final float scale = 1.0F + 0.8F * time;
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        final int p = source[y * width + x];
        // Sample points move toward the centre by 1 / scale, enlarging the ghost about the middle.
        final float u = 0.5F + ((x + 0.5F) / width - 0.5F) / scale;
        final float v = 0.5F + ((y + 0.5F) / height - 0.5F) / scale;
        final int ghost = ShaderMath.sample(source, width, height, u, v);
        // The unsigned shift keeps alpha in 0–255 instead of letting the sign bit make it
        // negative. The blended value is rounded back to an int byte.
        final int alpha = Math.round(ShaderMath.mix((p >>> 24) / 255.0F, (ghost >>> 24) / 255.0F, amount) * 255.0F);
        // The blended alpha goes in the top byte as pack's first argument, where the other filters
        // pass the source pixel.
        pixels[y * width + x] = ShaderMath.pack(alpha << 24, ShaderMath.mix(ShaderMath.red(p), ShaderMath.red(ghost), amount),
            ShaderMath.mix(ShaderMath.green(p), ShaderMath.green(ghost), amount),
            ShaderMath.mix(ShaderMath.blue(p), ShaderMath.blue(ghost), amount));
      }
    }
  }
}
