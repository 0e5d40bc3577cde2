/*
 * Hands a view's root window insets to MainActivity.updateInsets after layout passes that change
 * the view's height.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import ink.kalem.MainActivity;

public final class LayoutListener implements View.OnLayoutChangeListener {
  private final MainActivity activity;

  public LayoutListener(MainActivity activity) {
    this.activity = activity;
  }

  // The inset values depend on the view's height, so a change of height recomputes them.
  @Override
  public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
      int oldTop, int oldRight, int oldBottom) {
    // A move or a width change keeps the height and returns early, e.g. top 0 to 24 with bottom
    // 800 to 824.
    if (bottom - top == oldBottom - oldTop) return;
    WindowInsets insets = view.getRootWindowInsets();
    if (insets != null) activity.updateInsets(view, new InsetsCompat(insets));
  }
}
