/*
 * Keeps the URL of the latest page that started loading in currentUrl, overwritten on every
 * navigation start.
 */
package ink.kalem;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class RustWebViewClient extends WebViewClient {
  public String currentUrl;

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    currentUrl = url;
  }
}
