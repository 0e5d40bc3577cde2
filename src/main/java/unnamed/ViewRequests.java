/*
 * Asks the framework to dispatch window insets to a view again.
 */
package unnamed;

import android.view.View;

public final class ViewRequests {
  private ViewRequests() {
  }

  public static final void requestApply(View view) {
    view.requestApplyInsets();
  }
}
