/*
 * Horizontal banding filter. applyIntensity maps progress to ratio, the band height as a fraction
 * of the picture. updateIntensity and onOutputSizeChanged upload it to the "ratio" uniform, which
 * needs the location from onInit. applyPixels builds the bands on ARGB ints from a copy.
 */
package app.filter.param;

import android.content.Context;
import android.opengl.GLES20;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

public class Pixel3Filter extends IntensityFilter
{
  private float ratio;
  private int ratioLocation;

  public Pixel3Filter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.pixel3_fsh));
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
    // Progress 30 gives 0.031 and 100 gives 0.101. The 0.001 floor keeps the division below away
    // from zero.
    ratio = progress / 100.0F * 0.1F + 0.001F;
  }
  @Override
  public String getName()
  {
    return "Pixel3";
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
   * The shader's operation in Java: bands ratio of the height high, each repeating the row at its middle.
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    // Rows are read from the copy, so an early band never feeds a later one.
    final int[] source = pixels.clone();
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        // With height 1000 and ratio 0.031, y = 40 gives v = 0.0405, band 1, and row 1.5 × 0.031 =
        // 0.0465. Only v is snapped; x keeps its own column.
        final float row = ((float) Math.floor(((y + 0.5F) / height) / ratio) + 0.5F) * ratio;
        pixels[y * width + x] = ShaderMath.sample(source, width, height, (x + 0.5F) / width, row);
      }
    }
  }
}
