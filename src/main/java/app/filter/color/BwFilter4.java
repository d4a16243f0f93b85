/*
 * Defines the filter named "BW4" as a PanelListener built from ResIdsTertiary.bw4_filter plus the
 * caller's context and resId.
 */
package app.filter.color;

import android.content.Context;

import app.resid.ResIdsTertiary;
import app.media.gpu.render.image.base.PanelListener;

public class BwFilter4 extends PanelListener
{
  public BwFilter4(final Context context, final int resId)
  {
    super(ResIdsTertiary.bw4_filter, context, resId);
  }
  @Override
  public String getName()
  {
    return "BW4";
  }
}
