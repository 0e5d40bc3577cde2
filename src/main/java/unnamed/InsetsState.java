/*
 * Reads only the top and bottom of the insets for a WindowInsets type mask, dropping left and
 * right.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class InsetsState {
  private final WindowInsets insets;

  public InsetsState(WindowInsets insets) {
    this.insets = insets;
  }

  public final Inset get(int typeMask) {
    Insets sides = insets.getInsets(typeMask);
    return new Inset(sides.top, sides.bottom);
  }
}
