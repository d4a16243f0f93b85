/*
 * Inkwell tone-mapping filter that needs a second texture next to the picture. onInit looks up the
 * sampler location. onInitialized queues loading of the inkwell texture through runOnDraw.
 * onDrawArraysBefore binds it on unit 3 for each draw, onDrawArraysAfter unbinds it, and onDestroy
 * deletes it; -1 in textureIds marks "no texture" throughout. applyPixels is the CPU version: it
 * decodes the same resource as a bitmap lookup table.
 */
package app.filter.color;

import android.content.Context;
import android.opengl.GLES20;

import java.util.Arrays;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.base.Filter;
import app.media.gpu.render.image.util.ResourceLoader;
import android.graphics.Bitmap;
import app.media.gpu.render.image.util.ShaderMath;

public class InkwellFilter extends Filter
{
  private final Context context;
  /**
   * Holds one GL texture name per extra sampler. The draw hooks stop at the first -1, so nothing
   * is bound until loading has run.
   */
  private int[] textureIds = {-1};
  /**
   * Parallel to textureIds: slot i holds the location of the sampler inputImageTexture(2+i).
   */
  private int[] textureLocations = {-1};

  public InkwellFilter(final Context context, final int intensity)
  {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        ResourceLoader.readShader(context, ResIdsTertiary.inkwell_fsh));
    this.context = context;
    this.intensity = intensity;
  }
  @Override
  public String getName()
  {
    return "Inkwell";
  }
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    GLES20.glDeleteTextures(1, textureIds, 0);
    // Resetting the slot to -1 keeps the draw hooks from binding a deleted name.
    Arrays.fill(textureIds, -1);
  }
  @Override
  protected void onDrawArraysBefore()
  {
    super.onDrawArraysBefore();
    // extra textures occupy the units from GL_TEXTURE3 on
    for (int i = 0; i < textureIds.length && textureIds[i] != -1; i++)
    {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
      // The sampler uniform takes the unit index, not the texture name, so slot 0 gets 3.
      GLES20.glUniform1i(textureLocations[i], 3 + i);
    }
  }
  @Override
  protected void onDrawArraysAfter()
  {
    for (int i = 0; i < textureIds.length && textureIds[i] != -1; i++)
    {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
      // Unit 0 is left active after the unbind.
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
  }
  @Override
  protected void onInit()
  {
    super.onInit();
    for (int i = 0; i < textureLocations.length; i++)
    {
      // With one slot, only "inputImageTexture2" is looked up.
      textureLocations[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (2 + i));
    }
  }
  @Override
  protected void onInitialized()
  {
    setIntensity(progress);
    // Loading is deferred through runOnDraw rather than done here. Until the runnable runs,
    // textureIds[0] stays -1.
    runOnDraw(new Runnable()
    {
      @Override
      public void run()
      {
        textureIds[0] = ResourceLoader.loadTexture(context, ResIdsTertiary.inkwell_texture);
      }
    });
  }
  @Override
  public void setIntensity(final int intensity)
  {
    super.setIntensity(intensity);
    setFloat(intensityLocation, intensity / 100.0F);
  }
  /**
   * The shader's operation in Java: the luminance read through the inkwell tone map, mixed over
   * the picture by the intensity the shader gets.
   */
  @Override
  public void applyPixels(final int[] pixels, final int width, final int height)
  {
    // Decodes the resource on every call. If decoding yields null, the pixels are left as they
    // were.
    final Bitmap map = ResourceLoader.decodeBitmap(context, ResIdsTertiary.inkwell_texture);
    if (map == null)
    {
      return;
    }
    final int[] tones = new int[map.getWidth()];
    // Reads only the first row, one tone per column of the map.
    map.getPixels(tones, 0, tones.length, 0, 0, tones.length, 1);
    final float amount = progress / 100.0F;
    for (int i = 0; i < pixels.length; i++)
    {
      final int p = pixels[i];
      final float r = ShaderMath.red(p);
      final float g = ShaderMath.green(p);
      final float b = ShaderMath.blue(p);
      final float luminance = 0.3F * r + 0.6F * g + 0.1F * b;
      // The luminance serves as the horizontal coordinate into the one-row map, with v = 0.5 at
      // its middle. The red channel of the sampled tone then becomes the grey for all three
      // channels.
      final float ink = ShaderMath.red(ShaderMath.sample(tones, tones.length, 1, luminance, 0.5F));
      pixels[i] = ShaderMath.pack(p, ShaderMath.mix(r, ink, amount), ShaderMath.mix(g, ink, amount),
          ShaderMath.mix(b, ink, amount));
    }
  }
}
