/*
 * Tells whether the resources' configuration is in night mode by masking uiMode down to its night
 * bits.
 */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

public enum NightMode {
  SYSTEM;

  public final boolean isNight(Resources resources) {
    int uiMode = resources.getConfiguration().uiMode;
    return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
  }
}
