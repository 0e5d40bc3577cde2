/*
 * Exposes postMessage to page JavaScript and passes each non-null message to Rust.ipc along with
 * the view's id and the client's current URL.
 */
package ink.kalem;

import android.webkit.JavascriptInterface;

public final class Ipc {
  public final RustWebView webView;

  public final RustWebViewClient webViewClient;

  public Ipc(RustWebView webView,
      RustWebViewClient webViewClient) {
    super();
    this.webView = webView;
    this.webViewClient = webViewClient;
  }

  @JavascriptInterface
  public final void postMessage(String message) {
    if (message != null) Rust.ipc(webView.getWebViewId(), webViewClient.currentUrl, message);
  }
}
