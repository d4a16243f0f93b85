/*
 * High-contrast greyscale filter. The bw1 fragment shader draws on the GPU with the intensity
 * uploaded as a 0–1 float, while applyPixels repeats the operation on ARGB ints in place.
 * onInitialized sends progress through setIntensity, so the uniform is set before drawing.
 */
package app.filter.color;

import android.content.Context;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.base.Filter;
import app.media.gpu.render.image.util.ResourceLoader;
import app.media.gpu.render.image.util.ShaderMath;

public class BwFilter1 extends Filter
{
  public BwFilter1(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.bw1_fsh));
    this.intensity = intensity;
  }
  @Override
  public String getName()
  {
    return "BW1";
  }
  @Override
  protected void onInitialized()
  {
    setIntensity(progress);
  }
  @Override
  public void setIntensity(final int intensity)
  {
    super.setIntensity(intensity);
    // Divides by 100: intensity 40 uploads 0.4.
    setFloat(intensityLocation, intensity / 100.0F);
  }
  /**
   * The shader's operation in Java: high-contrast black and white, mixed over the picture by the
   * intensity the shader gets.
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    // Progress 100 gives an amount of 1.0, the full effect; 0 gives 0.
    final float amount = progress / 100.0F;
    for (int i = 0; i < pixels.length; i++)
    {
      final int p = pixels[i];
      final float r = ShaderMath.red(p);
      final float g = ShaderMath.green(p);
      final float b = ShaderMath.blue(p);
      // The weighted grey, with weights summing to 1, is shaped by ShaderMath.smoothStep with
      // edges 0.15 and 0.85 before it stands in for all three channels.
      final float luminance = ShaderMath.smoothStep(0.15F, 0.85F, 0.299F * r + 0.587F * g + 0.114F * b);
      pixels[i] = ShaderMath.pack(p, ShaderMath.mix(r, luminance, amount), ShaderMath.mix(g, luminance, amount),
          ShaderMath.mix(b, luminance, amount));
    }
  }
}
