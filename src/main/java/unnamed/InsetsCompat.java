/*
 * Wraps platform WindowInsets in an InsetsState for reading by type mask.
 */
package unnamed;

import android.view.WindowInsets;

public final class InsetsCompat {
  public final InsetsState state;

  public InsetsCompat(WindowInsets insets) {
    this.state = new InsetsState(insets);
  }
}
