package app.filter.param;

import android.content.Context;
import android.opengl.GLES20;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.util.ResourceLoader;

public class ShakeFilter extends IntensityFilter
{
  private float time;
  private int timeLocation;

  public ShakeFilter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.shake_fsh));
    this.intensity = intensity;
    // Only the default of 30 feeds time here, not the intensity argument; nothing is uploaded
    // until updateIntensity or onOutputSizeChanged.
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
    // Progress 0..100 maps to 0..0.99; the default 30 gives 0.297.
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
    // Uniform names are case-sensitive and this shader's is "Time"; an unmatched name yields -1
    // and uploads to it are ignored.
    timeLocation = GLES20.glGetUniformLocation(programId, "Time");
  }
  @Override
  public void onOutputSizeChanged(final int width, final int height)
  {
    super.onOutputSizeChanged(width, height);
    setFloat(timeLocation, time);
  }
}
