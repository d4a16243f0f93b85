/*
 * Defines the filter named "Steel" as a PanelListener built from ResIdsTertiary.steel_filter, the
 * caller's context and resId.
 */
package app.filter.color;

import android.content.Context;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.base.PanelListener;

public class SteelFilter extends PanelListener
{
  public SteelFilter(final Context context, final int resId)
  {
    super(ResIdsTertiary.steel_filter, context, resId);
  }
  @Override
  public String getName()
  {
    return "Steel";
  }
}
