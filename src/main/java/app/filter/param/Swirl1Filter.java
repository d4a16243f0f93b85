/*
 * Swirl filter centred on the picture, with the angle in radians. applyIntensity maps progress to
 * swirl, and updateIntensity uploads it to the "ratio" uniform. onOutputSizeChanged sends
 * iResolution and iMouse, the centre in pixels, and swirl again. All three locations come from
 * onInit, which must run first. applyPixels repeats the whirl on ARGB ints from a copy.
 */
package app.filter.param;

import android.content.Context;
import android.opengl.GLES20;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

public class Swirl1Filter extends IntensityFilter
{
  private float swirl;
  private int resolutionLocation;
  private int mouseLocation;
  private int ratioLocation;

  public Swirl1Filter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.swirl1_fsh));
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
    // Progress 50 is the rest point: 0 gives -4, 30 gives -1.6 and 100 gives 4. The sign sets the
    // direction of turn.
    swirl = (progress - 50) / 50.0F * 4.0F;
  }
  @Override
  public String getName()
  {
    return "Swirl1";
  }
  @Override
  public void onInit()
  {
    super.onInit();
    resolutionLocation = GLES20.glGetUniformLocation(programId, "iResolution");
    mouseLocation = GLES20.glGetUniformLocation(programId, "iMouse");
    ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
  }
  @Override
  public void onOutputSizeChanged(final int width, final int height)
  {
    super.onOutputSizeChanged(width, height);
    // Width, height and 1 as a vec3.
    setFloatVec3(resolutionLocation, new float[]{width, height, 1});
    // swirl centred in the middle of the output
    setFloatVec4(mouseLocation, new float[]{width / 2.0F, height / 2.0F, 1, 1});
    setFloat(ratioLocation, swirl);
  }
  /**
   * The shader's operation in Java: a whirl round the middle (iMouse) within half the shorter side, by swirl radians (the picture's size stands for iResolution).
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    // Rotated positions sample the copy, so pixels already rewritten are never read back.
    final int[] source = pixels.clone();
    final float centerX = width / 2.0F;
    final float centerY = height / 2.0F;
    // On a 200×100 picture the radius is 50 pixels.
    final float radius = 0.5F * Math.min(width, height);
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        float dx = x + 0.5F - centerX;
        float dy = y + 0.5F - centerY;
        final float dist = (float) Math.hypot(dx, dy);
        // Pixels at or beyond the radius keep their offset and so sample themselves.
        if (dist < radius)
        {
          // percent is 1 at the centre and falls to 0 at the edge.
          final float percent = (radius - dist) / radius;
          // The turn falls off with the square of percent. At distance 25 of radius 50, percent is
          // 0.5 and theta = 0.25 × swirl, which is -0.4 radians at swirl -1.6.
          final double theta = percent * percent * swirl;
          final float s = (float) Math.sin(theta);
          final float c = (float) Math.cos(theta);
          final float rx = dx * c - dy * s;
          dy = dx * s + dy * c;
          // A standard 2D rotation of the offset by theta.
          dx = rx;
        }
        pixels[y * width + x] = ShaderMath.sample(source, width, height, (centerX + dx) / width, (centerY + dy) / height);
      }
    }
  }
}
