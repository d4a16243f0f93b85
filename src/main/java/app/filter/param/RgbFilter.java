/*
 * Three-way channel-shift filter. applyIntensity turns the 0–100 progress into ratio, a fraction
 * of the picture size. updateIntensity, reached through setIntensity, uploads ratio to the "ratio"
 * uniform, and onOutputSizeChanged re-sends it. onInit must run first so that the location is
 * valid. The constructor computes ratio from the default of 30. applyPixels shifts each colour
 * channel on ARGB ints.
 */
package app.filter.param;

import android.content.Context;
import android.opengl.GLES20;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

public class RgbFilter extends IntensityFilter
{
  private float ratio;
  private int ratioLocation;

  public RgbFilter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.rgb_fsh));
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
    setFloat(ratioLocation, ratio);
  }
  public void applyIntensity(final int progress)
  {
    // Progress 30 gives 0.03 and 100 gives 0.1, a third of the range used by the two-channel
    // shifts.
    ratio = progress / 100.0F * 0.1F;
  }
  @Override
  public String getName()
  {
    return "RGB";
  }
  @Override
  public void onInit()
  {
    super.onInit();
    ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
  }
  @Override
  public void onOutputSizeChanged(final int width, final int height)
  {
    super.onOutputSizeChanged(width, height);
    setFloat(ratioLocation, ratio);
  }
  /**
   * The shader's operation in Java: red moved right, green moved left and blue moved down, by the ratio the shader gets.
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    // A copy, so every offset read sees the unshifted picture.
    final int[] source = pixels.clone();
    for (int y = 0; y < height; y++)
    {
      final float v = (y + 0.5F) / height;
      for (int x = 0; x < width; x++)
      {
        final float u = (x + 0.5F) / width;
        final int p = source[y * width + x];
        // Red is read from u - ratio and green from u + ratio along the row. Blue is read from v -
        // ratio along the column, the same ratio of the height rather than the width.
        pixels[y * width + x] = ShaderMath.pack(p, ShaderMath.red(ShaderMath.sample(source, width, height, u - ratio, v)), ShaderMath.green(ShaderMath.sample(source, width, height, u + ratio, v)), ShaderMath.blue(ShaderMath.sample(source, width, height, u, v - ratio)));
      }
    }
  }
}
