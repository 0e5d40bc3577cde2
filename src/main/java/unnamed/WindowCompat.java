/*
 * Switches the light status and navigation bar appearance through the window's
 * WindowInsetsController.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowCompat {
  public final WindowInsetsController insetsController;

  public WindowCompat(Window window, View view) {
    this.insetsController = window.getInsetsController();
  }

  public final void setLightStatusBars(boolean light) {
    setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
  }

  public final void setLightNavigationBars(boolean light) {
    setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
  }

  private final void setAppearance(int appearance, boolean set) {
    // The mask limits the change to that one flag: true sets it and false clears it, so
    // setLightStatusBars(false) passes 0 with the status flag as mask, and other flags keep their
    // state.
    insetsController.setSystemBarsAppearance(set ? appearance : 0, appearance);
  }
}
