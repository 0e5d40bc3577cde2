/*
 * Prepares a window to draw behind its system bars. install stops fitting content to system
 * windows, gives each bar the scrim chosen by its dark flag and sets the bar icon appearance to
 * match. apply lets the window's content extend into display cutouts.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class EdgeToEdge {
  public final void install(BarStyle statusStyle, BarStyle navigationStyle, Window window, View decorView,
      boolean statusBarsDark, boolean navigationBarsDark) {
    window.setDecorFitsSystemWindows(false);
    window.setStatusBarColor(statusStyle.scrim(statusBarsDark));
    window.setNavigationBarColor(navigationStyle.scrim(navigationBarsDark));
    WindowCompat windowCompat = new WindowCompat(window, decorView);
    // A light bar appearance means dark icons, so it is set exactly when the bar's background is
    // not dark.
    windowCompat.setLightStatusBars(!statusBarsDark);
    windowCompat.setLightNavigationBars(!navigationBarsDark);
  }

  public final void apply(Window window) {
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    window.setAttributes(layoutParams);
  }
}
