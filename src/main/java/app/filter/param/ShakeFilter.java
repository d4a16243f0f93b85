/*
 * Zoom-and-split filter. applyIntensity maps progress to time, which updateIntensity and
 * onOutputSizeChanged upload to the uniform named "Time" after onInit has found it. applyPixels
 * enlarges the picture about its centre and offsets red and blue diagonally by amounts derived
 * from time, working on ARGB ints from a copy.
 */
package app.filter.param;

import android.content.Context;
import android.opengl.GLES20;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

public class ShakeFilter extends IntensityFilter
{
  private float time;
  private int timeLocation;

  public ShakeFilter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.shake_fsh));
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
    // Progress 30 gives 0.297 and 100 gives 0.99.
    time = progress / 100.0F * 0.99F;
  }
  @Override
  public String getName()
  {
    return "Shake";
  }
  @Override
  public void onInit()
  {
    super.onInit();
    timeLocation = GLES20.glGetUniformLocation(programId, "Time");
  }
  @Override
  public void onOutputSizeChanged(final int width, final int height)
  {
    super.onOutputSizeChanged(width, height);
    setFloat(timeLocation, time);
  }
  /**
   * The shader's operation in Java: the picture zoomed in by a tenth of time, red moved down-right and blue up-left by 0.02 of time.
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    // The zoomed and offset samples must come from the unmodified picture.
    final int[] source = pixels.clone();
    // With time 0.297, scale is 1.0297 and offset 0.00594.
    final float scale = 1.0F + 0.1F * time;
    final float offset = 0.02F * time;
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        // Dividing the distance from the centre by scale pulls sample points toward the middle,
        // which enlarges the picture. With scale 1.0297, the left edge u = 0 samples at about
        // 0.0144.
        final float u = 0.5F + ((x + 0.5F) / width - 0.5F) / scale;
        final float v = 0.5F + ((y + 0.5F) / height - 0.5F) / scale;
        final int p = ShaderMath.sample(source, width, height, u, v);
        // Red comes from up-left of the zoomed point, so it appears moved down-right. Blue comes
        // from the opposite side.
        final int red = ShaderMath.sample(source, width, height, u - offset, v - offset);
        final int blue = ShaderMath.sample(source, width, height, u + offset, v + offset);
        pixels[y * width + x] = ShaderMath.pack(p, ShaderMath.red(red), ShaderMath.green(p), ShaderMath.blue(blue));
      }
    }
  }
}
