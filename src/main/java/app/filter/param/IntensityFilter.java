package app.filter.param;

import app.media.gpu.render.image.base.Filter;

/**
 * Base for filters that turn a progress value into one shader parameter, starting from a default.
 */
public abstract class IntensityFilter extends Filter
{
  public IntensityFilter(final String vsh, final String fsh)
  {
    super(vsh, fsh);
  }

  public abstract int getDefaultIntensity();

  // recomputes the shader parameter from the progress and uploads it
  public abstract void updateIntensity(final int progress);

  /**
   * The intensity of these filters is their one shader parameter: setting it recomputes and
   * uploads that parameter.
   */
  @Override
  public void setIntensity(final int intensity)
  {
    super.setIntensity(intensity);
    updateIntensity(intensity);
  }
}
