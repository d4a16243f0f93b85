/*
 * Mosaic filter with square cells measured in pixels. ratio, the cell side, comes from
 * applyIntensity and is uploaded to the "ratio" uniform by updateIntensity and by
 * onOutputSizeChanged. onOutputSizeChanged also sends the output size as the vec3 iResolution.
 * applyPixels rebuilds the mosaic from a copy of the ARGB array.
 */
package app.filter.param;

import android.content.Context;
import android.opengl.GLES20;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

public class Pixel1Filter extends IntensityFilter
{
  private float ratio;
  private int resolutionLocation;
  private int ratioLocation;

  public Pixel1Filter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.pixel1_fsh));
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
    // The cell side in pixels is progress + 1: 30 gives 31, and 0 gives 1, where every pixel is
    // its own cell.
    ratio = progress / 100.0F * 100.0F + 1.0F;
  }
  @Override
  public String getName()
  {
    return "Pixel1";
  }
  @Override
  public void onInit()
  {
    super.onInit();
    resolutionLocation = GLES20.glGetUniformLocation(programId, "iResolution");
    ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
  }
  @Override
  public void onOutputSizeChanged(final int width, final int height)
  {
    super.onOutputSizeChanged(width, height);
    // Width and height, with 1 as the third component.
    setFloatVec3(resolutionLocation, new float[]{width, height, 1.0F});
    setFloat(ratioLocation, ratio);
  }
  /**
   * The shader's operation in Java: square cells ratio pixels wide, each the colour at its centre (the picture's size stands for iResolution).
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    // A copy, so cells sample the unmodified picture.
    final int[] source = pixels.clone();
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        // Cell centre in pixels. With ratio 31, x = 40 gives floor(40.5 / 31) = 1, so the centre
        // is 1.5 × 31 = 46.5.
        final float cx = ((float) Math.floor((x + 0.5F) / ratio) + 0.5F) * ratio;
        final float cy = ((float) Math.floor((y + 0.5F) / ratio) + 0.5F) * ratio;
        // Dividing by the size turns the pixel centre into texture coordinates for sampling.
        pixels[y * width + x] = ShaderMath.sample(source, width, height, cx / width, cy / height);
      }
    }
  }
}
