/*
 * Routes window insets and page requests to MainActivity. Each inset dispatch goes to
 * updateInsets, and a page message sends the activity's stored horizontal and bottom values to the
 * page again through InsetsRunnable.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import ink.kalem.MainActivity;
import ink.kalem.RustWebView;

public final class InsetsApplier implements View.OnApplyWindowInsetsListener {
  private final MainActivity activity;

  public InsetsApplier(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    activity.updateInsets(view, new InsetsCompat(insets));
    return insets;
  }

  // The page has (re)loaded and asks for its insets: replay the current values.
  public final void onMessage(Object message) {
    int horizontal = activity.horizontalInset;
    RustWebView webView = activity.webView;
    if (horizontal >= 0 && webView != null) {
      // The runnable captures the values now and runs later on the view's thread.
      webView.post(new InsetsRunnable(activity, webView, horizontal, activity.bottomInset));
    }
  }
}
