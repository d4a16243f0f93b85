package app.filter.color;

import android.content.Context;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.base.Filter;
import app.media.gpu.render.image.util.ResourceLoader;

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
    // Routes the inherited progress value through setIntensity so the uniform is set once
    // initialization has run.
    setIntensity(progress);
  }
  @Override
  public void setIntensity(final int intensity)
  {
    super.setIntensity(intensity);
    // The shader gets the value scaled by 1/100, so an intensity of 75 arrives as 0.75.
    setFloat(intensityLocation, intensity / 100.0F);
  }
}
