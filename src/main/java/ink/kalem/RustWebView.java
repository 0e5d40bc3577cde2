/*
 * A WebView that carries a string id, fixed at construction and read back through getWebViewId.
 */
package ink.kalem;

import android.content.Context;
import android.webkit.WebView;

public final class RustWebView extends WebView {
  private final String webViewId;

  public RustWebView(Context context, String webViewId) {
    super(context);
    this.webViewId = webViewId;
  }

  public final String getWebViewId() {
    return webViewId;
  }
}
