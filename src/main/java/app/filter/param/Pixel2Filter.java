/*
 * Mosaic filter whose cells are a fraction of the texture size on each axis. applyIntensity maps
 * progress to ratio and also uploads it, updateIntensity uploads it as well, and
 * onOutputSizeChanged re-sends it after a resize. applyPixels rebuilds the mosaic on ARGB ints
 * from a copy.
 */
package app.filter.param;

import android.content.Context;
import android.opengl.GLES20;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

public class Pixel2Filter extends IntensityFilter
{
  private float ratio;
  private int ratioLocation;

  public Pixel2Filter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.pixel2_fsh));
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
    // Progress 30 gives 0.016 and 100 gives 0.051. The 0.001 floor keeps the divisions in
    // applyPixels away from zero.
    ratio = progress / 100.0F * 0.05F + 0.001F;
    setFloat(ratioLocation, ratio);
  }
  @Override
  public String getName()
  {
    return "Pixel2";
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
   * The shader's operation in Java: cells ratio of the width wide and of the height high, each the colour at its centre.
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    // Cells sample the copy, not the array being written.
    final int[] source = pixels.clone();
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        // With width 1000 and ratio 0.016, x = 40 gives u = 0.0405, cell 2, and centre 2.5 × 0.016
        // = 0.04. Cells are square only on square pictures.
        final float cu = ((float) Math.floor(((x + 0.5F) / width) / ratio) + 0.5F) * ratio;
        final float cv = ((float) Math.floor(((y + 0.5F) / height) / ratio) + 0.5F) * ratio;
        pixels[y * width + x] = ShaderMath.sample(source, width, height, cu, cv);
      }
    }
  }
}
