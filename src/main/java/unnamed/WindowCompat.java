package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowCompat {
  public final ControllerHolder insetsController;

  private final InsetsApplier insetsApplier;

  public WindowCompat(Window window, View view) {
    this.insetsController = new ControllerHolder(window.getInsetsController());
    this.insetsApplier = null;
  }

  public WindowCompat(int kind, InsetsApplier insetsApplier) {
    this.insetsController = null;
    this.insetsApplier = insetsApplier;
  }

  public final void setLightStatusBars(boolean light) {
    setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
  }

  public final void setLightNavigationBars(boolean light) {
    setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
  }

  public final void onMessage(Object message) {
    insetsApplier.onMessage(message);
  }

  private final void setAppearance(int appearance, boolean set) {
    insetsController.controller.setSystemBarsAppearance(set ? appearance : 0, appearance);
  }
}
