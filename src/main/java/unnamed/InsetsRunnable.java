/*
 * Sets two custom CSS properties on the page's root element to the horizontal and bottom inset,
 * written as px values.
 */
package unnamed;

import ink.kalem.MainActivity;
import ink.kalem.RustWebView;

public final class InsetsRunnable implements Runnable {
  private final MainActivity activity;

  private final RustWebView webView;

  private final int horizontal;

  private final int bottom;

  public InsetsRunnable(MainActivity activity, RustWebView webView, int horizontal, int bottom) {
    this.activity = activity;
    this.webView = webView;
    this.horizontal = horizontal;
    this.bottom = bottom;
  }

  @Override
  public final void run() {
    // A runnable queued for a WebView that the activity has since replaced does nothing, so old
    // values never reach a newer view.
    if (activity.webView != webView) return;
    webView.evaluateJavascript("(function(s){s.setProperty('--kalem-horizontal-inset','" + horizontal
        + "px');s.setProperty('--kalem-bottom-inset','" + bottom
        + "px');})(document.documentElement.style);", null);
  }
}
