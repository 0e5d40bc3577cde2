/*
 * Registers an InsetsApplier as a view's window-insets listener, replacing any earlier one.
 */
package unnamed;

import android.view.View;

public final class ViewCompat {
  private ViewCompat() {
  }

  public static final void setOnApplyWindowInsetsListener(View view, InsetsApplier listener) {
    view.setOnApplyWindowInsetsListener(listener);
  }
}
