/*
 * Dot-screen filter with round dots on a pixel grid. ratio, the cell side in pixels, comes from
 * applyIntensity and goes to the "ratio" uniform in updateIntensity and onOutputSizeChanged.
 * onOutputSizeChanged also sends the output size as iResolution. applyPixels reproduces the dots
 * on ARGB ints using a copy of the picture.
 */
package app.filter.param;

import android.content.Context;
import android.opengl.GLES20;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

public class Pixel4Filter extends IntensityFilter
{
  private float ratio;
  private int resolutionLocation;
  private int ratioLocation;

  public Pixel4Filter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.pixel4_fsh));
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
    // Progress 30 gives cells 31 pixels wide; 0 gives 1.
    ratio = progress / 100.0F * 100.0F + 1.0F;
  }
  @Override
  public String getName()
  {
    return "Pixel4";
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
    setFloatVec3(resolutionLocation, new float[]{width, height, 1.0F});
    setFloat(ratioLocation, ratio);
  }
  /**
   * The shader's operation in Java: round dots on black, one per cell ratio pixels wide, each the colour at its cell's centre (the picture's size stands for iResolution).
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    final int[] source = pixels.clone();
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        final float fx = x + 0.5F;
        final float fy = y + 0.5F;
        // The same cell-centre snap as the mosaic: with ratio 31, every pixel in the first cell
        // maps to 15.5.
        final float cx = ((float) Math.floor(fx / ratio) + 0.5F) * ratio;
        final float cy = ((float) Math.floor(fy / ratio) + 0.5F) * ratio;
        final int p = ShaderMath.sample(source, width, height, cx / width, cy / height);
        // The dot is the circle inscribed in the cell, of radius ratio / 2. With ratio 31, pixel
        // (0,0) has its centre 21.2 from (15.5, 15.5), beyond 15.5, so that corner is outside.
        final boolean inside = Math.hypot(fx - cx, fy - cy) <= ratio * 0.5F;
        // Outside the dot only the alpha byte survives, so RGB is 0.
        pixels[y * width + x] = inside ? p : p & 0xff000000;
      }
    }
  }
}
