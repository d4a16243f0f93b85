/*
 * Swirl filter measured in texture coordinates and degrees. applyIntensity maps progress to swirl,
 * updateIntensity uploads it to the "ratio" uniform, and onOutputSizeChanged re-sends it. The
 * location comes from onInit, so onInit must run first. applyPixels repeats the whirl on ARGB ints
 * from a copy.
 */
package app.filter.param;

import android.content.Context;
import android.opengl.GLES20;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

public class Swirl2Filter extends IntensityFilter
{
  private float swirl;
  private int ratioLocation;

  public Swirl2Filter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.swirl2_fsh));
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
    setFloat(ratioLocation, swirl);
  }
  public void applyIntensity(final int progress)
  {
    // Progress 50 is the rest point: 30 gives -144 degrees, 100 gives 360 and 0 gives -360.
    swirl = (progress - 50) / 50.0F * 360.0F;
  }
  @Override
  public String getName()
  {
    return "Swirl2";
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
    setFloat(ratioLocation, swirl);
  }
  /**
   * The shader's operation in Java: a whirl round the centre within half the picture (texture coordinates), by swirl degrees.
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    // Samples must come from the picture as it was before rotation.
    final int[] source = pixels.clone();
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        float dx = (x + 0.5F) / width - 0.5F;
        // Offsets are in texture units, so the 0.5 radius covers an ellipse on a non-square
        // picture.
        float dy = (y + 0.5F) / height - 0.5F;
        final float dist = (float) Math.hypot(dx, dy);
        if (dist < 0.5F)
        {
          final float percent = (0.5F - dist) / 0.5F;
          // The angle falls off with the square of percent. At distance 0.25, percent is 0.5, so
          // -144 degrees becomes -36 degrees.
          final double theta = Math.toRadians(swirl) * percent * percent;
          final float s = (float) Math.sin(theta);
          final float c = (float) Math.cos(theta);
          final float rx = dx * c - dy * s;
          dy = dx * s + dy * c;
          dx = rx;
        }
        // The rotated offset is added back to the centre at 0.5, 0.5 before sampling.
        pixels[y * width + x] = ShaderMath.sample(source, width, height, 0.5F + dx, 0.5F + dy);
      }
    }
  }
}
